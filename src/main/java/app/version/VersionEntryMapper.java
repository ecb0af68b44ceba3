package app.version;

import api.model.ApplicationTag;
import api.model.SortableEntry;

import java.util.Collections;
import java.util.List;

import model.VersionDto;

/**
 * Helpers of VersionRepository.findLatestVersion: the status filter for a version type and the
 * mapping of one server version to a SortableEntry.
 */
public final class VersionEntryMapper {

    private VersionEntryMapper() {
    }

    /**
     * The server's status values are the ApplicationTag names, so a version type asks for itself.
     */
    public static List<String> versionTypesOf(String versionType) {
        return Collections.singletonList(versionType);
    }

    /**
     * Returns null for an item without a version code or with a status that is no ApplicationTag.
     */
    public static SortableEntry toSortableEntry(VersionDto versionDto) {
        if (versionDto.getVersion() == null || versionDto.getStatus() == null) {
            return null;
        }
        ApplicationTag tag;
        try {
            tag = ApplicationTag.valueOf(versionDto.getStatus());
        } catch (IllegalArgumentException e) {
            return null;
        }
        SortableEntry entry = new SortableEntry();
        entry.title = versionDto.getVersionName();
        entry.sortOrder = versionDto.getVersion();
        entry.packageId = versionDto.getPackageName();
        entry.description = versionDto.getDescription();
        entry.url = versionDto.getUrl();
        entry.versionType = tag;
        return entry;
    }
}
