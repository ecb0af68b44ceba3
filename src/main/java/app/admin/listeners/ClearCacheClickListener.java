/*
 * On each click, passes the application's external cache directory to
 * StateCache.deleteRecursively, with false as the second argument.
 */
package app.admin.listeners;

import android.view.View;

import com.eldevex.launcher.EldeVexLauncherApplication;

import app.core.StateCache;

public final class ClearCacheClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        StateCache.deleteRecursively(EldeVexLauncherApplication.appContext.getExternalCacheDir(), false);
    }
}
