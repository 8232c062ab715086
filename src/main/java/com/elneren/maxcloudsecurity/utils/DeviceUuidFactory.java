package com.elneren.maxcloudsecurity.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * One UUID for the device, made from ANDROID_ID (or at random when there is none) and kept in
 * preferences so that it stays the same.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id == null) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                id = (androidId != null
                        ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))
                        : UUID.randomUUID()).toString();
                prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
            }
            uuid = UUID.fromString(id);
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
