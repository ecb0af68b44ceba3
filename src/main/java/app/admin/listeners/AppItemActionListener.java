package app.admin.listeners;

import android.view.View;

import com.eldevex.launcher.ui.admin.AppRowView;

import model.AppVersion;

/**
 * Mode 0 downloads the latest version, as AppItemClickListener does, but calls checkPermissions
 * with 100. Any other mode drops the stored prefs for the app type and asks for a refresh.
 */
public final class AppItemActionListener implements View.OnClickListener {
    // selects which of the row's click actions this listener performs
    public final int mode;
    public final AppRowView appItemView;

    public AppItemActionListener(AppRowView appRowView, int i) {
        this.mode = i;
        this.appItemView = appRowView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AppVersion latestVersion = appItemView.latestVersion;
                if (latestVersion != null && appItemView.checkPermissions(100)) {
                    appItemView.setProgress(0);
                    appItemView.downloader.download(latestVersion.url, appItemView);
                }
                return;
            default:
                // The prefs are removed even when no listener is set to refresh.
                appItemView.appPrefs.remove(appItemView.appType);
                AppRowView.Listener listener = appItemView.listener;
                if (listener != null) {
                    listener.onRefresh();
                }
                return;
        }
    }
}
