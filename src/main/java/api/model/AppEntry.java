/*
 * Holds one application entry of a catalog as parsed by Gson, with each field bound to the
 * snake_case JSON key named in its SerializedName. Lombok adds getters only to the fields marked
 * @Getter, so id and description have none. Position is the only field that also gets a setter.
 */
package api.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public final class AppEntry {

    @SerializedName(value = "id")
    private Long id;

    @Getter
    @SerializedName(value = "category_id")
    private Long categoryId;

    @Getter
    @SerializedName(value = "package_id")
    private String packageId;

    @Getter
    @SerializedName(value = "type")
    private String type;

    @Getter
    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "description")
    private String description;

    /**
     * This is the only field callers can change after parsing, for example to renumber an entry.
     * As a primitive, it stays 0 when the JSON key is absent.
     */
    @Getter
    @Setter
    @SerializedName(value = "position")
    private int position;

    @Getter
    @SerializedName(value = "icon")
    private Icon icon;

    @Getter
    @SerializedName(value = "supported_versions")
    private List<ApplicationTag> supportedVersions;

    @SerializedName(value = "custom_features")
    private List<Feature> features;

    /**
     * Stores the given lists by reference, without copying them.
     */
    public AppEntry(Long id, Long categoryId, String packageId, String type, String name, String description,
            int position, Icon icon, List<ApplicationTag> supportedVersions, ArrayList<Feature> features) {
        this.id = id;
        this.categoryId = categoryId;
        this.packageId = packageId;
        this.type = type;
        this.name = name;
        this.description = description;
        this.position = position;
        this.icon = icon;
        this.supportedVersions = supportedVersions;
        this.features = features;
    }

    public List<Feature> getFeatures() {
    	return features;
    }
}
