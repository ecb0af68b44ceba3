/*
 * Image view that always lays out as a square, taking its side from the height the base
 * measurement gives and dropping the measured width.
 */
package com.eldevex.common_ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageSquareView extends AppCompatImageView {
    public ImageSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Runs first so that getMeasuredHeight returns the value just measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // A first pass of 200 by 80 ends as 80 by 80.
        setMeasuredDimension(height, height);
    }
}
