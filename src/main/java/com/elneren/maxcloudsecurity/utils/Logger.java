package com.elneren.maxcloudsecurity.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "MaxCloudSecurity";

    public static void debug(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
