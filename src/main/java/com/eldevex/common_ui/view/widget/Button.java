/*
 * Button that picks its typeface from FontManager when it is built, reading a font family and
 * style from the CuFontView attributes or falling back to the regular style of the default family
 * when no attributes are given. It also swallows key-up events and keeps its padding whenever the
 * background changes.
 */
package com.eldevex.common_ui.view.widget;

import font.FontManager;

import com.eldevex.common_ui.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

public class Button extends AppCompatButton {
    /**
     * With no attrs the typeface comes straight from FontManager.defaultFamily; otherwise the
     * family may stay null and FontManager decides what a null family means.
     */
    public Button(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final Typeface typeface;
        if (attrs == null) {
            typeface = FontManager.getInstance().getTypeface(context, FontManager.FontStyle.REGULAR, FontManager.defaultFamily);
        } else {
            final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CuFontView, 0, 0);
            // Index 0 and 1 are positions in R.styleable.CuFontView. A family of -1 means the
            // attribute is absent, so family stays null.
            int familyIndex = attributes.getInt(0, -1);
            // A missing variant reads as 0, the first FontStyle constant.
            int variantIndex = attributes.getInt(1, 0);

            FontManager.FontFamily family = null;
            if (familyIndex != -1) {
                // The stored integer is taken as an ordinal, so 0 selects the first FontFamily
                // constant.
                family = FontManager.FontFamily.values()[familyIndex];
            }
            FontManager.FontStyle variant = FontManager.FontStyle.values()[variantIndex];
            // Recycled only after both values are read, because the TypedArray must not be touched
            // once recycled.
            attributes.recycle();

            typeface = FontManager.getInstance().getTypeface(context, variant, family);
        }
        setTypeface(typeface);
    }

    public void setFontType(FontManager.FontStyle variant) {
        // Passes a null family, so only the style changes and FontManager chooses the family.
        Typeface typeface = FontManager.getInstance().getTypeface(getContext(), variant, null);
        setTypeface(typeface);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void setBackground(Drawable background) {
        // Padding is saved first because a new background drawable can impose its own padding;
        // restoring it afterwards keeps the layout unchanged.
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        super.setBackground(background);
        setPadding(left, top, right, bottom);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Same save-and-restore of padding as setBackground, for a background given as a resource
        // id.
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        super.setBackgroundResource(resid);
        setPadding(left, top, right, bottom);
    }
}
