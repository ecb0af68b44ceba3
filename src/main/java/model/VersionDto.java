package model;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * One item of GET /api/app_versions. status holds an ApplicationTag name, url the APK download.
 */
@Getter
public final class VersionDto {

    @SerializedName("version")
    private Integer version;

    @SerializedName("version_name")
    private String versionName;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("description")
    private String description;

    @SerializedName("url")
    private String url;

    @SerializedName("status")
    private String status;
}
