package app.admin.listeners;

import android.view.View;

import com.eldevex.launcher.ui.admin.AdminView;

/**
 * Mode 0 reports a dismiss to the admin view's listener and does nothing when no listener is set.
 * Any other mode shows the delete terminal id confirmation.
 */
public final class AdminViewDismissListener implements View.OnClickListener {
    // selects which of the admin view's click actions this listener performs
    public final int mode;
    public final AdminView adminView;

    public AdminViewDismissListener(AdminView adminView, int mode) {
        this.mode = mode;
        this.adminView = adminView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                AdminView.AdminCallback listener = adminView.callback;
                if (listener != null) {
                    listener.onDismiss();
                }
                return;
            default:
                adminView.views.deleteTerminalIdConfirmView.setVisibility(View.VISIBLE);
                return;
        }
    }
}
