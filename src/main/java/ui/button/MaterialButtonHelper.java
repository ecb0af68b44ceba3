package ui.button;

import util.CoroutineLauncher;

import ripple.RippleColors;
import ripple.ShapeForeground;

import shape.MaskDrawable;
import shape.MaterialShapeDrawable;
import shape.ShapeAppearanceModel;

import drawablecompat.DrawableCompat;

import viewcompat.ViewCompat;
import viewcompat.ViewPropertyState;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import java.util.WeakHashMap;

/**
 * Builds and updates a MaterialButton background: a surface layer under the main shape, wrapped in
 * an inset, with a ripple. The getters below depend on the layer order set in updateBackground.
 */
public final class MaterialButtonHelper {

    public static final boolean IS_PRE_MARSHMALLOW;
    public static final boolean IS_LOLLIPOP_OR_NEWER;
    public final MaterialButton button;
    public ShapeAppearanceModel shapeAppearanceModel;

    static {
        int sdkVersion = Build.VERSION.SDK_INT;
        IS_LOLLIPOP_OR_NEWER = true;
        // API 22 and below rebuild the whole background on shape changes instead of updating
        // drawables in place.
        IS_PRE_MARSHMALLOW = sdkVersion <= 22;
    }

    public int insetBottom;
    public int insetTop;
    public int insetLeft;
    public int insetRight;
    public int cornerSize;

    public int cornerRadius;
    public ColorStateList rippleColor;
    public ColorStateList strokeColor;
    public ColorStateList backgroundTint;
    public PorterDuff.Mode backgroundTintMode;
    public int strokeWidth;
    public boolean isChecked = false;
    public boolean backgroundOverwritten = false;
    public boolean selectable = false;
    public boolean clickToggles = true;
    public boolean isPressed;
    public LayerDrawable backgroundLayer;

    public Drawable rippleMask;

    public MaterialButtonHelper(MaterialButton materialButton, ShapeAppearanceModel shapeAppearanceModel) {
        this.button = materialButton;
        this.shapeAppearanceModel = shapeAppearanceModel;
    }

    /**
     * checked false returns the main shape; true returns the surface layer beneath it. With a
     * RippleDrawable, layer 0 is the inset around [surface, main]; otherwise those are layers 0
     * and 1 directly. Returns null before the first updateBackground.
     */
    public MaterialShapeDrawable getBackgroundDrawable(boolean checked) {
        MaterialShapeDrawable materialShapeDrawable;
        LayerDrawable layerDrawable = backgroundLayer;
        if (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 0) {
            return null;
        }
        if (IS_LOLLIPOP_OR_NEWER) {
            materialShapeDrawable = (MaterialShapeDrawable) ((LayerDrawable) ((InsetDrawable) backgroundLayer.getDrawable(0)).getDrawable()).getDrawable(!checked ? 1 : 0);
        } else {
            materialShapeDrawable = (MaterialShapeDrawable) backgroundLayer.getDrawable(!checked ? 1 : 0);
        }
        return materialShapeDrawable;
    }

    /**
     * Returns the ripple mask. It is index 2 in the plain three-layer stack, else index 1 after
     * the ripple's content. Returns null with fewer than two layers.
     */
    public MaskDrawable getShapeDrawable() {
        LayerDrawable layerDrawable = backgroundLayer;
        return (layerDrawable == null || layerDrawable.getNumberOfLayers() <= 1) ? null : backgroundLayer.getNumberOfLayers() > 2 ? (MaskDrawable) backgroundLayer.getDrawable(2) : (MaskDrawable) backgroundLayer.getDrawable(1);
    }

