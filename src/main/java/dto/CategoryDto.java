/*
 * Gson target for one category, with Lombok getters; a missing position reads as 0.
 */
package dto;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

@Getter
public final class CategoryDto {

    @SerializedName("id")
    private Long id;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("position")
    private int position;
}
