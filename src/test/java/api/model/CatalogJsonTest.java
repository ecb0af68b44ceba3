/*
 * Checks that the application's own Gson instance maps a catalogue JSON string onto
 * CatalogResponse, including renamed keys, the nested icon object, version tag lists and feature
 * entries. It runs under Robolectric so that the real application object, and the Gson it
 * configures, is available.
 */
package api.model;

import static org.junit.Assert.assertEquals;

import com.eldevex.launcher.EldeVexLauncherApplication;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The built-in catalogue's JSON form (an excerpt of ApplicationListLoader's fallback) read into
 * CatalogResponse by the app's Gson (AppPreferences.json).
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogJsonTest {
    /**
     * Holds one category and two applications. The first has an icon URL, four supported versions
     * and a feature without a parameter. The second has a null icon, one version, and a feature
     * with a title and a parameter.
     */
    private static final String CATALOGUE = "{\"categories\": [{\"id\": 2, \"name\": \"Zdalny dostęp\","
            + " \"description\": \"\", \"position\": 1}],"
            + " \"applications\": [{\"id\": 1, \"category_id\": 1, \"package_id\": \"com.eldevex.app\","
            + " \"type\": \"ANDROID_POS\", \"name\": \"TillPoint\", \"description\": \"\", \"position\": 1,"
            + " \"icon\": {\"url\": \"https://files.tillpoint.example/icons/tillpoint.png\"},"
            + " \"supported_versions\": [\"PROD\", \"TEST\", \"DRAFT\", \"GOOGLE_PLAY\"],"
            + " \"custom_features\": [{\"type\": \"SHOW_ON_MAIN_APP_LIST_IF_INSTALLED\"}]},"
            + " {\"id\": 9, \"category_id\": 2, \"package_id\": \"com.teamviewer.quicksupport.market\","
            + " \"type\": \"ANDROID_TEAM_VIEWER_QUICK_SUPPORT\", \"name\": \"TeamViewer QuickSupport\","
            + " \"description\": \"\", \"position\": 9, \"icon\": null, \"supported_versions\": [\"PROD\"],"
            + " \"custom_features\": [{\"type\": \"OPEN_URL_BUTTON\", \"title\": \"Dodaj terminal\","
            + " \"parameter\": \"get.tillpoint.example/android\"}]}]}";

    @Test
    public void catalogueJsonKeepsPackagesTypesFeaturesAndVersions() {
        EldeVexLauncherApplication app = (EldeVexLauncherApplication) RuntimeEnvironment.getApplication();
        // Uses app.storage.json rather than a fresh Gson, so any adapters or naming rules the
        // application registers are part of what is tested.
        CatalogResponse response = app.storage.json.fromJson(CATALOGUE, CatalogResponse.class);

        assertEquals(Long.valueOf(2), response.getCategories().get(0).getId());
        AppEntry pos = response.getApplications().get(0);
        assertEquals("com.eldevex.app", pos.getPackageId());
        assertEquals("ANDROID_POS", pos.getType());
        assertEquals(Long.valueOf(1), pos.getCategoryId());
        assertEquals("https://files.tillpoint.example/icons/tillpoint.png", pos.getIcon().getUrl());
        // The four version strings must become ApplicationTag constants in the same order.
        assertEquals(Arrays.asList(ApplicationTag.PROD, ApplicationTag.TEST, ApplicationTag.DRAFT,
                ApplicationTag.GOOGLE_PLAY), pos.getSupportedVersions());
        // The feature type stays a string in the model; valueOf converts it and would throw
        // IllegalArgumentException for an unknown name.
        assertEquals(FeatureType.SHOW_ON_MAIN_APP_LIST_IF_INSTALLED,
                FeatureType.valueOf(pos.getFeatures().get(0).getType()));

        Feature button = response.getApplications().get(1).getFeatures().get(0);
        assertEquals(FeatureType.OPEN_URL_BUTTON, FeatureType.valueOf(button.getType()));
        assertEquals("get.tillpoint.example/android", button.getParameter());
    }
}
