/*
 * Gson model of one catalog category built from four JSON keys. Only id and position get Lombok
 * getters, and position reads 0 when its key is absent.
 */
package api.model;

import com.google.gson.annotations.SerializedName;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
public final class Category {

    @Getter
    @SerializedName(value = "id")
    private Long id;

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "description")
    private String description;

    @Getter
    @SerializedName(value = "position")
    private int position;
}
