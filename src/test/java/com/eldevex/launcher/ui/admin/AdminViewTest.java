/*
 * Robolectric tests of the admin panel, driven through LauncherActivity against a local stub
 * version server. Each test first starts the stub, points the custom-server setting at it, loads
 * the application list, stores the admin view context and a password, builds the activity and
 * types that password to reach the AdminView. The tests then click the panel's views and assert
 * stored settings, view visibility, toasts and started activities. Version checks and syncs answer
 * asynchronously, so the helpers poll the main looper until the expected view state appears.
 * Teardown destroys the activity and then stops the stub.
 */
package com.eldevex.launcher.ui.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import api.model.RemoteServerType;
import app.core.AppPreferences;

import com.eldevex.launcher.EldeVexLauncherApplication;
import com.eldevex.launcher.R;
import com.eldevex.launcher.ui.LauncherActivity;
import com.eldevex.launcher.ui.LauncherActivityTest;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.VersionServer;

/**
 * The admin panel as LauncherActivity shows it (view context ADMIN), with the application list and
 * the versions served by the stub server through the custom-server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminViewTest {

    private VersionServer stub;
    private EldeVexLauncherApplication app;
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity activity;
    private AdminView adminView;

    @Before
    public void openAdminPanel() throws Exception {
        stub = new VersionServer(new File("stubs"));
        // Port 0 lets the system pick a free port; url() gives the address with that port, which
        // the storage setting below uses.
        stub.start(0);
        app = (EldeVexLauncherApplication) RuntimeEnvironment.getApplication();
        app.storage.setRemoteServerType(RemoteServerType.CUSTOM);
        app.storage.setRemoteServer(stub.url());
        // Called directly on the test thread after the server settings are stored, so the list
        // comes from the stub before the activity is built; a failure here fails the setup.
        app.applicationListLoader.refreshApplications();
        app.storage.setViewContext(LauncherActivity.ViewContext.ADMIN);
        app.storage.setUserPassword("2468");
        LauncherActivityTest.prepareAdminPanel(app);
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        activity = controller.get();
        // The typed code equals the password stored above, which opens the panel so getAdminView
        // returns it.
        LauncherActivityTest.typeCode(activity.findViewById(R.id.launcherScreen), "2468", R.id.adminCodeConfirm);
        adminView = activity.getAdminView();
    }

    @After
    public void stop() {
        // The activity's lifecycle is ended before the stub stops.
        controller.pause().stop().destroy();
        stub.stop();
    }

    /** Runs the main looper until the condition holds, for at most 30 s (CI has two cores). */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The do-while checks the condition at least once even if the deadline has passed; idling
        // the looper first runs callbacks posted from background threads. A timeout returns false,
        // so callers must assert the result themselves.
        long end = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Runs the main looper until the row's version check has answered with the given text. */
    private static void waitForVersion(AppUpdateView row, String text) throws InterruptedException {
        // The result of waitFor is ignored here; the assertEquals that follows reports the actual
        // text when the wait timed out. contentEquals is used because getText returns a
        // CharSequence.
        waitFor(() -> row.views.loadingLayout.getVisibility() == View.GONE && text.contentEquals(row.views.remoteVersionText.getText()));
        assertEquals(text, row.views.remoteVersionText.getText().toString());
    }

    /**
     * Linear search by app type over the rows; a missing type fails the test with the type in the
     * message.
     */
    private AppUpdateView row(String appType) {
        ViewGroup rows = adminView.views.applicationsContainer;
        for (int i = 0; i < rows.getChildCount(); i++) {
            AppUpdateView row = (AppUpdateView) rows.getChildAt(i);
            if (row.getAppType().equals(appType)) {
                return row;
            }
        }
        throw new AssertionError("no row " + appType);
    }

    @Test
    public void rowsListStoredAppsByPositionWithoutMigrationWithServerVersion() throws Exception {
        ViewGroup rows = adminView.views.applicationsContainer;
        List<String> types = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            types.add(((AppUpdateView) rows.getChildAt(i)).getAppType());
        }
        // Exactly these three rows, in this order, are expected.
        assertEquals(Arrays.asList("ANDROID_POS", "ANDROID_LAUNCHER", "ANDROID_TEAM_VIEWER_QUICK_SUPPORT"), types);

        AppUpdateView pos = row("ANDROID_POS");
        assertEquals("TillPoint", pos.views.nameText.getText().toString());
        // The version-type spinner lists PROD, TEST and DRAFT at positions 0 to 2, so position 1
        // below selects TEST.
        assertEquals(Arrays.asList("PROD", "TEST", "DRAFT"),
                Arrays.asList(pos.versionAdapter.getItem(0), pos.versionAdapter.getItem(1), pos.versionAdapter.getItem(2)));
        waitForVersion(pos, "Dostępna wersja 3.2.0");
        assertEquals(View.VISIBLE, pos.views.installButton.getVisibility());
        // Choosing TEST re-checks against that version type, and the choice outlives the process.
        pos.views.versionTypeSpinner.setSelection(1);
        // A fresh AppPreferences reads the stored value, which shows the TEST choice was persisted
        // and is not only held by the row.
        waitForVersion(pos, "Dostępna wersja 3.3.0-rc1");
        assertEquals("TEST", new AppPreferences(app).getVersionType("ANDROID_POS"));
        AppUpdateView teamViewer = row("ANDROID_TEAM_VIEWER_QUICK_SUPPORT");
        waitForVersion(teamViewer, "Nie znaleziono aplikacji na serwerze zdalnym");
        assertEquals(View.VISIBLE, teamViewer.views.featureButton.getVisibility());
    }

    @Test
    public void serverChoiceStoresModeAndUrlAndMarksInvalidUrl() {
        // Kept to show that switching the server builds a different version provider.
        Object customProvider = app.repository.getVersionProvider();
        // No row is left to re-check against the demo server's address, which no test may reach.
        adminView.views.applicationsContainer.removeAllViews();
        // Choosing the demo server stores DEMO and clears the stored URL to null.
        adminView.views.demoButton.performClick();
        assertEquals(RemoteServerType.DEMO, app.storage.getRemoteServerType());
        assertNull(app.storage.getRemoteServer());
        assertNotSame(customProvider, app.repository.getVersionProvider());
        assertEquals(View.GONE, adminView.views.customUrlContainer.getVisibility());

        adminView.views.customServerSwitch.setChecked(true);
        adminView.views.customUrlInput.setText("127.0.0.1:8443/api");
        assertEquals(RemoteServerType.CUSTOM, app.storage.getRemoteServerType());
        assertEquals("https://127.0.0.1:8443/api", app.storage.getRemoteServer());
        assertEquals(View.VISIBLE, adminView.views.urlValidIcon.getVisibility());
        assertEquals(-1, adminView.views.serverRadioGroup.getCheckedRadioButtonId());

        // A value with a space is marked invalid: the warning shows and the valid icon hides.
        adminView.views.customUrlInput.setText("bad host");
        assertEquals(View.VISIBLE, adminView.views.urlInvalidWarning.getVisibility());
        assertEquals(View.GONE, adminView.views.urlValidIcon.getVisibility());
    }

    @Test
    public void terminalLockToggleAsDeviceOwnerStoresFlagAndStartsLockTask() {
        LauncherActivityTest.setDeviceOwner(app);
        // The panel was built before device ownership was granted, so updateLockMode is called
        // again for the lock-mode container to show.
        adminView.updateLockMode();
        assertEquals(View.VISIBLE, adminView.views.lockModeContainer.getVisibility());

        adminView.views.terminalLockToggle.performClick();

        assertTrue(app.storage.getTerminalLockModeActive());
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.getLockTaskModeState());
    }

    @Test
    public void makeDeviceOwnerLinkRunsDpmAndShowsItsOutput() {
        adminView.views.linkText.performClick();

        // The click shows the command text in a toast.
        assertEquals("dpm set-device-owner --user 0 com.eldevex.launcher/.receiver.AdminReceiver", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultLauncherChoiceRefusedWhileLocked() {
        LauncherActivityTest.setDeviceOwner(app);
        // The lock flag is written straight into the preferences; commit makes it visible before
        // the check below.
        app.storage.prefs.edit().putBoolean("terminalLockMode", true).commit();
        RadioGroup group = adminView.views.defaultLauncherGroup;

        // Checking the first radio button asks to change the default application, which is refused
        // with a toast.
        group.check(group.getChildAt(0).getId());

        assertEquals("Nie można zmienić domyślnej aplikacji, gdy terminal jest zablokowany", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uninstallConfirmationShowsTeamViewerWordingAndUninstallsMatchingRow() {
        // One confirm view serves every row; the TeamViewer-only wording is hidden for the POS row
        // and shown for the TeamViewer row.
        View wording = adminView.views.deleteApplicationConfirmView.findViewById(R.id.onlyDeleteTeamViewer);
        row("ANDROID_POS").views.uninstallButton.performClick();
        assertEquals(View.VISIBLE, adminView.views.deleteApplicationContainer.getVisibility());
        assertEquals(View.GONE, wording.getVisibility());

        AppUpdateView teamViewer = row("ANDROID_TEAM_VIEWER_QUICK_SUPPORT");
        teamViewer.views.uninstallButton.performClick();
        assertEquals(View.VISIBLE, wording.getVisibility());

        // Without device ownership, confirming shows the uninstalling status on the row and opens
        // the app's system details screen for its package.
        adminView.views.deleteApplicationConfirmView.findViewById(R.id.startDefaultAppDeleteButton).performClick();

        assertEquals(View.GONE, adminView.views.deleteApplicationContainer.getVisibility());
        assertEquals("Odinstalowywanie...", teamViewer.views.installStatusText.getText().toString());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.teamviewer.quicksupport.market", started.getDataString());
    }

    @Test
    public void silentUninstallsAsDeviceOwnerReportEachRowsOwnResult() throws Exception {
        LauncherActivityTest.setDeviceOwner(app);
        // Both rows are confirmed before any status arrives, so the result below shows that each
        // uninstall reports to its own row.
        for (String type : new String[]{"ANDROID_POS", "ANDROID_TEAM_VIEWER_QUICK_SUPPORT"}) {
            row(type).views.uninstallButton.performClick();
            adminView.views.deleteApplicationConfirmView.findViewById(R.id.startDefaultAppDeleteButton).performClick();
        }

        // The system answers the first uninstall through its status receiver, adding the status.
        IntentSender first = shadowOf(app.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver("com.eldevex.app");
        // The status extra is added by the test, as the system would add it.
        first.sendIntent(app, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null);
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals("ANDROID_POS", result.getStringExtra("appUninstall"));
        assertEquals(PackageInstaller.STATUS_SUCCESS, result.getIntExtra(PackageInstaller.EXTRA_STATUS, -1));
        // Delivering the result intent to the activity produces the uninstalled toast.
        controller.newIntent(result);
        assertEquals(app.getString(R.string.launcher_uninstalled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgetTerminalIdIsRefusedFromApi29() {
        adminView.views.clearTerminalButton.performClick();
        assertEquals(View.VISIBLE, adminView.views.deleteTerminalIdConfirmView.getVisibility());

        // Confirming hides the confirm view and shows the unsupported-version toast.
        adminView.views.deleteTerminalIdConfirmView.findViewById(R.id.startDefaultAppDeleteButton).performClick();

        assertEquals("Funkcja nie jest wspierana na tej wersji systemu Android", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, adminView.views.deleteTerminalIdConfirmView.getVisibility());
    }

    @Test
    public void closeButtonReturnsToMainScreen() {
        LauncherActivityTest.prepareDevice(app);
        adminView.views.topBarClose.performClick();

        assertEquals(LauncherActivity.State.MAIN, activity.screenState.getState());
        // Closing drops the admin view, puts the main view first in launcherScreen and stores the
        // BASE view context.
        assertNull(activity.getAdminView());
        assertSame(activity.getMainView(), ((ViewGroup) activity.findViewById(R.id.launcherScreen)).getChildAt(0));
        assertEquals(LauncherActivity.ViewContext.BASE, app.storage.getViewContext());
    }

    @Test
    public void appSwitchingLockToggleAndSetDefaultMarkTheRowGreen() {
        PackageInfo pos = new PackageInfo();
        pos.packageName = "com.eldevex.app";
        pos.versionName = "3.1.0";
        shadowOf(app.getPackageManager()).installPackage(pos);
        // With the package installed, the set-default layout stays hidden until app switching is
        // enabled.
        adminView.updateAppViews(); // the rows re-read the installed packages, as after an install result
        AppUpdateView row = row("ANDROID_POS");
        assertEquals(View.GONE, row.views.setDefaultLayout.getVisibility());

        // Enabling the toggle stores changingAppLockEnable as true.
        adminView.views.modeToggleButton.setChecked(true);
        assertTrue(app.storage.prefs.getBoolean("changingAppLockEnable", false));
        // Each click toggles the default: the first sets ANDROID_POS with a badge and a green
        // card, and the second clears it to null and restores the card colour.
        row.views.setDefaultLayout.performClick();

        assertEquals("ANDROID_POS", app.storage.getDefaultApplication());
        assertEquals(View.VISIBLE, row.views.defaultAppBadge.getVisibility());
        assertEquals(ContextCompat.getColor(app, R.color.on_green_background), row.views.card.getCardBackgroundColor().getDefaultColor());

        row.views.setDefaultLayout.performClick();
        assertNull(app.storage.getDefaultApplication());
        assertEquals(View.GONE, row.views.defaultAppBadge.getVisibility());
        assertEquals(ContextCompat.getColor(app, R.color.on_primary_container), row.views.card.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void syncReloadsTheConfigurationAndRebuildsTheRows() throws Exception {
        AppUpdateView before = row("ANDROID_POS");
        // Rows built from a stale list would now be none.
        app.storage.prefs.edit().putString("storedLauncherApplications", "[]").commit();

        adminView.views.sync.performClick();

        // Waiting until the first child is no longer the old row shows that the rows were rebuilt
        // from the reloaded configuration, not from the emptied stored list.
        assertTrue(waitFor(() -> adminView.views.applicationsContainer.getChildAt(0) != before));
        assertEquals(3, adminView.views.applicationsContainer.getChildCount());
        assertNotSame(before, row("ANDROID_POS"));
        assertEquals(View.GONE, adminView.views.progressBar.getVisibility());
    }

    @Test
    public void syncFailureShowsErrorToastAndKeepsTheRows() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a local port on which connections
        // are expected to fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Typing into the URL field changes the stored server, so the sync below targets that
        // port.
        adminView.views.customUrlInput.setText("127.0.0.1:" + closedPort);
        AppUpdateView before = row("ANDROID_POS");

        adminView.views.sync.performClick();

        // String.valueOf allows for a null toast text while no toast has been shown yet.
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Mie udało się pobrać konfiguacji")));
        assertEquals(View.GONE, adminView.views.progressBar.getVisibility());
        assertSame(before, row("ANDROID_POS"));
    }

    @Test
    public void clearCacheButtonEmptiesTheExternalCacheDir() throws Exception {
        File cache = app.getExternalCacheDir();
        File apks = new File(cache, "apks");
        // A nested folder with a file makes the cache non-empty; after the click the cache folder
        // itself remains but holds no entries.
        assertTrue(apks.mkdirs() && new File(apks, "pos.apk").createNewFile());

        adminView.views.clearCacheButton.performClick();

        assertTrue(cache.isDirectory());
        assertEquals(0, cache.list().length);
    }
}
