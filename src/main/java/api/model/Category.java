package api.model;

import json.JsonField;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * Only id and position get getters; name and description have no accessors.
 */
@NoArgsConstructor
@AllArgsConstructor
public final class Category {

    @Getter
    @JsonField(value = "id")
    private Long id;

    @JsonField(value = "name")
    private String name;

    @JsonField(value = "description")
    private String description;

    @Getter
    @JsonField(value = "position")
    private int position;
}
