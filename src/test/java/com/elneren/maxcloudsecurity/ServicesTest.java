/*
 * Checks background reporting and helper rules, reading the posted forms back through AppTest's
 * received. Screen on and off must each post a device status over one Volley queue, and a removed
 * package must post an uninstall notice. The push token update succeeds with a stored device id
 * and fails without one. Device defaults, helper rules, and preferences reread after the cached
 * instance is dropped are checked too.
 */
package com.elneren.maxcloudsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.elneren.maxcloudsecurity.api.BaseAPIHelper;
import com.elneren.maxcloudsecurity.api.BaseResponse;
import com.elneren.maxcloudsecurity.entity.Device;
import com.elneren.maxcloudsecurity.model.User;
import com.elneren.maxcloudsecurity.utils.CommonMethods;
import com.elneren.maxcloudsecurity.utils.CommonUtils;
import com.elneren.maxcloudsecurity.utils.DeviceUuidFactory;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class ServicesTest extends AppTest {

    /**
     * Saves a User parsed from JSON with the id in field "a". A null id saves an empty object, so
     * the stored user carries no id.
     */
    private void storeDevice(String id) {
        SharedPreferencesUtils.setUser(new Gson().fromJson(id == null ? "{}" : "{\"a\":\"" + id + "\"}", User.class));
    }

    @Test
    public void screenAndUninstallNoticesArePosted() throws Exception {
        storeDevice("device-7");
        // Counts live dispatchers before the broadcasts. One new RequestQueue starts Volley's
        // default four network dispatchers, so a rise of at most 4 means both notices shared a
        // queue, while two queues would add 8.
        long dispatchers = volleyDispatchers();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The two notices may arrive in either order, so their online_status values are compared
        // below as a set holding one "0" and one "1".
        List<Map<String, String>> status = received("Update_device_status_andriod", 2);
        assertTrue("one request queue for both notices", volleyDispatchers() - dispatchers <= 4);
        assertEquals("device-7", status.get(0).get("Device_id"));
        assertEquals("device-7", status.get(1).get("Device_id"));
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList("0", "1")),
                new java.util.TreeSet<>(java.util.Arrays.asList(status.get(0).get("online_status"), status.get(1).get("online_status"))));
        // Addressed to PackageRemovedReceiver directly, with a package: URI naming the removed app
        // as the intent data.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.removed"))
                .setClass(app, com.elneren.maxcloudsecurity.broadcastReceiver.PackageRemovedReceiver.class));
        assertEquals(1, received("Uninstall_App", 1).size());
    }

    /**
     * Counts only live NetworkDispatcher threads, so dispatchers of queues that have already quit
     * do not inflate the count.
     */
    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher && t.isAlive()).count();
    }

    /**
     * Sends a token update and blocks until one callback has run. Slot 0 holds the response on
     * success, slot 1 holds the failure code, and the other slot stays null.
     */
    private Object[] updateToken() {
        Object[] outcome = new Object[2];
        App.getAPIHelper().updateFCMToken("token-1", new BaseAPIHelper.OnRequestComplete<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                outcome[0] = response;
            }

            @Override
            public void onFailure(String message, int code) {
                outcome[1] = code;
            }
        });
        waitFor(() -> outcome[0] != null || outcome[1] != null);
        return outcome;
    }

    @Test
    public void pushTokenIsSentWithTheDeviceIdAndARefusalReachesOnFailure() throws Exception {
        storeDevice("device-7");
        assertTrue(((BaseResponse) updateToken()[0]).isSuccess());
        Map<String, String> form = received("updateFcmToken", 1).get(0);
        assertEquals("device-7", form.get("userId"));
        assertEquals("token-1", form.get("updatedFcmToken"));
        // With the user reset to an empty object there is no id to send, and the update must end
        // in onFailure with code 400.
        storeDevice(null);
        assertEquals(400, updateToken()[1]);
    }

    @Test
    public void aFreshInstallIsNeitherActivatedNorInTrial() {
        // A first Device.get on a fresh install is not activated, has its trial counted as expired
        // and has no activation key. Its id is taken from DeviceUuidFactory and kept on a second
        // get.
        Device device = Device.get(app);
        assertFalse(device.getActivated());
        assertTrue(device.getTrialExpired());
        assertNull(device.getActivationKey());
        assertEquals(new DeviceUuidFactory(app).getDeviceUuid().toString(), device.getDeviceId());
        assertEquals(device.getDeviceId(), Device.get(app).getDeviceId());
    }

    @Test
    public void rulesTheScreensRestOn() {
        assertTrue(CommonUtils.validateEmail("user@company.example"));
        assertFalse(CommonUtils.validateEmail("user@"));
        assertEquals("0 B", CommonUtils.formatFileSize(0));
        // 1536 bytes is 1.5 × 1024, so it shows one decimal place in KB. 2L << 30 is 2 × 2^30
        // bytes, shown as a whole "2 GB".
        assertEquals("1.5 KB", CommonUtils.formatFileSize(1536));
        assertEquals("2 GB", CommonUtils.formatFileSize(2L << 30));
        assertEquals("package:com.elneren.maxcloudsecurity", CommonUtils.packageNameForIntent());
        // A volume-id folder under /storage counts as an external SD card, while the emulated
        // internal storage path does not.
        assertTrue(CommonMethods.isFileFromExternalSDCard("/storage/1A2B-3C4D/a.apk"));
        assertFalse(CommonMethods.isFileFromExternalSDCard("/storage/emulated/0/a.apk"));
        assertEquals("https://cloud.vendor.example/Thin_client_service.asmx/", SharedPreferencesUtils.getLocalIp());
    }

    @Test
    public void aNewProcessStoresAndReadsTheSavedDetails() {
        // Clearing this static field by reflection before each read makes SharedPreferencesUtils
        // reopen its preferences as a new process would. Each value must then come from storage
        // and not from the cached instance.
        String field = "mSharedPreferences";
        TestApp.clear(SharedPreferencesUtils.class, field);
        SharedPreferencesUtils.setBrandDetails("Brand", "#336699", "brand.png");
        SharedPreferencesUtils.putUserName("Company");
        SharedPreferencesUtils.setUninstallPassword("secret");
        TestApp.clear(SharedPreferencesUtils.class, field);
        assertEquals("Brand #336699 brand.png", SharedPreferencesUtils.getToolbarName() + " " + SharedPreferencesUtils.getToolbarColor() + " " + SharedPreferencesUtils.getToolbarIcon());
        TestApp.clear(SharedPreferencesUtils.class, field);
        assertEquals("Company", SharedPreferencesUtils.getUserName());
        TestApp.clear(SharedPreferencesUtils.class, field);
        assertEquals("secret", SharedPreferencesUtils.getUninstallPassword());
    }
}
