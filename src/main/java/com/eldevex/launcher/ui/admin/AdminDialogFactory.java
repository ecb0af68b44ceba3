package com.eldevex.launcher.ui.admin;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Kotlin no-arg factory that builds a new AppRowView on each call, wired back to the admin view.
 */
public final class AdminDialogFactory extends Lambda implements Function0 {
    public final AdminView adminView;

    public AdminDialogFactory(AdminView adminView) {
        // Arity 0 matches Function0.
        super(0);
        this.adminView = adminView;
    }

    @Override
    public final Object invoke() {
        AppRowView rowView = new AppRowView(this.adminView.getContext());
        rowView.setCallback(this.adminView);
        return rowView;
    }
}
