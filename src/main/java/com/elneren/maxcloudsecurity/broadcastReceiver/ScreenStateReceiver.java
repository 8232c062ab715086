/*
 * Tells the remote service whether the device is in use. A screen-on broadcast posts online_status
 * 1 and a screen-off broadcast posts 0, both with the stored device id, to the same status
 * endpoint. Any other action is ignored. Replies go to the debug log and errors to the error log.
 */
package com.elneren.maxcloudsecurity.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elneren.maxcloudsecurity.utils.Logger;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * One queue for every broadcast that this receiver, registered once by App, gets.
     */
    private RequestQueue requestQueue;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // Created lazily from the application context and kept by this receiver instance, so later
        // broadcasts to the same instance reuse one queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());

        if (Intent.ACTION_SCREEN_ON.equals(action)) {

            Log.d(getClass().getSimpleName(), "Screen is on");

            // Only the server's reply is logged; the on/off state on the device does not depend on
            // whether this request succeeds.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://cloud.service.example/Thin_client_service.asmx/".concat("Update_device_status_andriod"), Logger::debug, error -> Logger.error(error.toString())) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> map = new HashMap<>();

                    // getParams runs when Volley builds the request body, so the device id is read
                    // at send time, not when the broadcast arrives.
                    map.put("Device_id", SharedPreferencesUtils.getUser().getDeviceId());

                    // 1 marks the device online; the screen-off branch sends 0 for the same key.
                    map.put("online_status", "1");

                    return map;
                }
            };
            // One attempt with a 15 s timeout; a missed update is not retried and is not queued
            // for the next broadcast.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);

        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

            Log.d(getClass().getSimpleName(), "Screen is off");

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://cloud.service.example/Thin_client_service.asmx/".concat("Update_device_status_andriod"), Logger::debug, error -> Logger.error(error.toString())) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> map = new HashMap<>();

                    map.put("Device_id", SharedPreferencesUtils.getUser().getDeviceId());

                    // 0 marks the device offline; apart from this value and the log text, this
                    // branch is the same as the screen-on one.
                    map.put("online_status", "0");

                    return map;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);

        }

    }

}
