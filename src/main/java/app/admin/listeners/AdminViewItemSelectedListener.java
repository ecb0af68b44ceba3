/*
 * Re-applies the text of the custom URL input whenever an item is selected in one of the admin
 * view's adapter views, so a new selection takes effect together with the URL already typed.
 */
package app.admin.listeners;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

import com.eldevex.launcher.ui.admin.AdminView;

public final class AdminViewItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final AdminView adminView;

    public AdminViewItemSelectedListener(AdminView adminView) {
        this.adminView = adminView;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Selections fired while the view is updating are ignored, and a null input text is
        // applied as an empty string.
        if (adminView.updating) {
            return;
        }
        Editable text = adminView.views.customUrlInput.getText();
        adminView.applyCustomUrl(text != null ? text.toString() : "");
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
