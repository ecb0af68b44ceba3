package res;

import com.eldevex.common_ui.R;

/**
 * Attribute set of LinesLayout (res/values/attrs.xml).
 */
public final class Styleable {
    /** [1] arrangement, [2] maxLines, [3] more-button layout, [4] equalHeight, [5] spacing. */
    public static final int[] LINES_LAYOUT = R.styleable.CuLinesLayout;

    private Styleable() {
    }
}
