/*
 * Binds the main screen's LinearLayout root, resolving the applications container and binding the
 * included content view through ViewMainContentBinding in the same call.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import com.eldevex.common_ui.view.layout.LinesLayout;
import com.eldevex.launcher.R;

/**
 * View binding of layout/view_main.xml
 */
public final class MainViewBinding {
    public final LinearLayout root;
    public final LinesLayout applicationsContainer;
    public final ViewMainContentBinding content;

    private MainViewBinding(LinearLayout root) {
        this.root = root;
        this.applicationsContainer = root.findViewById(R.id.applicationsContainer);
        // The view with id content must be a LinearLayout; if the id is missing, null is passed on
        // and that constructor fails with NullPointerException.
        this.content = ViewMainContentBinding.bind(root.findViewById(R.id.content));
    }

    public static MainViewBinding bind(View root) {
        return new MainViewBinding((LinearLayout) root);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
