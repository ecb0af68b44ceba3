package textinput;

import android.widget.EditText;

/**
 * Target of ClickActionListener kind 2: the password field whose masking the click toggles, and
 * what to do once the masking changed (e.g. swap the eye icon).
 */
public abstract class PasswordFieldController {
    public EditText textView;

    public PasswordFieldController(EditText textView) {
        this.textView = textView;
    }

    public abstract void onVisibilityToggled();
}
