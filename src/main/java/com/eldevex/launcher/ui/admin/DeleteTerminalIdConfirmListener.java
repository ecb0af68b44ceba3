/*
 * Reacts to the terminal-ID delete confirmation panel for AdminView. Dismiss hides the panel.
 * Confirm shows a toast on Android 10 and later. On older versions it deletes the terminal ID
 * through AdminView once both external storage permissions are held, and otherwise asks the
 * launcher activity to request the missing ones.
 */
package com.eldevex.launcher.ui.admin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eldevex.launcher.ui.dialog.DeleteTerminalIdConfirmView;

public final class DeleteTerminalIdConfirmListener implements DeleteTerminalIdConfirmView.DeleteTerminalIdListener {
    public final AdminView adminView;
    public final Context context;

    @Override // com.eldevex.launcher.ui.dialog.DeleteTerminalIdConfirmView.DeleteTerminalIdListener
    public final void onDismiss() {
        this.adminView.views.deleteTerminalIdConfirmView.setVisibility(View.GONE);
    }

    public DeleteTerminalIdConfirmListener(Context context, AdminView adminView) {
        this.context = context;
        this.adminView = adminView;
    }

    @Override // com.eldevex.launcher.ui.dialog.DeleteTerminalIdConfirmView.DeleteTerminalIdListener
    public final void onConfirm() {
        // VERSION_CODES.Q is API 29, so only API 28 and lower reach the permission check and the
        // deletion.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Toast.makeText(this.context, "Funkcja nie jest wspierana na tej wersji systemu Android", Toast.LENGTH_SHORT).show();
        } else {
            boolean readGranted = ContextCompat.checkSelfPermission(this.context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            boolean writeGranted = ContextCompat.checkSelfPermission(this.context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            // Deletion runs only when both are granted; a permission request does not retry it
            // here, so the user has to confirm again once the grants arrive.
            if (writeGranted && readGranted) {
                this.adminView.deleteTerminalId();
            } else {
                // Request only the storage permissions that are still missing
                String[] permissions = !writeGranted && !readGranted ? new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"} : (!writeGranted ? new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"} : new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
                AdminView.AdminCallback callback = this.adminView.callback;
                // Example: read granted and write denied gives just WRITE_EXTERNAL_STORAGE.
                // Request code 1 comes back in the activity's onRequestPermissionsResult.
                ActivityCompat.requestPermissions(callback.getLauncherActivity(), permissions, 1);
            }
        }

        // Hides the panel on every path, including right after a permission
        // request.
        this.adminView.views.deleteTerminalIdConfirmView.setVisibility(View.GONE);
    }
}
