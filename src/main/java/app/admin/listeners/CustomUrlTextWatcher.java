/*
 * Applies each edit of the custom URL input and then clears the checked state of the server radio
 * group.
 */
package app.admin.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.eldevex.launcher.ui.admin.AdminView;

public final class CustomUrlTextWatcher implements TextWatcher {
    public final AdminView adminView;

    public CustomUrlTextWatcher(AdminView adminView) {
        this.adminView = adminView;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        if (adminView.updating) {
            return;
        }
        // updating is set only around clearCheck, so the check-change listeners that test the flag
        // return early. The order matters: the URL is applied first, then the group is cleared
        // without those listeners saving a preset server over it.
        adminView.applyCustomUrl(editable != null ? editable.toString() : "");
        adminView.updating = true;
        adminView.views.serverRadioGroup.clearCheck();
        adminView.updating = false;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
