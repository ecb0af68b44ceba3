/*
 * Handles install status broadcasts for one app row, recognised by the action INSTALL_ACTION_
 * followed by the row's package name. A pending user action starts the installer's confirmation
 * screen. A success confirmed by the package manager refreshes the row. Every other outcome
 * restores the row's buttons and version info, hides the install status views and shows an error
 * text.
 */
package app.admin.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.view.View;

import com.eldevex.launcher.ui.admin.AppUpdateView;

public final class PackageInstallReceiver extends BroadcastReceiver {
    public final AppUpdateView appItemView;

    public PackageInstallReceiver(AppUpdateView appItemView) {
        this.appItemView = appItemView;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String appPackageName = appItemView.getAppPackageName();

        // Any other action, including one built for a different package name, is ignored.
        if (("INSTALL_ACTION_" + appPackageName).equals(intent.getAction())) {
            // A missing status defaults to 1 and counts as failure. Only -1 (pending user action)
            // and 0 (success) go on: -1 to the installer's confirmation, 0 to the installed check.
            int status = intent.getIntExtra("android.content.pm.extra.STATUS", PackageInstaller.STATUS_FAILURE);
            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                // The final status comes to this receiver once the user has answered.
                Intent confirmation = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not
                // necessarily an activity.
                context.startActivity(confirmation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
            if (status != PackageInstaller.STATUS_SUCCESS) {
                appItemView.setButtonVisibility(true);
                appItemView.updateVersionInfo();
                appItemView.views.installStatusLayout.setVisibility(View.GONE);
                appItemView.views.installStatusText.setVisibility(View.GONE);
            } else {
                try {
                    // A success status is checked again against the package manager. If the
                    // package is still not found, the row is reset and the error is shown, the
                    // same as for a failure.
                    context.getPackageManager().getPackageInfo(appItemView.getAppPackageName(), 0);
                    appItemView.cleanupAndRefresh();
                    return;
                } catch (PackageManager.NameNotFoundException e) {
                    appItemView.setButtonVisibility(true);
                    appItemView.updateVersionInfo();
                    appItemView.views.installStatusLayout.setVisibility(View.GONE);
                    appItemView.views.installStatusText.setVisibility(View.GONE);
                }
            }
            // Every failure path reaches this point; only the confirmed success returns before it.
            appItemView.views.errorText.setVisibility(View.VISIBLE);
            appItemView.views.errorText.setText("Nie udało się zainstalować aplikacji");
        }
    }
}
