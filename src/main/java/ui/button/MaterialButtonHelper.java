/*
 * Builds and updates the layered background of a MaterialButton from a shape model, tint, stroke,
 * ripple color, insets and checked state. updateBackground creates a surface shape under a main
 * shape and wraps them in an InsetDrawable and a RippleDrawable, or in a LayerDrawable with a
 * compat ripple. It then sets the result on the button and keeps the layer root in
 * backgroundLayer. The getters dig the individual shapes back out of that tree, so later changes
 * to shape, stroke or insets can either mutate them in place or rebuild the whole background. The
 * fields must be set before updateBackground reads them.
 */
package ui.button;

import com.google.android.material.color.MaterialColors;

import com.google.android.material.ripple.RippleDrawableCompat;
import com.google.android.material.ripple.RippleUtils;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

import androidx.core.graphics.drawable.DrawableCompat;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import com.google.android.material.button.MaterialButton;

public final class MaterialButtonHelper {

    public static final boolean IS_PRE_MARSHMALLOW;
    public static final boolean IS_LOLLIPOP_OR_NEWER;
    public final MaterialButton button;
    public ShapeAppearanceModel shapeAppearanceModel;

    static {
        // Fixed at true, so the RippleDrawable branches are the ones taken; IS_PRE_MARSHMALLOW is
        // true only on API 22 and below.
        IS_LOLLIPOP_OR_NEWER = true;
        IS_PRE_MARSHMALLOW = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Insets in pixels passed to the InsetDrawable around the shapes; updateInsets also shifts
     * padding by how much they change.
     */
    public int insetBottom;
    public int insetTop;
    public int insetLeft;
    public int insetRight;
    public int cornerSize;

    public int strokeWidth;
    public ColorStateList rippleColor;
    public ColorStateList strokeColor;
    public ColorStateList backgroundTint;
    public PorterDuff.Mode backgroundTintMode;
    public int elevation;
    public boolean isChecked = false;
    /**
     * When true, updateInsets does not rebuild the background, and setShapeAppearanceModel only
     * updates the existing shapes.
     */
    public boolean backgroundOverwritten = false;
    public boolean selectable = false;
    public boolean clickToggles = true;
    public boolean isPressed;
    /**
     * Root of the built background: the RippleDrawable in the Lollipop path, otherwise the
     * LayerDrawable of surface, main and ripple. It is null until updateBackground runs.
     */
    public LayerDrawable backgroundLayer;

    /**
     * Ripple mask; in the Lollipop path it is a white-tinted copy of the button shape, so the
     * ripple is drawn within that shape.
     */
    public Drawable rippleMask;

    public MaterialButtonHelper(MaterialButton materialButton, ShapeAppearanceModel shapeAppearanceModel) {
        this.button = materialButton;
        this.shapeAppearanceModel = shapeAppearanceModel;
    }

    /**
     * surface false returns the main shape; true returns the surface layer beneath it. With a
     * RippleDrawable, layer 0 is the inset around [surface, main]; otherwise those are layers 0
     * and 1 directly. Returns null before the first updateBackground.
     */
    public MaterialShapeDrawable getBackgroundDrawable(boolean surface) {
        MaterialShapeDrawable drawable;
        if (backgroundLayer == null || backgroundLayer.getNumberOfLayers() <= 0) {
            return null;
        }
        if (IS_LOLLIPOP_OR_NEWER) {
            drawable = (MaterialShapeDrawable) ((LayerDrawable) ((InsetDrawable) backgroundLayer.getDrawable(0)).getDrawable()).getDrawable(!surface ? 1 : 0);
        } else {
            drawable = (MaterialShapeDrawable) backgroundLayer.getDrawable(!surface ? 1 : 0);
        }
        return drawable;
    }

    public Shapeable getMaskDrawable() {
        // Three or more layers means the LayerDrawable path, where the compat ripple is layer 2.
        // Otherwise it takes layer 1, where a RippleDrawable built with content and mask holds the
        // mask. Fewer than two layers gives null.
        return (backgroundLayer == null || backgroundLayer.getNumberOfLayers() <= 1) ? null : backgroundLayer.getNumberOfLayers() > 2 ? (Shapeable) backgroundLayer.getDrawable(2) : (Shapeable) backgroundLayer.getDrawable(1);
    }

    public void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;
        // On API 22 and below the whole background is rebuilt. Otherwise the existing main,
        // surface and mask shapes take the new model in place, and any shape not yet built is
        // skipped.
        if (IS_PRE_MARSHMALLOW && !backgroundOverwritten) {
            // Rebuild the background and restore the padding it may have changed.
            View view = button;
            int paddingStart = ViewCompat.getPaddingStart(view);
            int paddingTop = view.getPaddingTop();
            int paddingEnd = ViewCompat.getPaddingEnd(view);
            int paddingBottom = view.getPaddingBottom();
            updateBackground();
            ViewCompat.setPaddingRelative(view, paddingStart, paddingTop, paddingEnd, paddingBottom);
        } else {
            if (getBackgroundDrawable(false) != null) {
                getBackgroundDrawable(false).setShapeAppearanceModel(shapeAppearanceModel);
            }
            if (getBackgroundDrawable(true) != null) {
                getBackgroundDrawable(true).setShapeAppearanceModel(shapeAppearanceModel);
            }
            if (getMaskDrawable() != null) {
                getMaskDrawable().setShapeAppearanceModel(shapeAppearanceModel);
            }
        }
    }

