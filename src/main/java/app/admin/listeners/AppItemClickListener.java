package app.admin.listeners;

import android.view.View;

import com.eldevex.launcher.ui.admin.AppUpdateView;

import api.model.SortableEntry;

/**
 * Mode 0 asks the row's listener to delete the row's app type. Any other mode downloads the latest
 * version.
 */
public final class AppItemClickListener implements View.OnClickListener {
    // selects which of the row's click actions this listener performs
    public final int mode;
    public final AppUpdateView appItemView;

    public AppItemClickListener(AppUpdateView appItemView, int mode) {
        this.mode = mode;
        this.appItemView = appItemView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AppUpdateView.Callback listener = appItemView.callback;
                if (listener != null) {
                    listener.onUninstallRequested(appItemView.getAppType());
                }
                return;
            default:
                SortableEntry latestVersion = appItemView.getRemoteVersion();
                // Runs only when a latest version is known and requestStoragePermission(200) passes;
                // progress is reset to 0 before the download starts.
                if (latestVersion != null && appItemView.requestStoragePermission(200)) {
                    appItemView.showProgress(0);
                    appItemView.getApkCache().subscribe(latestVersion.url, appItemView);
                }
                return;
        }
    }
}
