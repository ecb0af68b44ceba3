package app.admin.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.eldevex.launcher.ui.admin.AppUpdateView;

/**
 * Handles install results for this row's package only, matched by the action "INSTALL_ACTION_"
 * followed by the package name.
 */
public final class PackageInstallReceiver extends BroadcastReceiver {
    public final AppUpdateView appItemView;

    public PackageInstallReceiver(AppUpdateView appRowView) {
        this.appItemView = appRowView;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String appPackageName = appItemView.getAppPackageName();

        if (("INSTALL_ACTION_" + appPackageName).equals(intent.getAction())) {
            // A missing status defaults to 1 and counts as failure. Only -1 (pending user action)
            // and 0 (success) go on: -1 to the installer's confirmation, 0 to the installed check.
            int intExtra = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
            if (intExtra == -1) {
                // The final status comes to this receiver once the user has answered.
                Intent confirmation = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                context.startActivity(confirmation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
            if (intExtra != -1 && intExtra != 0) {
                appItemView.setButtonVisibility(true);
                appItemView.updateVersionInfo();
                appItemView.views.installStatusLayout.setVisibility(8);
                appItemView.views.installStatusText.setVisibility(8);
            } else {
                try {
                    // The package must also be found installed. A lookup failure resets the row as
                    // a failed status does, and success returns before the error is shown.
                    String versionName = context.getPackageManager().getPackageInfo(appItemView.getAppPackageName(), 0).versionName;
                    appItemView.cleanupAndRefresh();
                    return;
                } catch (PackageManager.NameNotFoundException e) {
                    appItemView.setButtonVisibility(true);
                    appItemView.updateVersionInfo();
                    appItemView.views.installStatusLayout.setVisibility(8);
                    appItemView.views.installStatusText.setVisibility(8);
                }
            }
            // Reached after a failure status and after a failed lookup.
            appItemView.views.errorText.setVisibility(0);
            appItemView.views.errorText.setText("Nie udało się zainstalować aplikacji");
        }
    }
}
