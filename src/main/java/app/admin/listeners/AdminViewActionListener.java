package app.admin.listeners;

import android.view.View;

import com.eldevex.launcher.ui.admin.AdminView;
import com.eldevex.launcher.ui.admin.RefreshLauncherApplications;

/**
 * Mode 0 starts a refresh of the launcher applications. Any other mode reports an action to the
 * admin view's listener, if one is set.
 */
public final class AdminViewActionListener implements View.OnClickListener {
    // selects which of the admin view's click actions this listener performs
    public final int mode;
    public final AdminView adminView;

    public AdminViewActionListener(AdminView adminView, int mode) {
        this.mode = mode;
        this.adminView = adminView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // launches the refresh in a new scope on the dispatcher, adding a job when the context has none
                RefreshLauncherApplications.startRefresh(adminView);
                return;
            default:
                AdminView.AdminCallback listener = adminView.callback;
                if (listener != null) {
                    listener.onLockTerminal();
                }
                return;
        }
    }
}
