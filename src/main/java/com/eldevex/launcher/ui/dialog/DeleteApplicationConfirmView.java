/*
 * Inflates the delete-application confirm layout into this LinearLayout and hands its confirm and
 * cancel buttons to helper listeners built with this view. The host supplies a
 * DeleteApplicationListener and can hold the target package in selectedApplication.
 */
package com.eldevex.launcher.ui.dialog;

import app.ui.helpers.ClickActionListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.eldevex.launcher.R;

public class DeleteApplicationConfirmView extends LinearLayout {

    public String selectedApplication;

    public DeleteApplicationListener callback;

    public DeleteApplicationConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.delete_application_confirm, this);

        findViewById(R.id.startDefaultAppDeleteButton).setOnClickListener(new ConfirmClickListener(4, this));

        findViewById(R.id.startDefaultAppCancelButton).setOnClickListener(new ClickActionListener(6, this));
    }

    /**
     * Throws instead of returning null, so setCallback must run before anything calls this.
     */
    public DeleteApplicationListener getCallback() {
        if(callback == null) {
            throw new RuntimeException("SwipeActionListener can't be null!");
        }
        return callback;
    }

    public void setCallback(DeleteApplicationListener callback) {
        this.callback = callback;
    }

    /**
     * Switches one notice in the layout between VISIBLE and GONE; GONE also removes its space from
     * the layout.
     */
    public void setShowingForTeamViewerApp(boolean enabled) {
        if(enabled) {
            findViewById(R.id.onlyDeleteTeamViewer).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.onlyDeleteTeamViewer).setVisibility(GONE);
        }
    }

    public interface DeleteApplicationListener {

        public void onConfirm(String packageName);

        public void onDismiss();
    }
}
