package app.admin.listeners;

import android.view.View;

import com.eldevex.launcher.ui.admin.AdminView;
import com.eldevex.launcher.ui.admin.RefreshLauncherApplications;

import o3.E_2;
import o3.S_2;
import o3.V_2;

/**
 * Mode 0 starts a refresh of the launcher applications. Any other mode reports an action to the
 * admin view's listener, if one is set.
 */
public final class AdminViewActionListener implements View.OnClickListener {
    // selects which of the admin view's click actions this listener performs
    public final int mode;
    public final AdminView adminView;

    public AdminViewActionListener(AdminView adminView, int i) {
        this.mode = i;
        this.adminView = adminView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                t3.b_2 dispatcher = E_2.b;
                // launches the refresh in a new scope on the dispatcher, adding a job when the context has none
                A.i_2.L0(new r3.d_2(dispatcher.B(S_2.b_2.a) == null ? N1.f_2.b_2.a_2.c(dispatcher, new V_2(null)) : dispatcher),
                        new RefreshLauncherApplications(adminView, null));
                return;
            default:
                AdminView.Listener listener = adminView.listener;
                if (listener != null) {
                    listener.onAction();
                }
                return;
        }
    }
}
