/*
 * Binds the status area of the main screen under one LinearLayout root: the title, the date and
 * time labels, and the battery, Wi-Fi, Bluetooth and rotation indicators. MainViewBinding creates
 * it from its view with id content, so it is normally built as part of that binding rather than on
 * its own.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.eldevex.launcher.R;

/**
 * View binding of layout/view_main_content.xml (included in view_main as @id/content)
 */
public final class ViewMainContentBinding {
    public final LinearLayout root;
    /**
     * The shared UI library's TextView, unlike the platform TextView fields below.
     */
    public final com.eldevex.common_ui.view.widget.TextView startTitle;
    public final TextView dateText;
    public final TextView timeText;
    public final ImageView loadingIcon;
    public final TextView batteryIcon;
    public final TextView batteryText;
    /**
     * The connected and disconnected states are two separate ImageViews under distinct ids, not
     * one image with two states.
     */
    public final ImageView wifiConnectedIcon;
    public final ImageView wifiDisconnectedIcon;
    public final TextView wifiText;
    /**
     * Typed as TextView although named a button, so the view under this id must be a TextView or
     * one of its subclasses.
     */
    public final TextView bluetoothButton;
    public final TextView rotationButton;

    private ViewMainContentBinding(LinearLayout root) {
        this.root = root;
        this.startTitle = root.findViewById(R.id.startTitle);
        this.dateText = root.findViewById(R.id.dateText);
        this.timeText = root.findViewById(R.id.timeText);
        this.loadingIcon = root.findViewById(R.id.loadingIcon);
        this.batteryIcon = root.findViewById(R.id.batteryIcon);
        this.batteryText = root.findViewById(R.id.batteryText);
        this.wifiConnectedIcon = root.findViewById(R.id.wifiConnectedIcon);
        this.wifiDisconnectedIcon = root.findViewById(R.id.wifiDisconnectedIcon);
        this.wifiText = root.findViewById(R.id.wifiText);
        this.bluetoothButton = root.findViewById(R.id.bluetoothButton);
        this.rotationButton = root.findViewById(R.id.rotationButton);
    }

    public static ViewMainContentBinding bind(View root) {
        return new ViewMainContentBinding((LinearLayout) root);
    }

    public LinearLayout getRoot() {
        return root;
    }
}
