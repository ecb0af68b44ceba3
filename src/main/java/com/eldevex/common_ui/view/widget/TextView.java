/*
 * Text view whose typeface comes from FontManager, chosen through the CuFontView family and style
 * attributes or set later by bold or style setters. It can also mirror a RelativeLayout parent's
 * pressed state and toggle strike-through drawing.
 */
package com.eldevex.common_ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.AttrRes;

import androidx.appcompat.widget.AppCompatTextView;

import font.FontManager;
import font.FontManager.FontFamily;
import font.FontManager.FontStyle;

import com.eldevex.common_ui.R;

public class TextView extends AppCompatTextView {
    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, @AttrRes int defStyleAttr) {
        // Skips applyAttributes, so a caller using this constructor must call it to get the custom
        // font, as ProgressBar does.
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final boolean isPressed() {
        // Under a RelativeLayout the parent's pressed state is reported instead, so state-based
        // styling follows presses on the whole row.
        if (getParent() instanceof RelativeLayout) {
            return ((RelativeLayout) getParent()).isPressed();
        } else {
            return super.isPressed();
        }
    }

    /**
     * Null attrs give the regular style of the default family; otherwise a family of -1 stays null
     * and the style ordinal defaults to 0.
     */
    public final void applyAttributes(final Context context, final AttributeSet attrs) {
        final Typeface typeface;
        if (attrs == null) {
            typeface = FontManager.getInstance().getTypeface(context, FontStyle.REGULAR, FontManager.defaultFamily);
        } else {
            final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CuFontView, 0, 0);
            int familyIndex = attributes.getInt(0, -1);
            int variantIndex = attributes.getInt(1, 0);

            FontFamily family = null;
            if (familyIndex != -1) {
                family = FontFamily.values()[familyIndex];
            }
            FontStyle variant = FontStyle.values()[variantIndex];
            attributes.recycle();

            typeface = FontManager.getInstance().getTypeface(context, variant, family);
        }
        setTypeface(typeface);
    }

    public void setBold(boolean bold) {
        Typeface typeface;
        if (bold) {
            // Both branches pass a null family, so only the style changes.
            typeface = FontManager.getInstance().getTypeface(getContext(), FontStyle.BOLD, null);
        } else {
            typeface = FontManager.getInstance().getTypeface(getContext(), FontStyle.REGULAR, null);
        }
        setTypeface(typeface);
    }

    public void setFontType(FontStyle variant) {
        Typeface typeface = FontManager.getInstance().getTypeface(getContext(), variant, null);
        setTypeface(typeface);
    }

    public void setStrikeThrough(boolean strikeThrough) {
        if (strikeThrough) {
            // OR sets only the strike-through bit, leaving the other paint flags as they were.
            setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // AND with the inverted flag clears that bit alone.
            setPaintFlags(getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }
}
