package font;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.eldevex.common_ui.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the typefaces of the bundled font families (res/font), loading each one once.
 */
public class FontManager {
    /** Family used when a view names none. */
    public static FontFamily defaultFamily = FontFamily.DM_SANS;

    private static FontManager instance;

    private final Map<String, Typeface> typefaces = new HashMap<>();

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * A null family means defaultFamily.
     */
    public synchronized Typeface getTypeface(Context context, FontStyle style, FontFamily family) {
        FontFamily resolved = family != null ? family : defaultFamily;
        String key = resolved.name() + "/" + style.name();
        Typeface typeface = typefaces.get(key);
        if (typeface == null) {
            typeface = ResourcesCompat.getFont(context, resolved.fontRes(style));
            typefaces.put(key, typeface);
        }
        return typeface;
    }

    /** Ordinals match the values of the cuFontStyle attribute. */
    public enum FontStyle {
        REGULAR,
        BOLD
    }

    /** Ordinals match the values of the cuFontFamily attribute. */
    public enum FontFamily {
        DM_SANS(R.font.dm_sans_regular, R.font.dm_sans_bold);

        private final int regular;
        private final int bold;

        FontFamily(int regular, int bold) {
            this.regular = regular;
            this.bold = bold;
        }

        int fontRes(FontStyle style) {
            return style == FontStyle.BOLD ? bold : regular;
        }
    }
}
