/*
 * Device admin receiver that keeps every DeviceAdminReceiver callback at its default behavior.
 */
package com.eldevex.launcher.receiver;

import android.app.admin.DeviceAdminReceiver;

public class AdminReceiver extends DeviceAdminReceiver {
}
