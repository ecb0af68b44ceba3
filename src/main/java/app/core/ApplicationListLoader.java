/*
 * Bridges three unrelated jobs through two untyped fields, and which constructor built an instance
 * decides which methods can run, since each method casts the fields to the types it needs. One job
 * decodes an HTTP response body into an object with a Gson adapter. Another refreshes the
 * launcher's application list from a version repository and caches it as JSON in shared
 * preferences, falling back to a catalog embedded in the source. The last resolves a Kotlin
 * reflection class descriptor for a Java class through its outer classes or its package. A method
 * called on an instance built for another job fails with a ClassCastException.
 */
package app.core;

import kotlin.reflect.jvm.internal.impl.load.java.structure.LightClassOriginKind;

import kotlin.collections.CollectionsKt;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;

import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope;

import android.content.SharedPreferences;

import api.model.AppEntry;
import api.model.CatalogResponse;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor;
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation;
import kotlin.reflect.jvm.internal.impl.name.FqName;

import app.version.VersionRepository;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass;

import okhttp3.ResponseBody;

import kotlin.reflect.jvm.internal.impl.load.java.components.JavaResolverCache;

import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaPackageFragmentProvider;
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaPackageFragment;
import kotlin.reflect.jvm.internal.impl.load.java.lazy.descriptors.LazyJavaPackageScope;

/**
 * Implements Retrofit's converter contract, but only instances built from a Gson and a TypeAdapter
 * can serve as converters.
 */
public final class ApplicationListLoader implements retrofit2.Converter {
    /**
     * Holds preferences, a Gson, an arbitrary value or a package fragment provider, depending on
     * the constructor used.
     */
    public final Object preferenceRepository;
    /**
     * Holds a version repository, a type adapter, the constructing thread or the resolver cache,
     * matching the constructor that filled the field above.
     */
    public final Object versionProvider;


    /**
     * Builds the instance used by getCachedApplications and refreshApplications; both arguments
     * are rejected if null.
     */
    public ApplicationListLoader(AppPreferences preferenceRepository, VersionRepository versionProvider) {
        Intrinsics.checkNotNullParameter(preferenceRepository, "preferenceRepository");
        Intrinsics.checkNotNullParameter(versionProvider, "versionProvider");
        this.preferenceRepository = preferenceRepository;
        this.versionProvider = versionProvider;
    }

    /**
     * Builds the instance used by convert; neither argument is null-checked.
     */
    public ApplicationListLoader(Gson gson, TypeAdapter adapter) {
        preferenceRepository = gson;
        versionProvider = adapter;
    }

    /**
     * Records the thread that created the instance alongside the given value.
     */
    public ApplicationListLoader(Object value) {
        preferenceRepository = value;
        versionProvider = Thread.currentThread();
    }

    /**
     * Builds the instance used by findClassDescriptor, pairing the provider with the shared empty
     * resolver cache.
     */
    public ApplicationListLoader(LazyJavaPackageFragmentProvider packageProvider) {
        JavaResolverCache defaultInstance = JavaResolverCache.EMPTY;
        preferenceRepository = packageProvider;
        versionProvider = defaultInstance;
    }

    // Reads the whole response body as a single JSON document
    @Override
    public final Object convert(Object value) throws IOException {
        // Both casts fail here unless the Gson and TypeAdapter constructor was used.
        ResponseBody body = (ResponseBody) value;
        Gson gson = (Gson) preferenceRepository;
        // Creating the reader through the Gson instance makes it follow that instance's parsing
        // settings rather than a plain reader's defaults.
        JsonReader jsonReader = gson.newJsonReader(body.charStream());
        Object result;
        try {
            // The adapter reads exactly one top-level JSON value and leaves the reader positioned
            // after it.
            result = ((TypeAdapter) versionProvider).read(jsonReader);
            // Rejects trailing content, so a body like {}{} fails after the first object because
            // peek returns BEGIN_OBJECT instead of END_DOCUMENT.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
        } finally {
            // Closes the body whether reading succeeded or threw, which releases the underlying
            // connection.
            body.close();
        }
        return result;
    }

    public final List<AppEntry> getCachedApplications() {
        // Returns whatever the preferences hold, which can be null before the first successful
        // refresh; refreshApplications checks for that case.
        return ((AppPreferences) preferenceRepository).getStoredLauncherApplications();
    }

