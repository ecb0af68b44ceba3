package app.admin.listeners;

import android.view.View;

import com.eldevex.launcher.ui.admin.AppUpdateView;

import api.model.SortableEntry;

/**
 * Mode 0 downloads the latest version, as AppItemClickListener does, but calls
 * requestStoragePermission with 100. Any other mode toggles the app type as the default
 * application and asks for a refresh.
 */
public final class AppItemActionListener implements View.OnClickListener {
    // selects which of the row's click actions this listener performs
    public final int mode;
    public final AppUpdateView appItemView;

    public AppItemActionListener(AppUpdateView appItemView, int mode) {
        this.mode = mode;
        this.appItemView = appItemView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                SortableEntry latestVersion = appItemView.getRemoteVersion();
                if (latestVersion != null && appItemView.requestStoragePermission(100)) {
                    appItemView.showProgress(0);
                    appItemView.getApkCache().subscribe(latestVersion.url, appItemView);
                }
                return;
            default:
                // The default application is toggled even when no listener is set to refresh.
                appItemView.getAppPrefs().setDefaultApplication(appItemView.getAppType());
                AppUpdateView.Callback listener = appItemView.callback;
                if (listener != null) {
                    listener.onDefaultApplicationChanged();
                }
                return;
        }
    }
}
