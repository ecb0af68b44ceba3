package colors;

import android.content.res.Resources;

import androidx.core.content.res.ResourcesCompat;

import com.eldevex.common_ui.R;

public final class ColorUtil {
    private ColorUtil() {
    }

    /** The overlay shade drawn behind common_ui's ProgressBar. */
    public static int getColor(Resources resources) {
        return ResourcesCompat.getColor(resources, R.color.material_shade_3, null);
    }
}
