/*
 * PIN keypad view: digit taps append their tag to code and redraw it as bullets. A wrong-PIN time
 * stored in AppPreferences locks the keypad for 60 seconds and shows a remaining-seconds message.
 * updateDisplay is the one redraw path and rereads the stored lock on every call. A separate
 * 8-second countdown runs from lockTimestamp and tells the PinInputListener when it ends, and the
 * typed code is kept across view state save and restore.
 */
package com.eldevex.launcher.ui.dialog;

import app.ui.helpers.ClickActionListener;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.eldevex.launcher.EldeVexLauncherApplication;
import com.eldevex.launcher.R;

import app.support.DispatchRunnable;

import app.core.AppPreferences;

import java.util.Arrays;

public class StartDefaultApplicationCodeInputView
extends LinearLayout
implements View.OnClickListener {

    /**
     * Static, so the value is shared by every instance in the process.
     */
    public static int wrongCodeCount;

    public String code = "";
    public PinInputListener callback;

    public final TextView pinText;
    public final Button confirmButton;
    public final TextView lockMessage;
    public final TextView countdownText;
    public final View keypad;

    /**
     * Start of the short countdown read by updateCountdown; while null, updateCountdown does
     * nothing.
     */
    public Long lockTimestamp;
    public final AppPreferences prefs;
    /**
     * Always true, so updateDisplay always masks.
     */
    public final boolean masked = true;

    public StartDefaultApplicationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.edit_text_view, this, true);

        // Assumes the running Application is EldeVexLauncherApplication, or the cast fails.
        this.prefs = ((EldeVexLauncherApplication) EldeVexLauncherApplication.appContext).storage;

        pinText = findViewById(R.id.pinText);
        confirmButton = findViewById(R.id.confirmButton);
        lockMessage = findViewById(R.id.lockMessage);
        countdownText = findViewById(R.id.countdownText);
        keypad = findViewById(R.id.keypad);

        Arrays.asList(
                findViewById(R.id.button1),
                findViewById(R.id.button2),
                findViewById(R.id.button3),
                findViewById(R.id.button4),
                findViewById(R.id.button5),
                findViewById(R.id.button6),
                findViewById(R.id.button7),
                findViewById(R.id.button8),
                findViewById(R.id.button9),
                findViewById(R.id.button0),
                findViewById(R.id.buttonDelete)
        ).forEach(view -> ((View) view).setOnClickListener(this));

        confirmButton.setOnClickListener(new ConfirmClickListener(6, this));

        // This replaces the listener set on buttonDelete in the loop above, since a view holds one
        // click listener; delete taps never reach onClick.
        findViewById(R.id.buttonDelete).setOnClickListener(new ClickActionListener(8, this));

        // The initial draw applies any stored lock straight away, so a lock set before this view
        // existed still hides the keypad.
        updateDisplay("");

        pinText.setVisibility(VISIBLE);
    }

    public final void updateCountdown() {
        if (lockTimestamp == null) return;

        long elapsedTime = System.currentTimeMillis() - lockTimestamp;
        // Example: 2,500 ms elapsed gives 2 s, so 6 s is shown; from 8 s on, onLockExpired fires
        // and the polling stops.
        int elapsedSeconds = (int) elapsedTime / 1000;

        if (elapsedSeconds > 7) {
            callback.onLockExpired();
        } else {
            int remainingSeconds = Math.min(8, 8 - elapsedSeconds);
            countdownText.setText(remainingSeconds + "s.");
            // Repolls every 50 ms so the shown second changes promptly; each call schedules at
            // most one follow-up.
            postDelayed(this::updateCountdown, 50);
        }
    }

    public final void updateDisplay(String text) {
        // -1 marks that no wrong-PIN time is stored.
        long storedTimestamp = prefs.prefs.getLong("lastWrongPinInputTimestamp", -1);
        Long wrongPinTimestamp = storedTimestamp == -1 ? null : storedTimestamp;

        if (wrongPinTimestamp == null) {
            lockMessage.setVisibility(GONE);
            keypad.setVisibility(VISIBLE);
            confirmButton.setEnabled(true);

            if (text.length() == 0) { pinText.setText(""); } else {
                if (masked) {
                    // Show one bullet per entered digit
                    StringBuilder result = new StringBuilder();
                    // Example: "123" becomes three bullets, while the real digits stay in code.
                    for (int i = 0; i < text.length(); i++) {
                        result.append("\u2022");
                    }
                    text = result.toString();
                }
                pinText.setText(text);
            }
        } else {
            long elapsedTime = System.currentTimeMillis() - wrongPinTimestamp;
            // After 60 s the stored time is cleared and the method runs again with the same text
            // to draw the unlocked state.
            if (elapsedTime > 60 * 1000) {
                prefs.setLastWrongPinInputTimestamp(null);
                updateDisplay(text);
            } else {
                pinText.setText("");
                lockMessage.setVisibility(VISIBLE);
                // Example: a timestamp 45,500 ms old gives 60 - 45 = 15 s left.
                long remainingTime = (60 - (System.currentTimeMillis() - wrongPinTimestamp) / 1000);
                lockMessage.setText("Przekroczono maksymalną liczbę prób\n\nSpróbuj ponownie za " + remainingTime + " s.");
                keypad.setVisibility(INVISIBLE);
                confirmButton.setEnabled(false);
                // Each locked pass posts a DispatchRunnable with the text 250 ms later.
                postDelayed(new DispatchRunnable(this, 2, text), 250);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Each digit button's tag holds the character to append; a view without a tag throws
        // NullPointerException here.
        code += v.getTag().toString();
        updateDisplay(code);
    }

    public PinInputListener getCallback() {
        if (callback == null) {
            throw new RuntimeException("SwipeActionListener can't be null!");
        }
        return callback;
    }

    public String getCode() {
        return code;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Assumes the Bundle shape written by onSaveInstanceState, so the "state" and "code" keys
        // must match in both methods.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("state"));
        code = bundle.getString("code");
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("state", super.onSaveInstanceState());
        bundle.putString("code", code);
        return bundle;
    }

    public void setCallback(PinInputListener callback) {
        this.callback = callback;
    }

    public interface PinInputListener {
        boolean onPinEntered(String code);
        void onLockExpired();
    }
}
