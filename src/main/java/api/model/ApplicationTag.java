package api.model;

/**
 * Version channel of an application (the "supported_versions" values). Gson maps the JSON strings
 * to the constants by name.
 */
public enum ApplicationTag {
    PROD,
    TEST,
    DRAFT,
    GOOGLE_PLAY
}
