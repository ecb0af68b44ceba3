package com.eldevex.launcher.ui.admin;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Kotlin no-arg factory that builds a new AppUpdateView on each call, wired back to the admin view.
 */
public final class AppUpdateViewFactory extends Lambda<AppUpdateView> implements Function0<AppUpdateView> {
    public final AdminView adminView;

    public AppUpdateViewFactory(AdminView adminView) {
        // Arity 0 matches Function0.
        super(0);
        this.adminView = adminView;
    }

    @Override
    public final AppUpdateView invoke() {
        AppUpdateView rowView = new AppUpdateView(this.adminView.getContext());
        rowView.setCallback(this.adminView);
        return rowView;
    }
}
