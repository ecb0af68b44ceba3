package app.admin.listeners;

import android.view.View;

import com.eldevex.launcher.ui.admin.AppRowView;

import model.AppVersion;

/**
 * Mode 0 asks the row's listener to delete the row's app type. Any other mode downloads the latest
 * version.
 */
public final class AppItemClickListener implements View.OnClickListener {
    // selects which of the row's click actions this listener performs
    public final int mode;
    public final AppRowView appItemView;

    public AppItemClickListener(AppRowView appRowView, int i) {
        this.mode = i;
        this.appItemView = appRowView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AppRowView.Listener listener = appItemView.listener;
                if (listener != null) {
                    listener.onDeleteClick(appItemView.appType);
                }
                return;
            default:
                AppVersion latestVersion = appItemView.latestVersion;
                // Runs only when a latest version is known and checkPermissions(200) passes;
                // progress is reset to 0 before the download starts.
                if (latestVersion != null && appItemView.checkPermissions(200)) {
                    appItemView.setProgress(0);
                    appItemView.downloader.download(latestVersion.url, appItemView);
                }
                return;
        }
    }
}
