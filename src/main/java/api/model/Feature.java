/*
 * Gson model of one custom feature listed in an application entry, made of three string fields
 * that Lombok getters expose.
 */
package api.model;

import com.google.gson.annotations.SerializedName;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
public final class Feature {

    @SerializedName(value = "type")
    private String type;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "parameter")
    private String parameter;
}