    public void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;
        // Otherwise the existing layers take the new shape in place, and any absent layer is
        // skipped.
        if (IS_PRE_MARSHMALLOW && !backgroundOverwritten) {
            // Rebuild the background and restore the padding it may have changed.
            WeakHashMap<View, ViewPropertyState> propertyCache = ViewCompat.viewPropertyCache;
            View view = button;
            int paddingStart = ViewCompat.RelativePaddingApi.getPaddingStart(view);
            int paddingTop = view.getPaddingTop();
            int paddingEnd = ViewCompat.RelativePaddingApi.getPaddingEnd(view);
            int paddingBottom = view.getPaddingBottom();
            updateBackground();
            ViewCompat.RelativePaddingApi.setPaddingRelative(view, paddingStart, paddingTop, paddingEnd, paddingBottom);
        } else {
            if (getBackgroundDrawable(false) != null) {
                getBackgroundDrawable(false).setShapeAppearanceModel(shapeAppearanceModel);
            }
            if (getBackgroundDrawable(true) != null) {
                getBackgroundDrawable(true).setShapeAppearanceModel(shapeAppearanceModel);
            }
            if (getShapeDrawable() != null) {
                getShapeDrawable().setShapeAppearanceModel(shapeAppearanceModel);
            }
        }
    }

    /**
     * Top and bottom padding shift by the inset change, so content keeps its distance from the
     * drawn background. Example: paddingTop 20 with inset 6 to 10 gives 24. Padding is read before
     * replacing the background, which can reset it. Padding is adjusted even when the background
     * is overwritten.
     */
    public void updateInsets(int newInsetTop, int newInsetBottom) {
        int previousInsetTop;
        int paddingStart;
        int paddingEnd;
        int bottom;
        WeakHashMap<View, ViewPropertyState> propertyCache = ViewCompat.viewPropertyCache;
        View view = button;
        paddingStart = ViewCompat.RelativePaddingApi.getPaddingStart(view);
        int paddingTop = view.getPaddingTop();
        paddingEnd = ViewCompat.RelativePaddingApi.getPaddingEnd(view);
        bottom = view.getPaddingBottom();
        previousInsetTop = insetTop;
        int previousInsetBottom = insetBottom;
        insetBottom = newInsetBottom;
        insetTop = newInsetTop;
        if (!backgroundOverwritten) {
            updateBackground();
        }

        ViewCompat.RelativePaddingApi.setPaddingRelative(view, paddingStart, paddingTop + newInsetTop - previousInsetTop, paddingEnd, bottom + newInsetBottom - previousInsetBottom);
    }

    /**
     * Creates new drawables on every call, so drawables obtained earlier from
     * getBackgroundDrawable are no longer the ones drawn. Insets and colors must be set before
     * calling.
     */
    public void updateBackground() {
        Drawable insetDrawable;
        MaterialShapeDrawable materialShapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
        Context context = button.getContext();
        materialShapeDrawable.applyContext(context);

        DrawableCompat.Impl.setTintList(materialShapeDrawable, backgroundTint);
        PorterDuff.Mode mode = backgroundTintMode;
        if (mode != null) {
            DrawableCompat.Impl.setTintMode(materialShapeDrawable, mode);
        }
        int width = cornerRadius;
        ColorStateList colorStateList = strokeColor;
        MaterialShapeDrawable.State state = materialShapeDrawable.state;
        state.strokeWidth = width;
        materialShapeDrawable.invalidateSelf();
        // Compared by reference: a state change is dispatched only when a different ColorStateList
        // object is assigned.
        if (state.strokeColor != colorStateList) {
            state.strokeColor = colorStateList;
            materialShapeDrawable.onStateChange(materialShapeDrawable.getState());
        }
        MaterialShapeDrawable materialShapeDrawable2 = new MaterialShapeDrawable(shapeAppearanceModel);
        // Transparent fill, so this layer shows only its stroke.
        materialShapeDrawable2.setTint(0);
        int width2 = cornerRadius;
        // Theme color attribute, applied only while checked.
        int surfaceColor = isChecked ? CoroutineLauncher.resolveColor(button, 2130903364) : 0;
        MaterialShapeDrawable.State state2 = materialShapeDrawable2.state;
        state2.strokeWidth = width2;
        materialShapeDrawable2.invalidateSelf();
        ColorStateList surfaceColors = ColorStateList.valueOf(surfaceColor);
        if (state2.strokeColor != surfaceColors) {
            state2.strokeColor = surfaceColors;
            materialShapeDrawable2.onStateChange(materialShapeDrawable2.getState());
        }
        if (IS_LOLLIPOP_OR_NEWER) {
            MaterialShapeDrawable materialShapeDrawable3 = new MaterialShapeDrawable(shapeAppearanceModel);
            rippleMask = materialShapeDrawable3;
            // Opaque white; the mask's alpha limits where the ripple draws.
            DrawableCompat.Impl.setTint(materialShapeDrawable3, -1);
            ColorStateList sanitizedRippleColor = RippleColors.sanitize(rippleColor);
            // Surface comes first so it draws beneath the main shape; getBackgroundDrawable's
            // indexes depend on this order.
            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{materialShapeDrawable2, materialShapeDrawable});
            InsetDrawable inset = new InsetDrawable(layerDrawable, insetLeft, insetTop, insetRight, insetBottom);
            RippleDrawable rippleDrawable = new RippleDrawable(sanitizedRippleColor, inset, rippleMask);
            insetDrawable = rippleDrawable;
            backgroundLayer = rippleDrawable;
        } else {
            ShapeAppearanceModel shapeAppearanceModel2 = shapeAppearanceModel;
            MaterialShapeDrawable materialShapeDrawable4 = new MaterialShapeDrawable(shapeAppearanceModel2);
            ShapeForeground.Builder builder = new ShapeForeground.Builder();
            builder.shapeDrawable = materialShapeDrawable4;
            builder.shouldClip = false;
            ShapeForeground shapeForeground = new ShapeForeground(builder);
            ColorStateList sanitizedRippleColor = RippleColors.sanitize(rippleColor);
            rippleMask = shapeForeground;
            DrawableCompat.Impl.setTintList(shapeForeground, sanitizedRippleColor);
            LayerDrawable layerDrawable2 = new LayerDrawable(new Drawable[]{materialShapeDrawable2, materialShapeDrawable, rippleMask});
            backgroundLayer = layerDrawable2;
            insetDrawable = new InsetDrawable(layerDrawable2, insetLeft, insetTop, insetRight, insetBottom);
        }
        button.setInternalBackground(insetDrawable);
        MaterialShapeDrawable backgroundDrawable = getBackgroundDrawable(false);
        if (backgroundDrawable != null) {
            backgroundDrawable.setElevation(strokeWidth);
            // Matches the button's current drawable state so state-dependent colors show at once.
            backgroundDrawable.setState(button.getDrawableState());
        }
    }

    /**
     * Applies stroke changes to the existing layers without rebuilding. Does nothing before
     * updateBackground. The surface layer is updated only when the main one exists.
     */
    public void updateTintAndStroke() {
        MaterialShapeDrawable backgroundDrawable = getBackgroundDrawable(false);
        MaterialShapeDrawable backgroundDrawable2 = getBackgroundDrawable(true);
        if (backgroundDrawable != null) {
            int width = cornerRadius;
            ColorStateList colorStateList = strokeColor;
            MaterialShapeDrawable.State state = backgroundDrawable.state;
            state.strokeWidth = width;
            backgroundDrawable.invalidateSelf();
            if (state.strokeColor != colorStateList) {
                state.strokeColor = colorStateList;
                backgroundDrawable.onStateChange(backgroundDrawable.getState());
            }
            if (backgroundDrawable2 != null) {
                int width2 = cornerRadius;
                // Checked uses the theme color; unchecked is transparent.
                int surfaceColor = isChecked ? CoroutineLauncher.resolveColor(button, 2130903364) : 0;
                MaterialShapeDrawable.State state2 = backgroundDrawable2.state;
                state2.strokeWidth = width2;
                backgroundDrawable2.invalidateSelf();
                ColorStateList surfaceColors = ColorStateList.valueOf(surfaceColor);
                if (state2.strokeColor != surfaceColors) {
                    state2.strokeColor = surfaceColors;
                    backgroundDrawable2.onStateChange(backgroundDrawable2.getState());
                }
            }
        }
    }
}
