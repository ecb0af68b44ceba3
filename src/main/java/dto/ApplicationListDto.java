/*
 * Gson target holding the two top-level arrays; a missing array leaves its list null.
 */
package dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;

/**
 * Body of GET /api/golauncher/v2.
 */
@Getter
public final class ApplicationListDto {

    @SerializedName("categories")
    private List<CategoryDto> categories;

    @SerializedName("applications")
    private List<ApplicationDto> applications;
}