    public final void refreshApplications() {
        CatalogResponse response;
        try {
            // Any exception from the repository is caught below, so network and parsing failures
            // both lead to the fallback decision.
            response = ((VersionRepository) versionProvider).loadApplications();
            AppPreferences repository = (AppPreferences) preferenceRepository;
            // The load timestamp, in epoch milliseconds, is recorded only after a successful
            // repository call; the fallback path leaves it unchanged.
            Date date = new Date();
            repository.prefs.edit().putLong("lastConfigurationLoadAt", date.getTime()).apply();
        } catch (Exception e) {
            // This local shadows the field of the same name for the rest of the catch block.
            AppPreferences preferenceRepository = (AppPreferences) this.preferenceRepository;
            // Fall back to the built-in list only when nothing has been stored yet
            if (preferenceRepository.getStoredLauncherApplications() != null) {
                Collection<?> stored = preferenceRepository.getStoredLauncherApplications();
                // Traced cases: a null stored list or an empty one falls through to the embedded
                // catalog, while a non-empty list rethrows the original exception and keeps the
                // cached list untouched.
                if (!stored.isEmpty()) {
                    throw e;
                }
            }
            // Parses the embedded catalog, which holds a categories array and an applications
            // array, into the same response type the repository returns, using the preferences'
            // own Gson.
            Object parsed = preferenceRepository.json.fromJson("{\n  \"categories\": [\n    {\n      \"id\": 1,\n      \"name\": \"Aplikacje TillSuite\",\n      \"description\": \"Aplikacje należące do pakietu TillSuite\",\n      \"position\": 0\n    },\n    {\n      \"id\": 2,\n      \"name\": \"Zdalny dostęp\",\n      \"description\": \"Aplikacje zapewniające zdalny dostęp do urządzenia, w celach supportowych\",\n      \"position\": 1\n    }\n  ],\n  \"applications\": [\n    {\n      \"id\": 1,\n      \"category_id\": 1,\n      \"package_id\": \"com.eldevex.app\",\n      \"type\": \"ANDROID_POS\",\n      \"name\": \"TillPoint\",\n      \"description\": \"Aplikacja sprzedażowa TillPoint\",\n      \"position\": 1,\n      \"icon\": { \"url\": \"https://files.tillpoint.example/icons/tillpoint.png\" },\n      \"supported_versions\": [\n        \"PROD\",\n        \"TEST\",\n        \"DRAFT\",\n        \"GOOGLE_PLAY\"\n      ],\n      \"custom_features\": [\n        {\n          \"type\": \"SHOW_ON_MAIN_APP_LIST_IF_INSTALLED\"\n        }\n      ]\n    },\n    {\n      \"id\": 2,\n      \"category_id\": 1,\n      \"package_id\": \"com.eldevex.goposkitchen\",\n      \"type\": \"ANDROID_KDS\",\n      \"name\": \"TillKDS\",\n      \"description\": \"Aplikacja wspierająca pracę kuchni\",\n      \"position\": 2,\n      \"icon\": { \"url\": \"https://files.tillpoint.example/icons/tillkds.png\" },\n      \"supported_versions\": [\n        \"PROD\",\n        \"TEST\",\n        \"DRAFT\"\n      ],\n      \"custom_features\": [\n        {\n          \"type\": \"SHOW_ON_MAIN_APP_LIST_IF_INSTALLED\"\n        }\n      ]\n    },\n    {\n      \"id\": 3,\n      \"category_id\": 1,\n      \"package_id\": \"com.eldevex.gocustomer\",\n      \"type\": \"ANDROID_KIOSK\",\n      \"name\": \"TillPoint Kiosk\",\n      \"description\": \"\",\n      \"position\": 3,\n      \"icon\": { \"url\": \"https://files.tillpoint.example/icons/tillkiosk.png\" },\n      \"supported_versions\": [\n        \"PROD\",\n        \"TEST\",\n        \"DRAFT\"\n      ],\n      \"custom_features\": [\n        {\n          \"type\": \"SHOW_ON_MAIN_APP_LIST_IF_INSTALLED\"\n        }\n      ]\n    },\n    {\n      \"id\": 4,\n      \"category_id\": 1,\n      \"package_id\": \"com.eldevex.gocustomerdisplay\",\n      \"type\": \"ANDROID_CUSTOMER_DISPLAY\",\n      \"name\": \"CustomerDisplay\",\n      \"description\": \"Aplikacja do obsługi kolejek\",\n      \"position\": 4,\n      \"icon\": { \"url\": \"https://files.tillpoint.example/icons/tillcustomerdisplay.png\" },\n      \"supported_versions\": [\n        \"PROD\",\n        \"TEST\",\n        \"DRAFT\"\n      ],\n      \"custom_features\": [\n        {\n          \"type\": \"SHOW_ON_MAIN_APP_LIST_IF_INSTALLED\"\n        }\n      ]\n    },\n    {\n      \"id\": 6,\n      \"category_id\": 1,\n      \"package_id\": \"com.eldevex.godelivery\",\n      \"type\": \"DELIVERY\",\n      \"name\": \"TillDelivery\",\n      \"description\": \"Aplikacja dla kierowców\",\n      \"position\": 6,\n      \"icon\": { \"url\": \"https://files.tillpoint.example/icons/tilldelivery.png\" },\n      \"supported_versions\": [\n        \"PROD\",\n        \"TEST\",\n        \"DRAFT\"\n      ],\n      \"custom_features\": [\n        {\n          \"type\": \"SHOW_ON_MAIN_APP_LIST_IF_INSTALLED\"\n        }\n      ]\n    },\n    {\n      \"id\": 7,\n      \"category_id\": 1,\n      \"package_id\": \"com.eldevex.phonecentral\",\n      \"type\": \"ANDROID_PHONE_CENTRAL\",\n      \"name\": \"PhoneCentral\",\n      \"description\": \"Centrala telefoniczna\",\n      \"position\": 7,\n      \"icon\": null,\n      \"supported_versions\": [\n        \"PROD\",\n        \"TEST\",\n        \"DRAFT\"\n      ],\n      \"custom_features\": [\n        {\n          \"type\": \"SHOW_ON_MAIN_APP_LIST_IF_INSTALLED\"\n        }\n      ]\n    },\n    {\n      \"id\": 8,\n      \"category_id\": 2,\n      \"package_id\": \"com.teamviewer.host.market\",\n      \"type\": \"ANDROID_TEAM_VIEWER_HOST\",\n      \"name\": \"TeamViewer HOST\",\n      \"description\": \"\",\n      \"position\": 8,\n      \"icon\": {\n        \"url\": \"https://play-lh.googleusercontent.com/dcotKD1UMzUopQfZjaOLw8Ynfq0VwybHezBRUcBB5g23MhZSvubb80JCYNdbdOs7Ywg=s256-rw\"\n      },\n      \"supported_versions\": [\n        \"PROD\"\n      ],\n      \"custom_features\": [\n        {\n          \"type\": \"OPEN_URL_BUTTON\",\n          \"title\": \"Dodaj terminal do konta TV TillPoint\",\n          \"parameter\": \"get.tillpoint.example/android\"\n        }\n      ]\n    },\n    {\n      \"id\": 9,\n      \"category_id\": 2,\n      \"package_id\": \"com.teamviewer.quicksupport.market\",\n      \"type\": \"ANDROID_TEAM_VIEWER_QUICK_SUPPORT\",\n      \"name\": \"TeamViewer QuickSupport\",\n      \"description\": \"\",\n      \"position\": 9,\n      \"icon\": {\n        \"url\": \"https://play-lh.googleusercontent.com/8nwT1oyitY4nAh1zasfOCJzgsN-svQus2KDXhHGhMJrVarAdSu1AGPAyGULjb57ASJg\"\n      },\n      \"supported_versions\": [\n        \"PROD\"\n      ],\n      \"custom_features\": [\n        {\n          \"type\": \"OPEN_URL_BUTTON\",\n          \"title\": \"Dodaj terminal do konta TV TillPoint\",\n          \"parameter\": \"get.tillpoint.example/android\"\n        },\n        {\n          \"type\": \"SHOW_ON_MAIN_APP_LIST_EVEN_IF_NOT_INSTALLED\"\n        },\n        {\n          \"type\": \"APP_TYPE_REQUIRED_TO_INSTALL\",\n          \"parameter\": \"ANDROID_TEAM_VIEWER_UNIVERSAL_ADDON\"\n        }\n      ]\n    },\n    {\n      \"id\": 10,\n      \"category_id\": 2,\n      \"package_id\": \"com.teamviewer.quicksupport.addon.universal\",\n      \"type\": \"ANDROID_TEAM_VIEWER_UNIVERSAL_ADDON\",\n      \"name\": \"TeamViewer Universal Add-on\",\n      \"description\": \"\",\n      \"position\": 10,\n      \"icon\": {\n        \"url\": \"https://play-lh.googleusercontent.com/G04R8KXiB4-jjFDlq1jLcSRp2TGRIo7q8V7cZJsxLUw-HUUU6EuLYuaG2MSvFUcgahE\"\n      },\n      \"supported_versions\": [\n        \"PROD\"\n      ],\n      \"custom_features\": []\n    },\n    {\n      \"id\": 11,\n      \"category_id\": 2,\n      \"package_id\": \"com.sand.airdroid\",\n      \"type\": \"ANDROID_AIR_DROID\",\n      \"name\": \"AirDroid\",\n      \"description\": \"\",\n      \"position\": 11,\n      \"icon\": {\n        \"url\": \"https://play-lh.googleusercontent.com/16vTHSEJ9f4CQIKH4wtJ2urNhgY3kwBtyG5gWDRiRmVU2vH2a-8a9l0CQFZOKw2CU_o\"\n      },\n      \"supported_versions\": [\n        \"PROD\"\n      ],\n      \"custom_features\": [\n        {\n          \"type\": \"OPEN_URL_BUTTON\",\n          \"title\": \"Pobierz ze strony\",\n          \"parameter\": \"https://www.airdroid.com/download.html\"\n        },\n        {\n          \"type\": \"SHOW_ON_MAIN_APP_LIST_IF_INSTALLED\"\n        }\n      ]\n    },\n    {\n      \"id\": 12,\n      \"category_id\": 2,\n      \"package_id\": \"com.anydesk.anydeskandroid\",\n      \"type\": \"ANDROID_ANYDESK\",\n      \"name\": \"AnyDesk\",\n      \"description\": \"\",\n      \"position\": 12,\n      \"icon\": {\n        \"url\": \"https://play-lh.googleusercontent.com/raHvIVqJ1ELefflInCw8h2Dtm-8FAHMauAhet-XA6cQuE1-NPmsAe5-10Rz3-Iwr\"\n      },\n      \"supported_versions\": [\n        \"PROD\"\n      ],\n      \"custom_features\": [\n        {\n          \"type\": \"OPEN_URL_BUTTON\",\n          \"title\": \"Pobierz ze strony\",\n          \"parameter\": \"https://anydesk.com/pl/downloads/android\"\n        },\n        {\n          \"type\": \"APP_TYPE_REQUIRED_TO_INSTALL\",\n          \"parameter\": \"ANDROID_ANY_DESK_ADDON\"\n        },\n        {\n          \"type\": \"SHOW_ON_MAIN_APP_LIST_EVEN_IF_NOT_INSTALLED\"\n        }\n      ]\n    },\n    {\n      \"id\": 13,\n      \"category_id\": 2,\n      \"package_id\": \"com.anydesk.adcontrol.aosp\",\n      \"type\": \"ANDROID_ANY_DESK_ADDON\",\n      \"name\": \"AnyDesk Add-on\",\n      \"description\": \"\",\n      \"position\": 13,\n      \"icon\": {\n        \"url\": \"https://play-lh.googleusercontent.com/HRtFR4eLh2kx2o13_3KQdWHzPitvFmXZ5Ym0icTLKL41VtpKpqI0DlRNlTKxbNV8R3g\"\n      },\n      \"supported_versions\": [\n        \"PROD\"\n      ],\n      \"custom_features\": []\n    },\n    {\n      \"id\": 14,\n      \"category_id\": 1,\n      \"package_id\": \"com.eldevex.launcher\",\n      \"type\": \"ANDROID_LAUNCHER_V2\",\n      \"name\": \"Migracja do Launcher V2\",\n      \"description\": \"\",\n      \"position\": 14,\n      \"icon\": null,\n      \"supported_versions\": [\n        \"PROD\"\n      ],\n      \"custom_features\": [\n        {\n          \"type\": \"MIGRATION_APP\"\n        }\n      ]\n    },\n    {\n      \"id\": 15,\n      \"category_id\": 2,\n      \"package_id\": \"com.eldevex.app\",\n      \"type\": \"ANDROID_POS_V2\",\n      \"name\": \"Migracja do TillPoint V2\",\n      \"description\": \"\",\n      \"position\": 15,\n      \"icon\": null,\n      \"supported_versions\": [\n        \"PROD\"\n      ],\n      \"custom_features\": [\n        {\n          \"type\": \"MIGRATION_APP\"\n        }\n      ]\n    },\n    {\n      \"id\": 16,\n      \"category_id\": 1,\n      \"package_id\": \"com.eldevex.launcher\",\n      \"type\": \"ANDROID_LAUNCHER\",\n      \"name\": \"TillLauncher\",\n      \"description\": null,\n      \"position\": 16,\n      \"icon\": null,\n      \"supported_versions\": [\n        \"PROD\",\n        \"TEST\",\n        \"DRAFT\"\n      ],\n      \"custom_features\": []\n    }\n  ]\n}", CatalogResponse.class);
            // Guards against a null from fromJson before the cast.
            Intrinsics.checkNotNullExpressionValue(parsed, "fromJson(...)");
            response = (CatalogResponse) parsed;
        }
        // Both paths converge here, so the saved list comes from either the repository or the
        // embedded catalog.
        AppPreferences preferences = (AppPreferences) this.preferenceRepository;
        List<AppEntry> applications = response.getApplications();
        Intrinsics.checkNotNullExpressionValue(applications, "getApplications(...)");
        SharedPreferences.Editor editor = preferences.prefs.edit();
        Gson gson = preferences.json;
        // Uses the list's runtime class as the serialization type instead of a generic list type.
        Class listClass = applications.getClass();
        StringWriter writer = new StringWriter();
        try {
            // Serializes into an in-memory writer; Gson's checked IOException is wrapped in the
            // unchecked JsonIOException.
            gson.toJson(applications, listClass, gson.newJsonWriter(writer));
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
        // Overwrites the previously stored JSON string; apply writes asynchronously, so the call
        // returns before the value reaches disk.
        editor.putString("storedLauncherApplications", writer.toString()).apply();
    }

    /**
     * Returns null when no descriptor can be found instead of throwing.
     */
    public final ClassDescriptor findClassDescriptor(JavaClass javaClass) {
        FqName fqName = javaClass.getFqName();
        LightClassOriginKind originKind = LightClassOriginKind.SOURCE;
        ClassDescriptor result = null;
        if (originKind == null) {
            ((JavaResolverCache) versionProvider).getClass();
            return null;
        }
        // A nested class cannot be found in a package scope, so it is searched for inside its
        // outer class.
        JavaClass outerClass = javaClass.getOuterClass();
        if (outerClass != null) {
            // Nested class: look it up in the scope of its outer class
            ClassDescriptor outerDescriptor = findClassDescriptor(outerClass);
            // Recursion resolves the outermost class first: for A.B.C, A comes from its package, B
            // from A's inner-class scope, then C from B's.
            MemberScope scope;
            if (outerDescriptor != null) {
                scope = outerDescriptor.getUnsubstitutedInnerClassesScope();
            } else {
                scope = null;
            }
            ClassifierDescriptor classifier;
            if (scope != null) {
                classifier = scope.getContributedClassifier(javaClass.getName(), NoLookupLocation.FROM_JAVA_LOADER);
            } else {
                classifier = null;
            }
            // A missing outer class, a missing scope, or a classifier that is not a class all
            // yield null here.
            return classifier instanceof ClassDescriptor ? (ClassDescriptor) classifier : result;
        }
        // Top-level classes are looked up through the package fragment provider passed to the last
        // constructor.
        LazyJavaPackageFragmentProvider packageProvider = (LazyJavaPackageFragmentProvider) preferenceRepository;
        // The parent of a name such as p.q.Cls is the package name p.q.
        FqName parent = fqName.parent();
        Intrinsics.checkNotNullExpressionValue(parent, "parent(...)");
        // Only the first fragment for the package is consulted; an empty result leaves the return
        // value null.
        LazyJavaPackageFragment fragment = CollectionsKt.firstOrNull(packageProvider.getPackageFragments(parent));
        if (fragment != null) {
            // Searches the fragment's Java-specific scope, which matches by the Java class itself
            // rather than by name alone.
            LazyJavaPackageScope packageScope = fragment.getMemberScope().getJavaScope$descriptors_jvm();
            result = packageScope.findClassifierByJavaClass$descriptors_jvm(javaClass);
        }
        return result;
    }
}
