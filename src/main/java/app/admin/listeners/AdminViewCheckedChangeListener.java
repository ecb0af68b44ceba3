/*
 * Saves the choice from the admin view's server toggles or its app lock switch, then reloads the
 * part of the view that depends on it. Modes 0 and 1 return early while adminView.updating is set.
 * CustomUrlTextWatcher sets that flag around clearCheck, so the check changes it fires save
 * nothing. Mode 2 has no such guard and always writes its preference. Each path that saves is
 * followed by a reload call, loadRemoteServerSettings or reloadAppViews.
 */
package app.admin.listeners;

import android.text.Editable;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.eldevex.launcher.ui.admin.AdminView;

import databinding.AdminViewBinding;
import api.model.RemoteServerType;

/**
 * Mode 0 handles the custom URL toggle, mode 1 the app mode button and mode 2 the app lock enable
 * switch.
 */
public final class AdminViewCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    // selects which control this listener handles
    public final int mode;
    public final View owner;

    public AdminViewCheckedChangeListener(View owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            case 0: {
                AdminView adminView = (AdminView) this.owner;
                if (!adminView.updating) {
                    AdminViewBinding views = adminView.views;
                    views.customUrlContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    CompoundButton appModeButton = views.appServerButton;
                    CompoundButton demoModeButton = views.demoButton;
                    // Turning the custom URL off falls back to DEMO when the demo button is
                    // checked and to APP otherwise, passing null as the URL.
                    if (!isChecked) {
                        RemoteServerType serverType;
                        if (demoModeButton.isChecked()) {
                            serverType = RemoteServerType.DEMO;
                        } else {
                            serverType = RemoteServerType.APP;
                        }
                        adminView.saveRemoteServer(null, serverType);
                    } else {
                        // Unchecking the preset buttons fires their own listeners, but those save
                        // only on a check, so the custom URL applied below is not overwritten. A
                        // null input text is applied as an empty string.
                        demoModeButton.setChecked(false);
                        appModeButton.setChecked(false);
                        Editable text = views.customUrlInput.getText();
                        String url;
                        if (text == null || (url = text.toString()) == null) {
                            url = "";
                        }
                        adminView.applyCustomUrl(url);
                    }
                    adminView.loadRemoteServerSettings();
                }
                return;
            }
            case 1: {
                AdminView adminView = (AdminView) this.owner;
                // Only a check saves APP; an uncheck of this button is ignored.
                if (!adminView.updating && isChecked) {
                    adminView.saveRemoteServer(null, RemoteServerType.APP);
                    adminView.loadRemoteServerSettings();
                }
                return;
            }
            case 2: {
                AdminView adminView = (AdminView) this.owner;
                // commit writes the preference synchronously, so the value is stored before
                // reloadAppViews runs.
                adminView.getPreferenceRepository().prefs.edit().putBoolean("changingAppLockEnable", isChecked).commit();
                adminView.reloadAppViews();
                return;
            }
        }
    }
}
