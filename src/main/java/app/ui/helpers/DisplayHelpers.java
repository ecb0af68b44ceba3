/*
 * Static wrappers that write a color mode into a Configuration and cut a rectangle out of a
 * Canvas's clip region.
 */
package app.ui.helpers;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;

public final class DisplayHelpers {
    public static void setColorMode(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }

    public static void clipOutRect(Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }
}
