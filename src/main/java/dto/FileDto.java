package dto;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * A custom feature of an application: type is a FeatureType name, url its parameter.
 */
@Getter
public final class FileDto {

    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    @SerializedName("type")
    private String type;
}
