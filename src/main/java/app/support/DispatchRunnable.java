/*
 * Mode 0 is the wrapper SerialExecutor queues; the other modes cast receiver and payload to fixed
 * types, so a mismatch throws ClassCastException only when run is called.
 */
package app.support;

import android.graphics.Typeface;

import com.eldevex.launcher.ui.dialog.StartDefaultApplicationCodeInputView;

import androidx.core.content.res.ResourcesCompat;

// Deferred action; the mode selects how the receiver and payload are used.
public final class DispatchRunnable implements Runnable {
    public final int mode;
    public final Object receiver;
    public final Object payload;

    public DispatchRunnable(Object receiver, int mode, Object payload) {
        this.mode = mode;
        this.receiver = receiver;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                AppLocalesStorage.SerialExecutor serialExecutor = (AppLocalesStorage.SerialExecutor) receiver;
                Runnable runnable = (Runnable) payload;
                // getClass throws NullPointerException if the receiver is null, before the task
                // runs.
                serialExecutor.getClass();
                try {
                    runnable.run();
                } finally {
                    // The finally block keeps the queue moving: even if the task throws, the next
                    // queued task is started before the exception leaves this thread.
                    serialExecutor.scheduleNext();
                }
                return;
            }
            case 1: {
                ((ResourcesCompat.FontCallback) receiver).onFontRetrieved((Typeface) payload);
                return;
            }
            // Any mode other than 0 or 1 lands here.
            default: {
                StartDefaultApplicationCodeInputView view = (StartDefaultApplicationCodeInputView) receiver;
                String code = (String) payload;
                view.updateDisplay(code);
                return;
            }
        }
    }
}
