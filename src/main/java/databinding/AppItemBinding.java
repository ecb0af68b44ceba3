/*
 * Resolves the views of one application card under a CardView root and holds them in final fields,
 * so a list can inflate the item layout for each entry and bind each copy on its own. bind casts
 * the given view, and the private constructor then runs every lookup exactly once. The fields keep
 * pointing at the same views for the card's lifetime, even when those views are later hidden or
 * shown.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import com.eldevex.common_ui.view.widget.ImageSquareView;
import com.eldevex.launcher.R;

/**
 * View binding of layout/item_app_update.xml
 */
public final class AppItemBinding {
    public final CardView root;
    /**
     * findViewById also matches the view it is called on, so if the root itself carries R.id.card,
     * card and root are the same object.
     */
    public final CardView card;
    public final ImageSquareView appIcon;
    /**
     * The shared UI library's TextView, unlike the android.widget.TextView used for the other
     * labels here.
     */
    public final com.eldevex.common_ui.view.widget.TextView nameText;
    public final TextView installedVersionText;
    public final LinearLayout remoteInfoLayout;
    public final TextView remoteVersionText;
    public final LinearLayout loadingLayout;
    public final TextView defaultAppBadge;
    public final LinearLayout versionTypeLayout;
    public final Spinner versionTypeSpinner;
    public final LinearLayout detailsLayout;
    public final TextView descriptionLabel;
    public final TextView descriptionText;
    public final TextView packageIdLabel;
    public final TextView packageIdText;
    public final LinearLayout downloadProgressLayout;
    /**
     * The platform ProgressBar, unlike the library ProgressBar that AdminViewBinding uses.
     */
    public final ProgressBar downloadProgressBar;
    public final TextView progressPercentText;
    public final LinearLayout installStatusLayout;
    public final TextView installStatusText;
    public final TextView errorText;
    public final LinearLayout setDefaultLayout;
    public final Button featureButton;
    public final Button uninstallButton;
    public final Button installButton;
    public final Button updateButton;

    /**
     * Lookups run in field order against the whole card subtree. An id missing from the layout
     * leaves its field null instead of failing here, so the failure only shows later, when that
     * field is used.
     */
    private AppItemBinding(CardView root) {
        this.root = root;
        this.card = root.findViewById(R.id.card);
        this.appIcon = root.findViewById(R.id.appIcon);
        this.nameText = root.findViewById(R.id.nameText);
        this.installedVersionText = root.findViewById(R.id.installedVersionText);
        this.remoteInfoLayout = root.findViewById(R.id.remoteInfoLayout);
        this.remoteVersionText = root.findViewById(R.id.remoteVersionText);
        this.loadingLayout = root.findViewById(R.id.loadingLayout);
        this.defaultAppBadge = root.findViewById(R.id.defaultAppBadge);
        this.versionTypeLayout = root.findViewById(R.id.versionTypeLayout);
        this.versionTypeSpinner = root.findViewById(R.id.versionTypeSpinner);
        this.detailsLayout = root.findViewById(R.id.detailsLayout);
        this.descriptionLabel = root.findViewById(R.id.descriptionLabel);
        this.descriptionText = root.findViewById(R.id.descriptionText);
        this.packageIdLabel = root.findViewById(R.id.packageIdLabel);
        this.packageIdText = root.findViewById(R.id.packageIdText);
        this.downloadProgressLayout = root.findViewById(R.id.downloadProgressLayout);
        this.downloadProgressBar = root.findViewById(R.id.downloadProgressBar);
        this.progressPercentText = root.findViewById(R.id.progressPercentText);
        this.installStatusLayout = root.findViewById(R.id.installStatusLayout);
        this.installStatusText = root.findViewById(R.id.installStatusText);
        this.errorText = root.findViewById(R.id.errorText);
        this.setDefaultLayout = root.findViewById(R.id.setDefaultLayout);
        this.featureButton = root.findViewById(R.id.featureButton);
        this.uninstallButton = root.findViewById(R.id.uninstallButton);
        this.installButton = root.findViewById(R.id.installButton);
        this.updateButton = root.findViewById(R.id.updateButton);
    }

    /**
     * Throws ClassCastException when the given view is not a CardView.
     */
    public static AppItemBinding bind(View root) {
        return new AppItemBinding((CardView) root);
    }

    public CardView getRoot() {
        return root;
    }
}
