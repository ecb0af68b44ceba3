/*
 * Drives LauncherActivity through its screens under Robolectric against a stub version server.
 * setUp starts the stub on a free port, points the custom-server setting at the stub's URL, and
 * seeds the device state; tearDown stops the stub. Each test builds the activity with
 * Robolectric.buildActivity(...).setup(), clicks views as a user would, and waits on background
 * work with waitFor, which keeps draining the main looper. Requests are checked against the stub's
 * log, and started activities and toasts through Robolectric's shadows. The public static helpers
 * are also called from the start command test, which reuses prepareDevice and waitFor.
 */
package com.eldevex.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import api.model.RemoteServerType;

import com.eldevex.launcher.EldeVexLauncherApplication;
import com.eldevex.launcher.R;
import com.eldevex.launcher.receiver.AdminReceiver;
import com.eldevex.launcher.ui.admin.AdminView;
import com.eldevex.launcher.ui.admin.AppUpdateView;
import com.eldevex.launcher.ui.dialog.CodeInputView;
import com.eldevex.launcher.ui.main.EldeVexApplicationPickView;

import databinding.ViewMainContentBinding;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.squareup.picasso.PicassoProvider;

import stubs.VersionServer;

import util.DateFormats;

/** LauncherActivity with its screens, against the stub version server (custom-server setting). */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * A fresh server is used for each test, so its log holds only the requests made by the current
     * test.
     */
    private VersionServer stub;
    private EldeVexLauncherApplication app;

    @Before
    public void setUp() throws Exception {
        stub = new VersionServer(new File("stubs"));
        stub.start(0);
        // The remote-server settings are stored before any test builds the activity, so the
        // activity reads the stub's URL from the start. The stub must already be started before
        // url() is read.
        app = (EldeVexLauncherApplication) RuntimeEnvironment.getApplication();
        app.storage.setRemoteServerType(RemoteServerType.CUSTOM);
        app.storage.setRemoteServer(stub.url());
        prepareDevice(app);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** What a device always has and Robolectric lacks: the battery broadcast and the rotation setting. */
    public static void prepareDevice(EldeVexLauncherApplication app) {
        // A sticky broadcast stays registered, so any later registration for battery changes
        // receives level 80 of scale 100 straight away.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The rotation setting is seeded here because it is one of the device values Robolectric
        // leaves unset.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
    }

    /** What the admin panel needs that Robolectric lacks: Picasso's provider and an icon for the launcher chooser. */
    public static void prepareAdminPanel(EldeVexLauncherApplication app) {
        // Android creates the manifest's providers at process start; Robolectric only on demand.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Robolectric's getApplicationIcon(String) knows only icons set explicitly (the launcher chooser reads ours).
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
    }

    public static void setDeviceOwner(EldeVexLauncherApplication app) {
        // Registering AdminReceiver as device owner makes the app take its device-owner paths,
        // such as the installer-session install used in
        // failedMigrationInstallAsDeviceOwnerShowsAToast.
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(android.content.Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setDeviceOwner(new ComponentName(app, AdminReceiver.class));
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 30 s and idles the main looper on each turn, so callbacks
        // posted from background threads can run. A condition that is already true returns at once
        // without idling. Once the deadline passes, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void installPos() {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.eldevex.app";
        // The main activity below is given a MAIN/LAUNCHER intent filter, so the package manager
        // can resolve a launch intent for this package.
        info.setLongVersionCode(320); // the app-switching lock needs 283 or newer
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        packages.installPackage(info);
        ComponentName main = new ComponentName("com.eldevex.app", "com.eldevex.app.MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    private static List<String> tileNames(LauncherActivity activity) {
        ViewGroup container = activity.getMainView().getBinding().applicationsContainer;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every child of the container is cast to a tile, and only visible tiles are named, in
            // child order.
            EldeVexApplicationPickView tile = (EldeVexApplicationPickView) container.getChildAt(i);
            if (tile.getVisibility() == View.VISIBLE) {
                names.add(tile.getBinding().pickNameText.getText().toString());
            }
        }
        return names;
    }

    public static void typeCode(View root, String code, int confirmId) {
        // Each character is clicked through the key tagged with it. For "2468" that makes four key
        // clicks, and then the confirm view with confirmId is clicked. A character with no tagged
        // key makes findViewWithTag return null, so the click throws.
        for (char digit : code.toCharArray()) {
            root.findViewWithTag(String.valueOf(digit)).performClick();
        }
        root.findViewById(confirmId).performClick();
    }

    @Test
    public void firstStartShowsConfigurationScreenWhoseButtonLoadsTheMainScreen() throws Exception {
        installPos();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With no stored configuration, the activity opens on the first-configuration screen.
        assertEquals(LauncherActivity.State.INIT_APP_CONFIG, activity.screenState.getState());

        activity.findViewById(R.id.initConfigButton).performClick();
        // The progress view is already visible right after the click, before the stub has
        // answered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.initConfigProgress).getVisibility());
        waitFor(() -> activity.screenState.getState() == LauncherActivity.State.MAIN);

        // Log entries have the form "METHOD path status".
        assertTrue(stub.log.contains("GET /api/golauncher/v2 200"));
        // TeamViewer is listed even when not installed; the launcher entries carry no main-list feature.
        assertEquals(List.of("TillPoint", "TeamViewer QuickSupport"), tileNames(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.launcherAdminButton).getVisibility());
    }

    @Test
    public void tileTapStartsTheApplicationsLaunchIntent() throws Exception {
        installPos();
        // The application list is loaded before the activity is built, so the main view creates
        // its tiles with the installed package as child 0.
        app.applicationListLoader.refreshApplications();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        ViewGroup container = activity.getMainView().getBinding().applicationsContainer;
        ((EldeVexApplicationPickView) container.getChildAt(0)).getBinding().pickImageButton.performClick();

        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.eldevex.app", launched.getComponent().getPackageName());
        assertEquals(Boolean.FALSE, launched.getExtras().get("validateClosingApplication"));

        // With the app-switching lock on and no default application (say it was uninstalled), the tap still starts it.
        app.storage.prefs.edit().putBoolean("changingAppLockEnable", true).commit();
        ((EldeVexApplicationPickView) container.getChildAt(0)).getBinding().pickImageButton.performClick();
        launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.eldevex.app", launched.getComponent().getPackageName());
        assertEquals(Boolean.TRUE, launched.getExtras().get("validateClosingApplication"));
    }

    @Test
    public void adminCodeOpensTheAdminPanelAndAWrongOneDoesNot() throws Exception {
        prepareAdminPanel(app);
        app.applicationListLoader.refreshApplications();
        app.storage.setUserPassword("2468");
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        activity.findViewById(R.id.launcherAdminButton).performClick();
        ViewGroup screen = activity.findViewById(R.id.launcherScreen);
        // The admin button puts the code keypad as the only child of launcherScreen.
        CodeInputView keypad = (CodeInputView) screen.getChildAt(0);

        typeCode(keypad, "1357", R.id.adminCodeConfirm);
        // A wrong code keeps the code screen open and shows codeError.
        assertEquals(LauncherActivity.State.ADMIN_CODE, activity.screenState.getState());
        assertEquals(View.VISIBLE, keypad.codeError.getVisibility());

        keypad.findViewWithTag("9").performClick();
        // The delete key removes the stray 9; otherwise the next entry would be "92468" and be
        // rejected.
        keypad.findViewById(R.id.adminCodeDelete).performClick();
        typeCode(keypad, "2468", R.id.adminCodeConfirm);
        // A correct code replaces the keypad with the admin panel and stores ADMIN as the view
        // context.
        assertTrue(screen.getChildAt(0) instanceof AdminView);
        assertEquals(LauncherActivity.ViewContext.ADMIN, app.storage.getViewContext());
    }

    @Test
    public void wrongDefaultAppCodesStoreTheTimeAndLockTheKeypad() throws Exception {
        app.applicationListLoader.refreshApplications();
        app.storage.setUserPassword("2468");
        app.storage.prefs.edit().putBoolean("changingAppLockEnable", true).commit();
        app.storage.setDefaultApplication("ANDROID_POS");
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With the lock on and a default application set, the activity starts on the default-app
        // code screen.
        assertEquals(LauncherActivity.State.DEFAULT_APP_CODE, activity.screenState.getState());
        View pinView = activity.getPinView();

        typeCode(pinView, "1111", R.id.confirmButton);
        typeCode(pinView, "2222", R.id.confirmButton);
        // Two wrong codes leave the timestamp unset (-1 is the default read back); only the third
        // one stores it.
        assertEquals(-1L, app.storage.prefs.getLong("lastWrongPinInputTimestamp", -1));
        typeCode(pinView, "3333", R.id.confirmButton);

        assertNotEquals(-1L, app.storage.prefs.getLong("lastWrongPinInputTimestamp", -1));
        TextView lockMessage = pinView.findViewById(R.id.lockMessage);
        assertEquals(View.VISIBLE, lockMessage.getVisibility());
        assertTrue(lockMessage.getText().toString().startsWith("Przekroczono maksymalną liczbę prób"));
        // The keypad is hidden with INVISIBLE, not GONE, while the lock message is shown, and the
        // screen stays on DEFAULT_APP_CODE.
        assertEquals(View.INVISIBLE, pinView.findViewById(R.id.keypad).getVisibility());
        assertEquals(LauncherActivity.State.DEFAULT_APP_CODE, activity.screenState.getState());
    }

    @Test
    public void migrationScreenDownloadsFromTheStubAndHandsTheFileToTheInstaller() throws Exception {
        app.applicationListLoader.refreshApplications();
        // The storage permission is granted so the download can be written to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TextView migrationButton = activity.findViewById(R.id.launcherMigrationButton);
        assertEquals("Migracja do Launcher V2", migrationButton.getText().toString());

        migrationButton.performClick();
        assertEquals(LauncherActivity.State.MIGRATION, activity.screenState.getState());
        // After the download, the state returns to MAIN.
        waitFor(() -> activity.screenState.getState() == LauncherActivity.State.MAIN);

        assertTrue(stub.log.contains("GET /files/launcher-v2-300.apk 200"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent carries the APK's MIME type. Its URI's last path segment names the
        // file in the external cache, and that file must match the stub's source file byte for
        // byte.
        File apk = new File(app.getExternalCacheDir(), install.getData().getLastPathSegment());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/data/files/launcher-v2-300.apk").toPath()),
                Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void failedMigrationInstallAsDeviceOwnerShowsAToast() throws Exception {
        setDeviceOwner(app);
        app.applicationListLoader.refreshApplications();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        activity.findViewById(R.id.launcherMigrationButton).performClick();

        // Robolectric's session commit answers without EXTRA_STATUS, which the receiver reads as a failure.
        waitFor(() -> app.getString(R.string.launcher_install_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed install, the screen goes back to MAIN.
        assertEquals(LauncherActivity.State.MAIN, activity.screenState.getState());
    }

    @Test
    public void uncaughtExceptionRelaunchesTheActivityWithTheCrashExtra() {
        SecurityManager previous = System.getSecurityManager();
        // Every permission check passes so the test can keep running, but checkExit throws, so a
        // System.exit inside the crash handler surfaces as a SecurityException carrying the exit
        // status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The default handler is called directly on the test thread; if it returns instead of
            // exiting, the test fails.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the crash handler returned");
        } catch (SecurityException e) {
            assertEquals("exit 2", e.getMessage());
        } finally {
            // The previous security manager is restored, so later code can exit normally.
            System.setSecurityManager(previous);
        }

        // The relaunch intent is started before the exit. Building the activity from that intent,
        // with its crash extra, shows the restarted-after-crash toast.
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertNotNull(relaunch);
        assertEquals(LauncherActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.getBooleanExtra("crash", false));
        Robolectric.buildActivity(LauncherActivity.class, relaunch).setup();
        assertEquals(app.getString(R.string.launcher_restarted_after_crash), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusBarShowsDateBatteryWifiBluetoothAndFollowsTheReceivers() {
        // Level 45 of scale 60 must be shown as 45 × 100 / 60 = 75, so the text is "75%".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 60).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        // With Wi-Fi and Bluetooth both off, both indicators use the warning colour, and the Wi-Fi
        // text falls back to "Wi-Fi".
        wifi.setWifiEnabled(false);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(false);
        app.applicationListLoader.refreshApplications();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ViewMainContentBinding bar = activity.getMainView().getBinding().content;
        int primary = app.getColor(R.color.widget_button_primary_text_color);
        int warning = app.getColor(R.color.widget_button_warning_text_color);

        assertEquals(DateFormats.DATE.getFormatter().format(new java.util.Date()), bar.dateText.getText().toString());
        assertTrue(bar.timeText.getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals("75%", bar.batteryText.getText().toString());
        assertEquals(View.VISIBLE, bar.batteryIcon.getVisibility());
        assertEquals("Wi-Fi", bar.wifiText.getText().toString());
        assertEquals(warning, bar.wifiText.getCurrentTextColor());
        assertEquals(warning, bar.bluetoothButton.getCurrentTextColor());

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Kasa-1");
        shadowOf(info).setNetworkId(3);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
        // The main looper is idled after each broadcast, so the activity's receivers run before
        // the assertions.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"Kasa-1\"", bar.wifiText.getText().toString());
        assertEquals(primary, bar.wifiText.getCurrentTextColor());

        // A click on the Bluetooth button enables the adapter. Disabling it through the shadow and
        // broadcasting a state change turns the button back to the warning colour.
        bar.bluetoothButton.performClick();
        assertTrue(bluetooth.isEnabled());
        assertEquals(primary, bar.bluetoothButton.getCurrentTextColor());
        shadowOf(bluetooth).setEnabled(false);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(warning, bar.bluetoothButton.getCurrentTextColor());
    }

    @Test
    public void newerLauncherVersionPulsesTheIconAndAFailedCheckShowsAToast() throws Exception {
        app.applicationListLoader.refreshApplications();
        // Robolectric reports version code 1 for the app, so the version list the stub returns
        // counts as newer.
        assertEquals(1L, app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode());
        View icon = Robolectric.buildActivity(LauncherActivity.class).setup().get().getMainView().getBinding().content.loadingIcon;
        // The pulse starts only after the version check answers, so the test waits for the
        // animation.
        waitFor(() -> icon.getAnimation() != null);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(icon.getAnimation() instanceof AlphaAnimation);
        assertTrue(stub.log.contains("GET /api/app_versions 200"));

        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // With the stub stopped, a second activity's check fails, which shows a toast and hides
        // the icon.
        stub.stop();
        View failed = Robolectric.buildActivity(LauncherActivity.class).setup().get().getMainView().getBinding().content.loadingIcon;
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.GONE, failed.getVisibility());
    }

    @Test
    public void rightDefaultAppCodeReturnsToMainAndTheCountdownLaunchesTheDefaultApp() {
        installPos();
        app.applicationListLoader.refreshApplications();
        app.storage.setUserPassword("2468");
        app.storage.prefs.edit().putBoolean("changingAppLockEnable", true).commit();
        app.storage.setDefaultApplication("ANDROID_POS");
        // The controller is kept so the test can pause and resume the same activity later.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        typeCode(activity.getPinView(), "2468", R.id.confirmButton);
        assertEquals(LauncherActivity.State.MAIN, activity.screenState.getState());
        // The right code returns to the main screen without starting any application.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        controller.pause().resume();
        assertEquals(LauncherActivity.State.DEFAULT_APP_CODE, activity.screenState.getState());
        TextView countdown = activity.getPinView().findViewById(R.id.countdownText);
        // Resuming brings back the code screen with a countdown of 8 seconds.
        assertEquals("8s.", countdown.getText().toString());
        assertTrue(countdown.isShown());
        // Moving lockTimestamp back by 8000 ms makes the countdown expire. The 100 ms idle runs
        // its next tick, which returns to MAIN and starts the default application; installPos
        // provides that application's launch intent.
        activity.getPinView().lockTimestamp -= 8000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LauncherActivity.State.MAIN, activity.screenState.getState());
        assertEquals("com.eldevex.app", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void grantedStoragePermissionResumesTerminalIdRemovalAndARowInstall() throws Exception {
        prepareAdminPanel(app);
        app.applicationListLoader.refreshApplications();
        app.storage.setViewContext(LauncherActivity.ViewContext.ADMIN);
        app.storage.setUserPassword("2468");
        // Creates the stored terminal-ID file at the path the removal expects, under external
        // storage.
        File terminalId = new File(Environment.getExternalStorageDirectory(), "EldeVex Data/EldeVex_TerminalInfoData");
        terminalId.getParentFile().mkdirs();
        assertTrue(terminalId.createNewFile());
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Because the stored view context is ADMIN, the activity opens on the admin code keypad
        // inside launcherScreen.
        typeCode(activity.findViewById(R.id.launcherScreen), "2468", R.id.adminCodeConfirm);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] granted = {PackageManager.PERMISSION_GRANTED};

        // Request code 1 resumes the terminal-ID removal: the file is deleted and a confirmation
        // toast is shown.
        activity.onRequestPermissionsResult(1, storage, granted);
        assertTrue(!terminalId.exists());
        assertEquals("Zapamiętany terminal ID został usunięty", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.addExternalDir("emulated"); // Robolectric has none; isExternalStorageManager reads the first
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ViewGroup rows = activity.getAdminView().views.applicationsContainer;
        View install = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            AppUpdateView row = (AppUpdateView) rows.getChildAt(i);
            // The loop keeps the install button of the last row whose type is ANDROID_POS. If no
            // row matches, install stays null and waitFor throws NullPointerException.
            install = row.getAppType().equals("ANDROID_POS") ? row.views.installButton : install;
        }
        View posInstall = install;
        // The test waits until the row shows its install button, that is, until the row's version
        // data has loaded.
        waitFor(() -> posInstall.getVisibility() == View.VISIBLE);
        // A row install uses the request code abs(hashCode of the app type) + 100. Granting it
        // resumes the download, which appears in the stub's log.
        activity.onRequestPermissionsResult(Math.abs("ANDROID_POS".hashCode()) + 100, storage, granted);
        waitFor(() -> stub.log.toString().contains("GET /files/tillpoint-320.apk 200"));
    }
}
