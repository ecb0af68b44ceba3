package api.model;

import json.JsonField;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * JSON-mapped custom feature; each field binds to its annotated key.
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
public final class Feature {

    @JsonField(value = "type")
    private String type;

    @JsonField(value = "title")
    private String title;

    @JsonField(value = "parameter")
    private String parameter;
}
