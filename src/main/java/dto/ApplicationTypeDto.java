/*
 * Wraps the name key of an application's type object.
 */
package dto;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

@Getter
public final class ApplicationTypeDto {

    @SerializedName("name")
    private String name;
}
