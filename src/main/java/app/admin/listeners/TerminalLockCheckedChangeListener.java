/*
 * Handles two admin toggles. Mode 0 selects the demo server when checked, but only while
 * adminView.updating is clear. Any other mode stores terminalLockMode and applies it to the
 * callback's launcher activity through the lock task manager, then updates the view's lock mode
 * display.
 */
package app.admin.listeners;

import android.widget.CompoundButton;

import com.eldevex.launcher.ui.LauncherActivity;
import com.eldevex.launcher.ui.admin.AdminView;

import app.core.LockTaskManager;
import api.model.RemoteServerType;

public final class TerminalLockCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    // selects which control this listener handles
    public final int mode;
    public final AdminView adminView;

    public TerminalLockCheckedChangeListener(AdminView adminView, int mode) {
        this.mode = mode;
        this.adminView = adminView;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            case 0:
                // Only a check saves DEMO; unchecks, such as those fired by clearing the radio
                // group, do nothing.
                if (!adminView.updating && isChecked) {
                    adminView.saveRemoteServer(null, RemoteServerType.DEMO);
                    adminView.loadRemoteServerSettings();
                }
                return;
            default:
                AdminView.AdminCallback listener = adminView.callback;
                // Without a callback nothing happens, not even the preference write, because the
                // activity to lock comes from the callback.
                if (listener != null) {
                    // This is committed before setLockMode runs. AppFeatureClickListener reads the
                    // same terminalLockMode key to decide whether to replace the lock task
                    // packages.
                    adminView.getPreferenceRepository().prefs.edit().putBoolean("terminalLockMode", isChecked).commit();
                    LockTaskManager lockTaskManager = adminView.getLockTaskManager();
                    LauncherActivity activity = listener.getLauncherActivity();
                    if (isChecked) {
                        lockTaskManager.setLockMode(activity, true);
                    } else {
                        lockTaskManager.setLockMode(activity, false);
                    }
                    adminView.updateLockMode();
                }
                return;
        }
    }
}
