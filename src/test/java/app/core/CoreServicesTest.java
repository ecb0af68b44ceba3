/*
 * Runs the application's list loader and lock-task launcher under Robolectric against a server
 * address that refuses connections. setUp binds a socket to a free port, closes it, and points the
 * custom-server setting at that port, so every refresh fails when it tries to connect. The list
 * tests check what the stored list holds after a failed refresh. The launch tests first seed that
 * list and a fake installed package through installPos, then call launchApp and read the started
 * intent and the preferences it leaves behind.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import api.model.AppEntry;
import api.model.RemoteServerType;

import com.eldevex.launcher.EldeVexLauncherApplication;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {
    /**
     * A single stored catalogue entry, in the JSON form the loader reads back from preferences;
     * its package id and ANDROID_POS type are what installPos and the launch tests match on.
     */
    private static final String POS_ENTRY = "[{\"id\":1,\"category_id\":1,\"package_id\":\"com.eldevex.app\","
            + "\"type\":\"ANDROID_POS\",\"name\":\"TillPoint\",\"position\":1,\"supported_versions\":[\"PROD\"],"
            + "\"custom_features\":[]}]";

    private EldeVexLauncherApplication app;

    @Before
    public void setUp() throws Exception {
        app = (EldeVexLauncherApplication) RuntimeEnvironment.getApplication();
        int closedPort;
        // Port 0 lets the system pick a free port, and closing the socket at the end of the block
        // leaves nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        app.storage.setRemoteServerType(RemoteServerType.CUSTOM);
        app.storage.setRemoteServer("http://127.0.0.1:" + closedPort);
    }

    @Test
    public void failingServerWithNothingStoredStoresBuiltInCatalogue() {
        // No list is stored yet, so the failed refresh falls back to the built-in catalogue of 15
        // entries instead of throwing.
        app.applicationListLoader.refreshApplications();

        List<AppEntry> stored = app.applicationListLoader.getCachedApplications();
        assertEquals(15, stored.size());
        assertEquals("com.eldevex.app", stored.get(0).getPackageId());
        assertEquals("ANDROID_LAUNCHER", stored.get(14).getType());
    }

    @Test
    public void failingServerWithStoredListRethrowsAndKeepsList() {
        app.storage.prefs.edit().putString("storedLauncherApplications", POS_ENTRY).commit();

        // With a list already stored, the same failure propagates instead, and the stored single
        // entry stays untouched.
        assertThrows(Exception.class, () -> app.applicationListLoader.refreshApplications());

        List<AppEntry> stored = app.applicationListLoader.getCachedApplications();
        assertEquals(1, stored.size());
        assertEquals("ANDROID_POS", stored.get(0).getType());
    }

    @Test
    public void launchAppStartsDefaultAppWithLockExtras() {
        installPos(300);
        // Turning on the app-switching lock with a password makes launchApp add the
        // closing-validation flag and that password as extras.
        app.storage.prefs.edit().putBoolean("changingAppLockEnable", true).putString("user_pass", "4321").commit();
        app.storage.setDefaultApplication("ANDROID_POS");

        assertTrue(app.lockTaskManager.launchApp("ANDROID_POS"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.eldevex.app", started.getComponent().getPackageName());
        assertTrue(started.getBooleanExtra("validateClosingApplication", false));
        assertEquals("4321", started.getStringExtra("adminUserPassword"));
        assertEquals("BASE", app.storage.prefs.getString("viewContext", null));
        assertTrue(app.storage.prefs.getBoolean("defaultAppRunning", false));
    }

    @Test
    public void appSwitchingLockWithAnotherDefaultAppDoesNotStartIt() {
        installPos(300);
        app.storage.prefs.edit().putBoolean("changingAppLockEnable", true).commit();
        // The default application is a different type, so with the lock on, launching POS starts
        // nothing and leaves defaultAppRunning unset.
        app.storage.setDefaultApplication("ANDROID_KDS");

        app.lockTaskManager.launchApp("ANDROID_POS");

        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(app.storage.prefs.getBoolean("defaultAppRunning", false));
    }

    /**
     * Registers the POS package with the given versionCode, plus a MAIN/LAUNCHER activity so a
     * launch intent can be resolved for it; it also stores POS_ENTRY so the loader knows the type.
     */
    private void installPos(int versionCode) {
        app.storage.prefs.edit().putString("storedLauncherApplications", POS_ENTRY).commit();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.eldevex.app";
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.eldevex.app", "com.eldevex.app.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
