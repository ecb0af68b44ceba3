/*
 * On any uncaught exception, prints the stack trace, restarts LauncherActivity in a fresh task
 * with a "crash" extra set to true, and then ends the process with status 2.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import com.eldevex.launcher.ui.LauncherActivity;

import org.jetbrains.annotations.NotNull;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    @NotNull
    public Context context;

    public CrashHandler(@NotNull Context context) {
        this.context = context;
    }

    @Override
    public final void uncaughtException(@NotNull Thread thread, @NotNull Throwable e) {
        e.printStackTrace();

        final Intent intent = new Intent(this.context, LauncherActivity.class);
        intent.putExtra("crash", true);
        // NEW_TASK is needed to start from a non-activity context. CLEAR_TASK removes the old
        // task, so only the new launcher instance remains.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        this.context.startActivity(intent);
        // Exits after the restart request so the failed process does not keep running.
        System.exit(2);
    }

}
