/*
 * Fetches catalog and version data through a lazily built version provider and maps the server
 * DTOs to app model objects. getVersionProvider reads the server type, server URL and token from
 * the preferences held by AppPreferences, builds an OkHttp client and caches the provider in a
 * public field. loadApplications and findLatestVersion both go through that provider, so every
 * call after the first reuses the same client and environment until the field is set back to null.
 * loadApplications turns the list into categories and entries, then folds each category's position
 * into its entries' positions; findLatestVersion filters versions by type, picks the highest sort
 * order and compares it with the current version.
 */
package app.version;

import kotlin.jvm.internal.Intrinsics;
import api.model.AppEntry;
import api.model.RemoteServerType;
import api.model.CatalogResponse;
import api.model.Category;
import api.model.Feature;
import api.model.Icon;
import api.model.SortableEntry;
import app.core.AppPreferences;
import com.eldevex.version_provider_v2.ServerEnvironment;
import com.eldevex.version_provider_v2.VersionProviderFactory;
import com.eldevex.version_provider_v2.TokenStore;

import api.model.ApplicationTag;
import model.VersionDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLSocketFactory;

import dto.ApplicationDto;
import dto.ApplicationListDto;
import dto.ApplicationTypeDto;
import dto.CategoryDto;
import dto.FileDto;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;


import network.SslConfig;
import javax.net.ssl.X509TrustManager;

public final class VersionRepository {

    /**
     * Only its prefs are used: server type, server URL and the version token are all read from
     * there.
     */
    public final AppPreferences storage;

    public VersionRepository(AppPreferences storage) {
        this.storage = storage;
    }

    /**
     * Maps the server list to a CatalogResponse. Null category, application or file lists become
     * empty lists, and an application without a URL gets a null Icon.
     */
    public final CatalogResponse loadApplications() {
        CatalogResponse catalogResponse;
        // Each call asks the provider for a fresh list; nothing is cached in this method.
        ApplicationListDto applicationList = getVersionProvider().getApplicationList();
        if (applicationList == null) {
            catalogResponse = null;
        } else {
            List<CategoryDto> categoryDtos = applicationList.getCategories();
            ArrayList categories = new ArrayList();
            if (categoryDtos != null) {
                for (CategoryDto categoryDto : categoryDtos) {
                    Long id = categoryDto.getId();
                    String name = categoryDto.getName();
                    String description = categoryDto.getDescription();
                    int position = categoryDto.getPosition();
                    categories.add(new Category(id, name, description, position));
                }
            }
            List<ApplicationDto> applicationDtos = applicationList.getApplications();
            ArrayList appEntries = new ArrayList();
            if (applicationDtos != null) {
                for (ApplicationDto applicationDto : applicationDtos) {
                    Long id = applicationDto.getId();
                    Long categoryId = applicationDto.getCategoryId();
                    String name = applicationDto.getName();
                    String packageName = applicationDto.getPackageName();
                    String description = applicationDto.getDescription();
                    String url = applicationDto.getUrl();
                    int position = applicationDto.getPosition();
                    ApplicationTypeDto applicationType = applicationDto.getType();
                    Icon icon = url == null ? null : new Icon(url);
                    List<ApplicationTag> tags = applicationDto.getTags();
                    List<FileDto> files = applicationDto.getFiles();
                    ArrayList features = new ArrayList();
                    if (files != null) {
                        for (FileDto fileDto : files) {
                            String fileName = fileDto.getName();
                            String fileUrl = fileDto.getUrl();
                            String fileType = fileDto.getType();
                            features.add(new Feature(fileType, fileName, fileUrl));
                        }
                    }
                    // The type name is null when the server sent no type; tags are passed through
                    // unchanged and may be null.
                    appEntries.add(new AppEntry(id, categoryId, packageName, applicationType == null ? null : applicationType.getName(), name, description, position, icon, tags, features));
                }
            }
            catalogResponse = new CatalogResponse(categories, appEntries);
        }
        // Second pass: each entry's position is rebased on its category's position.
        Iterable<AppEntry> applications = catalogResponse.getApplications();
        Intrinsics.checkNotNullExpressionValue(applications, "getApplications(...)");
        for (AppEntry appEntry : applications) {
            Iterable<Category> categories = catalogResponse.getCategories();
            Intrinsics.checkNotNullExpressionValue(categories, "getCategories(...)");
            Iterator it = categories.iterator();
            Object found;
            while (true) {
                if (!it.hasNext()) {
                    found = null;
                    break;
                }
                Object candidate = it.next();
                // areEqual treats two null ids as equal, so an entry with no category id matches
                // the first category that also has none. The search is linear, so this loop costs
                // applications times categories comparisons.
                if (Intrinsics.areEqual(((Category) candidate).getId(), appEntry.getCategoryId())) {
                    found = candidate;
                    break;
                }
            }
            Category category = (Category) found;
            if (category != null) {
                int position = appEntry.getPosition();
                // Example: category position 3 and entry position 7 give 307, so entries with
                // positions 0 to 99 sort by category first and then by their own order. Entries
                // with no matching category keep their raw position.
                appEntry.setPosition(category.getPosition() * 100 + position);
            }
        }
        return catalogResponse;
    }

