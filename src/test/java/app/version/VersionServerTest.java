/*
 * Drives the version repository against the stub server built from stubs/, reached on a free local
 * port through the custom-server setting. Each assertion on stub.log checks the exact request
 * sequence, as method, path and status, which shows when a token is fetched, refused or reused.
 * The tests cover the mapping of the catalogue response and the replacement of a stale stored
 * token after a 401. They also cover choosing the newest version of a type that is above the
 * installed one.
 */
package app.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import api.model.AppEntry;
import api.model.RemoteServerType;
import api.model.ApplicationTag;
import api.model.CatalogResponse;
import api.model.Feature;
import api.model.SortableEntry;

import com.eldevex.launcher.EldeVexLauncherApplication;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.VersionServer;

/**
 * The version client (VersionRepository, VersionProvider, bearer interceptor, token authenticator)
 * against the stub server in stubs/, reached through the app's custom-server setting on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionServerTest {

    private VersionServer stub;
    private EldeVexLauncherApplication app;

    @Before
    public void startStub() throws Exception {
        stub = new VersionServer(new File("stubs"));
        // Port 0 lets the stub take any free port; url() then gives the address the repository is
        // pointed at.
        stub.start(0);
        app = (EldeVexLauncherApplication) RuntimeEnvironment.getApplication();
        app.storage.setRemoteServerType(RemoteServerType.CUSTOM);
        app.storage.setRemoteServer(stub.url());
    }

    @After
    public void stopStub() {
        // Every test starts its own stub, so stopping it here keeps servers from piling up across
        // tests.
        stub.stop();
    }

    /**
     * Returns the first entry whose package id and type both match, and fails with that pair in
     * the message when there is none.
     */
    private static AppEntry byPackageAndType(List<AppEntry> apps, String packageId, String type) {
        for (AppEntry entry : apps) {
            if (packageId.equals(entry.getPackageId()) && type.equals(entry.getType())) {
                return entry;
            }
        }
        throw new AssertionError("no " + packageId + "/" + type);
    }

    @Test
    public void loadApplicationsMapsTheServerList() {
        CatalogResponse catalog = app.repository.loadApplications();

        // With no stored token, the repository first posts to the token endpoint and then fetches
        // the catalogue once.
        assertEquals(Arrays.asList("POST /oauth/token 200", "GET /api/golauncher/v2 200"), stub.log);
        assertEquals(4, catalog.getApplications().size());
        AppEntry pos = byPackageAndType(catalog.getApplications(), "com.eldevex.app", "ANDROID_POS");
        assertEquals("TillPoint", pos.getName());
        assertEquals(101, pos.getPosition());
        // The icon comes back as an absolute URL on the stub's own address.
        assertEquals(stub.url() + "/files/tillpoint.png", pos.getIcon().getUrl());
        assertEquals(Arrays.asList(ApplicationTag.PROD, ApplicationTag.TEST, ApplicationTag.DRAFT), pos.getSupportedVersions());
        assertEquals("SHOW_ON_MAIN_APP_LIST_IF_INSTALLED", pos.getFeatures().get(0).getType());

        AppEntry teamViewer = byPackageAndType(catalog.getApplications(), "com.teamviewer.quicksupport.market",
                "ANDROID_TEAM_VIEWER_QUICK_SUPPORT");
        assertEquals(203, teamViewer.getPosition());
        // An entry without an icon maps to null.
        assertNull(teamViewer.getIcon());
        Feature button = teamViewer.getFeatures().get(0);
        assertEquals("OPEN_URL_BUTTON", button.getType());
        assertEquals("Dodaj terminal do konta TV TillPoint", button.getTitle());
        assertEquals("https://get.tillpoint.example/android", button.getParameter());
    }

    @Test
    public void staleTokenIsRefusedThenReplacedThroughTheAuthenticator() {
        // A token the stub does not accept makes the first catalogue request fail with 401.
        app.storage.prefs.edit().putString("versionToken", "stale-token").commit();

        CatalogResponse catalog = app.repository.loadApplications();

        assertNotNull(catalog);
        // The 401 leads to one token request and one retry of the catalogue call, and the new
        // token replaces the stale one in preferences.
        assertEquals(Arrays.asList("GET /api/golauncher/v2 401", "POST /oauth/token 200", "GET /api/golauncher/v2 200"),
                stub.log);
        String stored = app.storage.prefs.getString("versionToken", null);
        assertNotNull(stored);
        assertNotEquals("stale-token", stored);

        // The replaced token is reused: no new token request.
        app.repository.loadApplications();
        // A fourth log line, another catalogue request, and no token request before it: the stored
        // token was reused.
        assertEquals(4, stub.log.size());
        assertEquals("GET /api/golauncher/v2 200", stub.log.get(3));
    }

    @Test
    public void findLatestVersionReturnsNewestOfTypeAboveInstalled() {
        // With version 310 installed, the result is 320, the highest PROD sort order above it,
        // with its download URL on the stub.
        SortableEntry latest = app.repository.findLatestVersion("310", "ANDROID_POS", "PROD");

        assertNotNull(latest);
        assertEquals(Integer.valueOf(320), latest.sortOrder);
        assertEquals("3.2.0", latest.title);
        assertEquals(ApplicationTag.PROD, latest.versionType);
        assertEquals("com.eldevex.app", latest.packageId);
        assertEquals(stub.url() + "/files/tillpoint-320.apk", latest.url);
        assertTrue(stub.log.contains("GET /api/app_versions 200"));
    }

    @Test
    public void findLatestVersionIsNullWhenNoneIsNewer() {
        // With 320 installed, nothing newer of that type exists, so the result is null.
        assertNull(app.repository.findLatestVersion("320", "ANDROID_POS", "PROD"));
    }

    @Test
    public void notInstalledGetsTheNewestOfTheChosenType() {
        // A null installed version puts no floor on the search, so the newest DRAFT entry, sort
        // order 340, is returned.
        SortableEntry latest = app.repository.findLatestVersion(null, "ANDROID_POS", "DRAFT");

        assertEquals(Integer.valueOf(340), latest.sortOrder);
        assertEquals(ApplicationTag.DRAFT, latest.versionType);
    }
}
