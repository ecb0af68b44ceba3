/*
 * Holds the image and the name label of one main-screen tile, both found under the LinearLayout
 * root that bind receives.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevex.launcher.R;

/** Views of the main-screen tile (layout launcher_pick_view). */
public final class PickViewBinding {
    public final LinearLayout root;
    public final ImageView pickImageButton;
    public final TextView pickNameText;

    private PickViewBinding(LinearLayout root) {
        this.root = root;
        this.pickImageButton = root.findViewById(R.id.pickImageButton);
        this.pickNameText = root.findViewById(R.id.pickNameText);
    }

    /**
     * Casts to LinearLayout, so a root of any other class throws ClassCastException.
     */
    public static PickViewBinding bind(View view) {
        return new PickViewBinding((LinearLayout) view);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
