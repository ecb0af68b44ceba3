package com.eldevex.launcher.ui.dialog;

import android.view.View;

/**
 * Confirm button of the dialogs, chosen by kind: 4 removes the selected application, 5 forgets the
 * terminal ID, 6 checks the default-application code.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    /** Wrong default-application codes in a row that lock the keypad for a minute. */
    public static final int MAX_WRONG_CODES = 3;

    public final int kind;
    public final Object view;

    public ConfirmClickListener(int kind, Object view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 4: {
                DeleteApplicationConfirmView confirmView = (DeleteApplicationConfirmView) view;
                confirmView.getCallback().onConfirm(confirmView.selectedApplication);
                return;
            }
            case 5:
                ((DeleteTerminalIdConfirmView) view).getCallback().onConfirm();
                return;
            default: {
                StartDefaultApplicationCodeInputView codeView = (StartDefaultApplicationCodeInputView) view;
                if (codeView.getCallback().onPinEntered(codeView.code)) {
                    StartDefaultApplicationCodeInputView.wrongCodeCount = 0;
                    return;
                }
                // A wrong code is cleared; too many in a row store the time, which locks the keypad.
                codeView.code = "";
                if (++StartDefaultApplicationCodeInputView.wrongCodeCount >= MAX_WRONG_CODES) {
                    StartDefaultApplicationCodeInputView.wrongCodeCount = 0;
                    codeView.prefs.setLastWrongPinInputTimestamp(System.currentTimeMillis());
                }
                codeView.updateDisplay("");
            }
        }
    }
}
