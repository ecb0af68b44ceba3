/*
 * Looks up the admin screen's views once, by resource id, under a FrameLayout root and keeps them
 * in public final fields, so callers reach each control without searching again. Callers inflate
 * the layout themselves and pass its root to bind, which casts it and runs the private
 * constructor. Every field is filled there and none changes afterwards. The lookups search the
 * whole subtree under the root, so views nested inside customUrlContainer or lockModeContainer are
 * found as well.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import com.eldevex.common_ui.view.widget.ProgressBar;
import com.eldevex.launcher.R;
import com.eldevex.launcher.ui.dialog.DeleteApplicationConfirmView;
import com.eldevex.launcher.ui.dialog.DeleteTerminalIdConfirmView;

/**
 * View binding of layout/admin_view.xml
 */
public final class AdminViewBinding {
    /**
     * The same object that was passed to bind, and what getRoot returns.
     */
    public final FrameLayout root;
    public final Button topBarClose;
    public final Button clearCacheButton;
    public final DeleteApplicationConfirmView deleteApplicationConfirmView;
    public final TextView linkText;
    public final Spinner protocolSpinner;
    public final EditText customUrlInput;
    public final SwitchCompat customServerSwitch;
    public final RadioButton demoButton;
    public final RadioButton appServerButton;
    public final SwitchCompat terminalLockToggle;
    public final SwitchCompat modeToggleButton;
    public final Button lockTerminalButton;
    public final Button clearTerminalButton;
    public final DeleteTerminalIdConfirmView deleteTerminalIdConfirmView;
    public final Button sync;
    public final LinearLayout applicationsContainer;
    public final FrameLayout deleteApplicationContainer;
    public final ImageView urlValidIcon;
    public final TextView urlInvalidWarning;
    public final RadioGroup defaultLauncherGroup;
    public final LinearLayout lockModeContainer;
    public final TextView adminRightsInfo;
    public final RadioGroup serverRadioGroup;
    public final LinearLayout customUrlContainer;
    /**
     * Typed as the shared UI library's ProgressBar, not android.widget.ProgressBar, so the view
     * under this id must be of that class.
     */
    public final ProgressBar progressBar;

    /**
     * Each findViewById searches the root and all its descendants and yields null when no view
     * carries the id, so a field is null if the layout lacks that id. A view of another class
     * under the id fails with ClassCastException at its assignment.
     */
    private AdminViewBinding(FrameLayout root) {
        this.root = root;
        this.topBarClose = root.findViewById(R.id.topBarClose);
        this.clearCacheButton = root.findViewById(R.id.clearCacheButton);
        this.deleteApplicationConfirmView = root.findViewById(R.id.deleteApplicationConfirmView);
        this.linkText = root.findViewById(R.id.linkText);
        this.protocolSpinner = root.findViewById(R.id.protocolSpinner);
        this.customUrlInput = root.findViewById(R.id.customUrlInput);
        this.customServerSwitch = root.findViewById(R.id.customServerSwitch);
        this.demoButton = root.findViewById(R.id.demoButton);
        this.appServerButton = root.findViewById(R.id.appServerButton);
        this.terminalLockToggle = root.findViewById(R.id.terminalLockToggle);
        this.modeToggleButton = root.findViewById(R.id.modeToggleButton);
        this.lockTerminalButton = root.findViewById(R.id.lockTerminalButton);
        this.clearTerminalButton = root.findViewById(R.id.clearTerminalButton);
        this.deleteTerminalIdConfirmView = root.findViewById(R.id.deleteTerminalIdConfirmView);
        this.sync = root.findViewById(R.id.sync);
        this.applicationsContainer = root.findViewById(R.id.applicationsContainer);
        this.deleteApplicationContainer = root.findViewById(R.id.deleteApplicationContainer);
        this.urlValidIcon = root.findViewById(R.id.urlValidIcon);
        this.urlInvalidWarning = root.findViewById(R.id.urlInvalidWarning);
        this.defaultLauncherGroup = root.findViewById(R.id.defaultLauncherGroup);
        this.lockModeContainer = root.findViewById(R.id.lockModeContainer);
        this.adminRightsInfo = root.findViewById(R.id.adminRightsInfo);
        this.serverRadioGroup = root.findViewById(R.id.serverRadioGroup);
        this.customUrlContainer = root.findViewById(R.id.customUrlContainer);
        this.progressBar = root.findViewById(R.id.progressBar);
    }

    /**
     * Accepts any View but casts it to FrameLayout, so a root of another class throws
     * ClassCastException before any lookup runs.
     */
    public static AdminViewBinding bind(View root) {
        return new AdminViewBinding((FrameLayout) root);
    }

    public FrameLayout getRoot() {
        return root;
    }
}
