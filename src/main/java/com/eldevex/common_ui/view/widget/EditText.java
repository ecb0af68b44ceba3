/*
 * Text field that sets its typeface from FontManager when it is built, using the CuFontView family
 * and style attributes, or the regular style of the default family when there are no attributes.
 */
package com.eldevex.common_ui.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import androidx.appcompat.widget.AppCompatEditText;

import font.FontManager;

import com.eldevex.common_ui.R;

public class EditText extends AppCompatEditText {
    public EditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final Typeface typeface;
        if (attrs == null) {
            typeface = FontManager.getInstance().getTypeface(context, FontManager.FontStyle.REGULAR, FontManager.defaultFamily);
        } else {
            final TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CuFontView, 0, 0);
            // A default of -1 marks a missing family; any other value is an ordinal into
            // FontFamily.
            int familyIndex = attributes.getInt(0, -1);
            // A missing variant reads as 0, the first FontStyle constant.
            int variantIndex = attributes.getInt(1, 0);

            FontManager.FontFamily family = null;
            if (familyIndex != -1) {
                family = FontManager.FontFamily.values()[familyIndex];
            }
            FontManager.FontStyle variant = FontManager.FontStyle.values()[variantIndex];
            // Recycled only after both indices are read; the array must not be used afterwards.
            attributes.recycle();

            typeface = FontManager.getInstance().getTypeface(context, variant, family);
        }
        setTypeface(typeface);
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {

            }
        }
        // Every key, back included, still reaches the superclass's pre-IME handling.
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnKeyboardHideListener(OnKeyboardHideListener onKeyboardHideListener) {

    }

    public interface OnKeyboardHideListener {
    }
}
