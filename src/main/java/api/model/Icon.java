package api.model;

import json.JsonField;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Only an all-args constructor is generated; there is no no-arg constructor.
 */
@Getter
@AllArgsConstructor
public final class Icon {

    @JsonField(value = "url")
    private String url;
}
