package styles;

import com.eldevex.common_ui.R;

/**
 * Attribute sets of the common_ui widgets (res/values/attrs.xml).
 */
public final class Styleables {
    /** [0] font family, [1] font style. */
    public static final int[] FONT_VIEW = R.styleable.CuFontView;
    /** [0],[1] font of the message, [2]..[9] the ProgressBar's own attributes. */
    public static final int[] PROGRESS_BAR = R.styleable.CuProgressBar;

    private Styleables() {
    }
}
