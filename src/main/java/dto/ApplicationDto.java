/*
 * Gson target for one application entry. Each field is filled from the JSON key in its
 * SerializedName, and Lombok generates a getter for each field.
 */
package dto;

import api.model.ApplicationTag;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;

/**
 * One application of the server list. url is the application's icon, files its custom features.
 */
@Getter
public final class ApplicationDto {

    @SerializedName("id")
    private Long id;

    @SerializedName("category_id")
    private Long categoryId;

    @SerializedName("name")
    private String name;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("description")
    private String description;

    @SerializedName("url")
    private String url;

    /**
     * Primitive int, so a missing key reads as 0, which cannot be told apart from an explicit 0;
     * absent object fields stay null.
     */
    @SerializedName("position")
    private int position;

    @SerializedName("type")
    private ApplicationTypeDto type;

    @SerializedName("tags")
    private List<ApplicationTag> tags;

    @SerializedName("files")
    private List<FileDto> files;
}
