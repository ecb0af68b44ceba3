/*
 * Resolves the update screen's controls under a LinearLayout root: an action button, a retry
 * button, a progress bar with its status and percentage labels, and the loading, progress and
 * error containers. Each view is looked up once in the constructor that bind calls, and the fields
 * never change afterwards.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.eldevex.launcher.R;

/**
 * View binding of layout/update_application.xml
 */
public final class UpdateApplicationBinding {
    public final LinearLayout root;
    public final Button actionButton;
    public final Button retryButton;
    /**
     * The platform ProgressBar class, so setProgress and setMax are the standard ones.
     */
    public final ProgressBar progressBar;
    public final LinearLayout progressLayout;
    public final LinearLayout errorLayout;
    public final LinearLayout loadingLayout;
    public final TextView statusText;
    public final TextView percentText;
    public final TextView errorText;

    private UpdateApplicationBinding(LinearLayout root) {
        this.root = root;
        this.actionButton = root.findViewById(R.id.actionButton);
        this.retryButton = root.findViewById(R.id.retryButton);
        this.progressBar = root.findViewById(R.id.progressBar);
        this.progressLayout = root.findViewById(R.id.progressLayout);
        this.errorLayout = root.findViewById(R.id.errorLayout);
        this.loadingLayout = root.findViewById(R.id.loadingLayout);
        this.statusText = root.findViewById(R.id.statusText);
        this.percentText = root.findViewById(R.id.percentText);
        this.errorText = root.findViewById(R.id.errorText);
    }

    /**
     * Throws ClassCastException when the root is not a LinearLayout.
     */
    public static UpdateApplicationBinding bind(View root) {
        return new UpdateApplicationBinding((LinearLayout) root);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
