/*
 * Top-level Gson model of a catalog reply, holding the category list and the application list. The
 * empty constructor leaves both lists null until Gson fills them from JSON.
 */
package api.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;
import lombok.Getter;

@Getter
public final class CatalogResponse {

    @SerializedName(value = "categories")
    private List<Category> categories;

    @SerializedName(value = "applications")
    private List<AppEntry> applications;

	public CatalogResponse(ArrayList<Category> categories, ArrayList<AppEntry> applications) {
		this.categories = categories;
		this.applications = applications;
	}

	public CatalogResponse() {
	}
}
