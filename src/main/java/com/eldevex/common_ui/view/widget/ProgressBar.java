/*
 * Loading overlay that stacks an indeterminate spinner and an optional message, vertically or side
 * by side. The constructor reads colours, sizes, orientation and message from the CuProgressBar
 * attributes, builds both children, then applies the message through setMessage, which hides the
 * text view when the message is empty. Later calls recolour or retext the two public children in
 * place.
 */
package com.eldevex.common_ui.view.widget;

import androidx.core.content.res.ResourcesCompat;

import android.text.TextUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.eldevex.common_ui.R;

public class ProgressBar extends LinearLayout {
    /**
     * Built with the three-argument TextView constructor, which skips applyAttributes, so the font
     * is applied explicitly right after creation.
     */
    public final TextView messageView;
    public final android.widget.ProgressBar indicator;
    /**
     * getMessage reads the text view's content, not this field.
     */
    public String message;

    public ProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setFocusable(false);
        setFocusableInTouchMode(false);

        // Indices refer to positions in R.styleable.CuProgressBar. Colours default to white and the
        // background is drawn by default.
        final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CuProgressBar, 0, 0);
        int indicatorColor = attributes.getColor(3, Color.WHITE);
        int messageColor = attributes.getColor(6, Color.WHITE);

        message = attributes.getString(5);
        boolean drawBackground = attributes.getBoolean(9, true);
        boolean doNotSetIndicatorHeight = attributes.getBoolean(4, false);
        float messageTextSize = attributes.getDimension(7, getResources().getDimension(R.dimen.message_text_size));
        // -1 marks a missing size; any real dimension then wins over doNotSetIndicatorHeight.
        float indicatorSize = attributes.getDimension(8, -1);
        boolean horizontal = attributes.getBoolean(2, false);

        attributes.recycle();

        indicator = new android.widget.ProgressBar(getContext());
        LayoutParams indicatorParams;
        if (indicatorSize != -1) {
            indicatorParams = new LayoutParams((int) indicatorSize, (int) indicatorSize);
        } else {
            if (doNotSetIndicatorHeight) {
                // Width wraps while height fills the layout, and the minimum height is cleared so
                // the spinner can shrink to the parent's height.
                indicatorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                indicator.setMinimumHeight(0);
            } else {
                indicatorParams = new LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.indicator_size),
                        getResources().getDimensionPixelSize(R.dimen.indicator_size));
            }
        }
        indicator.setLayoutParams(indicatorParams);
        // Must follow creation of the indicator, since it tints that widget's indeterminate
        // drawable.
        setProgressColor(indicatorColor);
        indicator.setIndeterminate(true);

        // The same attrs are passed to the text view, so the font attributes set on this bar also
        // shape the message.
        messageView = new TextView(getContext(), attrs, 0);
        messageView.applyAttributes(getContext(), attrs);
        messageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);
        messageView.setTextColor(messageColor);
        // Clears any background the shared attrs gave the text view, so only this layout draws
        // one.
        messageView.setBackground(null);

        if (drawBackground) {
            int color;
            // On M and later the colour is read through ResourcesCompat; older versions use the
            // Resources call that takes no theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = ResourcesCompat.getColor(getContext().getResources(), R.color.material_shade_3, null);
            } else {
                color = getContext().getResources().getColor(R.color.material_shade_3);
            }
            setBackgroundColor(color);
        }

        setGravity(Gravity.CENTER);
        if (horizontal) {
            setOrientation(LinearLayout.HORIZONTAL);
            // In the horizontal layout, left padding on the message spaces it away from the
            // spinner.
            messageView.setPadding(getResources().getDimensionPixelSize(R.dimen.message_margin), 0, 0, 0);
        } else {
            setOrientation(LinearLayout.VERTICAL);
        }
        addView(indicator);
        addView(messageView);

        // Being clickable, the overlay consumes touches, so views beneath it do not receive them
        // while it is shown.
        setClickable(true);

        // Runs last so the message view exists; a null or empty message leaves it GONE.
        setMessage(message);
    }

    public void setMessage(@Nullable String message) {
        this.message = message;
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(VISIBLE);
        }
    }

    public String getMessage() {
        return messageView.getText().toString();
    }

    public void setMessageColor(@ColorInt int color) {
        messageView.setTextColor(color);
    }

    public void setProgressColor(@ColorInt int color) {
        // SRC_IN keeps the drawable's shape and replaces its colour with the given one.
        indicator.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setVisibility(boolean visible) {
        // Hidden maps to GONE, so the bar also gives up its layout space.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
