/*
 * Admin-code keypad: each digit key appends its tag to `code`, the field shows one bullet per
 * digit, and confirm checks `code` through `matches`. On success it reports to `listener`.
 * Otherwise it clears the entry and shows the error, and the next digit hides the error again.
 * `listener` is called without a null check, so it must be set before confirm or cancel is tapped.
 */
package com.eldevex.launcher.ui.dialog;

import app.ui.helpers.ClickActionListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevex.launcher.EldeVexLauncherApplication;
import com.eldevex.launcher.R;

import app.core.AppPreferences;

/**
 * Admin-access keypad: digits, backspace (ClickActionListener kind 5), confirm and cancel. A right
 * code opens the admin panel through the listener.
 */
public class CodeInputView extends LinearLayout implements View.OnClickListener {

    /**
     * Entered digits, appended in key order and reset to empty after a wrong confirm.
     */
    public String code = "";
    public Listener listener;

    public final AppPreferences prefs;
    public final TextView codeText;
    public final TextView codeError;

    public CodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.launcher_code_input, this, true);
        this.prefs = ((EldeVexLauncherApplication) EldeVexLauncherApplication.appContext).storage;
        codeText = findViewById(R.id.adminCodeText);
        codeError = findViewById(R.id.adminCodeError);
        ViewGroup keys = findViewById(R.id.adminCodeKeys);
        // Every child of the key container gets this view as click handler, so each child needs a
        // tag or `onClick` fails.
        for (int i = 0; i < keys.getChildCount(); i++) {
            keys.getChildAt(i).setOnClickListener(this);
        }
        findViewById(R.id.adminCodeDelete).setOnClickListener(new ClickActionListener(5, this));
        findViewById(R.id.adminCodeConfirm).setOnClickListener(v -> confirm());
        findViewById(R.id.adminCodeCancel).setOnClickListener(v -> listener.onCodeCancelled());
    }

    /**
     * The code is the stored admin password ("user_pass"). While none is stored, the first code
     * confirmed becomes it.
     */
    private static boolean matches(AppPreferences prefs, String code) {
        String stored = prefs.prefs.getString("user_pass", null);
        // An empty first code is not stored: `stored` stays null, and `"".equals(null)` is false,
        // so the empty code is refused.
        if (stored == null && code.length() > 0) {
            prefs.setUserPassword(code);
            return true;
        }
        return code.equals(stored);
    }

    public final void confirm() {
        if (matches(prefs, code)) {
            listener.onCodeAccepted();
            return;
        }
        // The wrong code is discarded rather than kept for correction, and the display is reset to
        // no bullets.
        code = "";
        showCode(code);
        codeError.setVisibility(VISIBLE);
    }

    public final void showCode(String value) {
        // One bullet per entered digit
        StringBuilder masked = new StringBuilder();
        // For example, "1234" becomes four bullets and an empty code clears the text.
        for (int i = 0; i < value.length(); i++) {
            masked.append('\u2022');
        }
        codeText.setText(masked);
    }

    @Override
    public final void onClick(View v) {
        // Every digit key carries its digit as the tag.
        code += v.getTag().toString();
        codeError.setVisibility(GONE);
        showCode(code);
    }

    public interface Listener {
        void onCodeAccepted();

        void onCodeCancelled();
    }
}
