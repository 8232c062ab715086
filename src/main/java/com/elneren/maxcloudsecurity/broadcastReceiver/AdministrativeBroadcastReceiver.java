package com.elneren.maxcloudsecurity.broadcastReceiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin component that the login screens ask the user to activate.
 */
public class AdministrativeBroadcastReceiver extends DeviceAdminReceiver {
}
