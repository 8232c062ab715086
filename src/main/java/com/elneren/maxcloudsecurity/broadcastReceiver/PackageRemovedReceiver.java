/*
 * Reports an app removal to the remote service. Each removal broadcast adds one POST request for
 * the Uninstall_App endpoint to a queue shared by the whole process, and the reply or error is
 * only written to the debug log. onReceive returns at once, and the request completes later on
 * Volley's threads.
 */
package com.elneren.maxcloudsecurity.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elneren.maxcloudsecurity.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class PackageRemovedReceiver extends BroadcastReceiver {
    /**
     * One queue for the process: the system makes a new receiver for each broadcast.
     */
    private static RequestQueue requestQueue;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Created on the first broadcast from the application context, because the queue outlives
        // this call and the receiver's own context is only valid during onReceive.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // Needs a data URI on the intent; for a URI such as package:com.example.app this yields
        // com.example.app.
        String app_package = intent.getData().getEncodedSchemeSpecificPart();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://cloud.service.example/Thin_client_service.asmx/".concat("Uninstall_App"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Logger.debug(error);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();

                return map;
            }


        };
        // A 15000 ms timeout with 0 retries gives a single attempt, so a failure reaches the error
        // listener after at most about 15 s; the backoff multiplier has no effect with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }
}
