/*
 * Inflates the terminal-ID delete confirm layout and attaches helper listeners to its confirm and
 * cancel buttons, which use the same button IDs as the application delete panel.
 */
package com.eldevex.launcher.ui.dialog;

import app.ui.helpers.ClickActionListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.eldevex.launcher.R;

public class DeleteTerminalIdConfirmView extends LinearLayout {

    /**
     * Public and settable directly; getCallback is the checked way to read it.
     */
    public DeleteTerminalIdListener callback;

    public DeleteTerminalIdConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as the root attaches the layout's children directly, so findViewById
        // below finds the buttons.
        LayoutInflater.from(getContext()).inflate(R.layout.terminal_id_delete_confirm, this);

        findViewById(R.id.startDefaultAppDeleteButton).setOnClickListener(new ConfirmClickListener(5, this));

        findViewById(R.id.startDefaultAppCancelButton).setOnClickListener(new ClickActionListener(7, this));
    }

    /**
     * Fails fast with a RuntimeException when no listener has been set, so setCallback has to come
     * first.
     */
    public DeleteTerminalIdListener getCallback() {
        if(callback == null) {
            throw new RuntimeException("SwipeActionListener can't be null!");
        }
        return callback;
    }

    public void setCallback(DeleteTerminalIdListener callback) {
        this.callback = callback;
    }

    /**
     * DeleteTerminalIdConfirmListener implements this, and both of its methods hide the panel.
     */
    public interface DeleteTerminalIdListener {

        public void onConfirm();

        public void onDismiss();
    }
}
