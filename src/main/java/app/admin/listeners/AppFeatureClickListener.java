/*
 * Opens a feature's parameter as a URL from an app row with an ACTION_VIEW intent. When an
 * activity resolves it, the device is owner and terminalLockMode is on, the lock task packages are
 * first replaced with this app, the resolving package and two fixed packages. The activity is then
 * started. When nothing resolves, the row's error text is shown instead.
 */
package app.admin.listeners;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.eldevex.launcher.ui.admin.AppUpdateView;

import app.core.LockTaskManager;

import databinding.AppItemBinding;

import api.model.Feature;

public final class AppFeatureClickListener implements View.OnClickListener {
    public final Feature feature;
    public final AppUpdateView appItemView;

    public AppFeatureClickListener(Feature feature, AppUpdateView appItemView) {
        this.feature = feature;
        this.appItemView = appItemView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(feature.getParameter()));
        // resolveActivity returns null when no installed activity handles the URL, and that is the
        // only case that shows the error.
        ComponentName componentName = intent.resolveActivity(appItemView.getContext().getPackageManager());
        if (componentName != null) {
            Context context = appItemView.getContext();
            LockTaskManager lockTaskManager = appItemView.lockTaskManager;
            // in terminal lock mode the browser must be allowed as a lock task package
            if (lockTaskManager.isDeviceOwner() && lockTaskManager.preferences.prefs.getBoolean("terminalLockMode", false)) {
                // setLockTaskPackages replaces the whole allowed list, so this app's own package
                // has to be listed again to stay allowed.
                String[] packages = {context.getPackageName(), componentName.getPackageName(), "com.teamviewer.host.market",
                        "com.sand.airdroid"};
                lockTaskManager.devicePolicy.setLockTaskPackages(lockTaskManager.adminComponent, packages);
            }
            context.startActivity(intent);
        } else {
            AppItemBinding views = appItemView.views;
            views.errorText.setVisibility(View.VISIBLE);
            views.errorText.setText("Zainstaluj przegl\u0105dark\u0119 internetow\u0105");
        }
    }
}