    /**
     * Returns the entry with the highest sortOrder among those whose version type equals versionType.
     * Returns null when there is none, or when that entry is not newer than currentVersion.
     */
    public final SortableEntry findLatestVersion(String currentVersion, String appType, String versionType) {
        Intrinsics.checkNotNullParameter(appType, "appType");
        Intrinsics.checkNotNullParameter(versionType, "versionType");
        List<VersionDto> versionDtos = getVersionProvider().getVersions(currentVersion, appType, VersionEntryMapper.versionTypesOf(versionType));
        ArrayList entries = new ArrayList();
        if (versionDtos != null) {
            for (VersionDto versionDto : versionDtos) {
                // Versions that VersionEntryMapper maps to null are left out.
                if (VersionEntryMapper.toSortableEntry(versionDto) != null) {
                    entries.add(VersionEntryMapper.toSortableEntry(versionDto));
                }
            }
        }
        ArrayList matchingEntries = new ArrayList();
        for (Object entry : entries) {
            // Keeps only entries whose version type equals versionType, whatever the server returned.
            if (Intrinsics.areEqual(((SortableEntry) entry).versionType.name(), versionType)) {
                matchingEntries.add(entry);
            }
        }
        // Linear maximum by sortOrder; the strict comparison keeps the earliest entry on ties, and
        // an empty list leaves latest null.
        Iterator it = matchingEntries.iterator();
        Object latest = it.hasNext() ? it.next() : null;
        if (it.hasNext()) {
            Comparable latestOrder = ((SortableEntry) latest).sortOrder;
            do {
                Object candidate = it.next();
                Comparable candidateOrder = ((SortableEntry) candidate).sortOrder;
                if (latestOrder.compareTo(candidateOrder) < 0) {
                    latest = candidate;
                    latestOrder = candidateOrder;
                }
            } while (it.hasNext());
        }
        SortableEntry latestEntry = (SortableEntry) latest;
        // With no current version the highest entry is returned without any comparison.
        if (currentVersion != null) {
            if (latestEntry == null) {
                return null;
            }
            Number latestVersion = latestEntry.sortOrder;
            Intrinsics.checkNotNullExpressionValue(latestVersion, "getVersion(...)");
            // currentVersion must parse as an int, otherwise NumberFormatException is thrown.
            // Example: sortOrder 12 with currentVersion "12" returns null; with "11" it returns
            // the entry.
            if (latestVersion.intValue() <= Integer.parseInt(currentVersion)) {
                return null;
            }
        }
        return latestEntry;
    }

    /**
     * Set by the assignment in getVersionProvider; while it is non-null, changes to the server
     * preferences have no effect on requests.
     */
    public com.eldevex.version_provider_v2.VersionProvider versionProvider;

    /**
     * Builds the provider once and caches it until versionProvider is cleared (AdminView does so
     * when remoteServerType or remote_server_url change).
     */
    public final com.eldevex.version_provider_v2.VersionProvider getVersionProvider() {
        if (versionProvider != null) {
            return versionProvider;
        }

        String serverTypeName = storage.prefs.getString("remoteServerType", RemoteServerType.APP.name());
        Intrinsics.checkNotNull(serverTypeName);
        // A stored value that is not an RemoteServerType name makes valueOf throw
        // IllegalArgumentException. A missing value defaults to APP, which maps to PROD.
        RemoteServerType serverType = RemoteServerType.valueOf(serverTypeName);

        ServerEnvironment serverEnvironment;
        switch (serverType) {
            case APP:
                serverEnvironment = ServerEnvironment.PROD;
                break;
            case DEMO:
                serverEnvironment = ServerEnvironment.DEMO;
                break;
            case CUSTOM:
                serverEnvironment = ServerEnvironment.CUSTOM;
                break;
            default:
                // Reached only if RemoteServerType gains a constant not handled above.
                throw new kotlin.NoWhenBranchMatchedException();
        }

        SslConfig sslConfig = new SslConfig();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // CLEARTEXT next to the two TLS specs lets the client reach http URLs as well as https
        // ones.
        List<ConnectionSpec> connectionSpecs = Arrays.asList(
                ConnectionSpec.MODERN_TLS,
                ConnectionSpec.COMPATIBLE_TLS,
                ConnectionSpec.CLEARTEXT
        );
        Intrinsics.checkNotNullParameter(connectionSpecs, "connectionSpecs");
        clientBuilder.connectionSpecs(connectionSpecs);
        SSLSocketFactory sslSocketFactory = sslConfig.sslSocketFactory;
        X509TrustManager trustManager = sslConfig.trustManager;
        Intrinsics.checkNotNullParameter(sslSocketFactory, "sslSocketFactory");
        Intrinsics.checkNotNullParameter(trustManager, "trustManager");
        // The socket factory and trust manager both come from the same SslConfig instance, so they
        // stay matched.
        clientBuilder.sslSocketFactory(sslSocketFactory, trustManager);

        return versionProvider = VersionProviderFactory.create(
                clientBuilder,
                serverEnvironment,
                UUID.randomUUID().toString(),
                new TokenStore() {
                    @Override
                    public final String getToken() {
                        // The token lives in the versionToken preference and is null when none was
                        // stored.
                        return storage.prefs.getString("versionToken", null);
                    }

                    @Override
                    public final void setToken(String token) {
                        // commit writes synchronously, so the token is on disk before setToken
                        // returns.
                        storage.prefs.edit().putString("versionToken", token).commit();
                    }

                    @Override
                    public final void clearToken() {
                        // Putting null removes the versionToken key from the preferences.
                        storage.prefs.edit().putString("versionToken", null).commit();
                    }
                },
                storage.prefs.getString("remote_server_url", null)
        );
    }

}
