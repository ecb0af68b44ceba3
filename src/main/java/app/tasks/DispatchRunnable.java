package app.tasks;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Runnable whose action is chosen by kind: 0 hands the argument to a callback,
 * anything else settles a side sheet to the state given by the argument.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int argument;

    /**
     * Parameter order is argument, kind, target, which differs from the field order, so callers
     * pass the state or result value first.
     */
    public DispatchRunnable(int argument, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Any kind other than 0 casts target to SideSheetBehavior, so kind and target type must
        // agree or the cast throws.
        switch (kind) {
            case 0:
                ((ResourcesCompat.FontCallback) target).onFontRetrievalFailed(argument);
                return;
            default:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) target;
                // The sheet's view and its settle step are private; the public setState settles an
                // attached sheet (or just records the state when none is attached).
                sideSheetBehavior.setState(argument);
                return;
        }
    }
}
