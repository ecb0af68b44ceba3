/*
 * Gson model of an entry's icon, holding only its URL string.
 */
package api.model;

import com.google.gson.annotations.SerializedName;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public final class Icon {

    @SerializedName(value = "url")
    private String url;
}