    public void updateInsets(int newInsetTop, int newInsetBottom) {
        int previousInsetTop;
        int paddingStart;
        int paddingEnd;
        int paddingBottom;
        View view = button;
        paddingStart = ViewCompat.getPaddingStart(view);
        int paddingTop = view.getPaddingTop();
        paddingEnd = ViewCompat.getPaddingEnd(view);
        paddingBottom = view.getPaddingBottom();
        previousInsetTop = insetTop;
        int previousInsetBottom = insetBottom;
        insetBottom = newInsetBottom;
        insetTop = newInsetTop;
        // The inset fields are stored even when the background is not rebuilt, so a later
        // updateBackground uses them.
        if (!backgroundOverwritten) {
            updateBackground();
        }

        // Padding moves by the inset change so content keeps its place inside the visible shape:
        // insetTop going from 6 to 10 with paddingTop 20 gives paddingTop 24.
        ViewCompat.setPaddingRelative(view, paddingStart, paddingTop + newInsetTop - previousInsetTop, paddingEnd, paddingBottom + newInsetBottom - previousInsetBottom);
    }

    public void updateBackground() {
        Drawable background;
        MaterialShapeDrawable mainDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
        Context context = button.getContext();
        mainDrawable.initializeElevationOverlay(context);

        DrawableCompat.setTintList(mainDrawable, backgroundTint);
        PorterDuff.Mode mode = backgroundTintMode;
        if (mode != null) {
            DrawableCompat.setTintMode(mainDrawable, mode);
        }
        mainDrawable.setStroke(strokeWidth, strokeColor);
        // The surface layer sits under the main shape and is filled transparent, so only its
        // stroke shows, in the theme color while checked.
        MaterialShapeDrawable surfaceDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
        surfaceDrawable.setTint(Color.TRANSPARENT);
        // Theme color attribute, applied only while checked.
        int surfaceColor = isChecked ? MaterialColors.getColor(button, 2130903364) : Color.TRANSPARENT;
        ColorStateList surfaceColors = ColorStateList.valueOf(surfaceColor);
        surfaceDrawable.setStroke(strokeWidth, surfaceColors);
        if (IS_LOLLIPOP_OR_NEWER) {
            MaterialShapeDrawable maskDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
            rippleMask = maskDrawable;
            DrawableCompat.setTint(maskDrawable, Color.WHITE);
            ColorStateList sanitizedRippleColor = RippleUtils.sanitizeRippleDrawableColor(rippleColor);
            // Surface at index 0 and main at index 1; getBackgroundDrawable relies on this order.
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{surfaceDrawable, mainDrawable});
            InsetDrawable inset = new InsetDrawable(layerDrawable, insetLeft, insetTop, insetRight, insetBottom);
            RippleDrawable rippleDrawable = new RippleDrawable(sanitizedRippleColor, inset, rippleMask);
            background = rippleDrawable;
            backgroundLayer = rippleDrawable;
        } else {
            RippleDrawableCompat ripple = new RippleDrawableCompat(shapeAppearanceModel);
            ColorStateList sanitizedRippleColor = RippleUtils.sanitizeRippleDrawableColor(rippleColor);
            rippleMask = ripple;
            DrawableCompat.setTintList(ripple, sanitizedRippleColor);
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{surfaceDrawable, mainDrawable, rippleMask});
            backgroundLayer = layerDrawable;
            background = new InsetDrawable(layerDrawable, insetLeft, insetTop, insetRight, insetBottom);
        }
        button.setBackground(background);
        // Reads the main shape back through the new backgroundLayer, so this must follow that
        // assignment; the shape then picks up the current elevation and the button's drawable
        // state.
        MaterialShapeDrawable backgroundDrawable = getBackgroundDrawable(false);
        if (backgroundDrawable != null) {
            backgroundDrawable.setElevation(elevation);
            backgroundDrawable.setState(button.getDrawableState());
        }
    }

    /**
     * Re-applies stroke width and colors to the existing shapes without rebuilding them, with the
     * surface stroke following isChecked. Does nothing before updateBackground.
     */
    public void updateTintAndStroke() {
        MaterialShapeDrawable backgroundDrawable = getBackgroundDrawable(false);
        MaterialShapeDrawable surfaceDrawable = getBackgroundDrawable(true);
        if (backgroundDrawable != null) {
            backgroundDrawable.setStroke(strokeWidth, strokeColor);
            if (surfaceDrawable != null) {
                int surfaceColor = isChecked ? MaterialColors.getColor(button, 2130903364) : Color.TRANSPARENT;
                ColorStateList surfaceColors = ColorStateList.valueOf(surfaceColor);
                surfaceDrawable.setStroke(strokeWidth, surfaceColors);
            }
        }
    }
}
