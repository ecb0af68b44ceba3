package app.admin.listeners;

import android.view.View;
import android.view.ViewGroup;

import com.eldevex.launcher.ui.admin.AdminView;
import com.eldevex.launcher.ui.admin.AppUpdateView;
import com.eldevex.launcher.ui.dialog.DeleteApplicationConfirmView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Hides the delete confirmation in both outcomes. On a confirm it also uninstalls the row whose
 * app type equals the given type.
 */
public final class AppDeleteConfirmListener implements DeleteApplicationConfirmView.DeleteApplicationListener {
    public final AdminView adminView;

    public AppDeleteConfirmListener(AdminView adminView) {
        this.adminView = adminView;
    }

    @Override // com.eldevex.launcher.ui.dialog.DeleteApplicationConfirmView.DeleteApplicationListener
    public final void onConfirm(String type) {
        adminView.views.deleteApplicationContainer.setVisibility(View.GONE);
        ViewGroup applicationsContainer = adminView.views.applicationsContainer;
        int childCount = applicationsContainer.getChildCount();
        // Only the first matching AppUpdateView is uninstalled, and with no match the dialog is
        // simply hidden. areEqual treats two nulls as equal, so a null type matches a row with a
        // null app type.
        for (int i = 0; i < childCount; i++) {
            View child = applicationsContainer.getChildAt(i);
            if (child instanceof AppUpdateView) {
                AppUpdateView appItemView = (AppUpdateView) child;
                if (Intrinsics.areEqual(appItemView.getAppType(), type)) {
                    appItemView.uninstall();
                    return;
                }
            }
        }
    }

    @Override // com.eldevex.launcher.ui.dialog.DeleteApplicationConfirmView.DeleteApplicationListener
    public final void onDismiss() {
        adminView.views.deleteApplicationContainer.setVisibility(View.GONE);
    }
}
