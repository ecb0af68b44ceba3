package api.model;

/**
 * The names a Feature's "type" may carry.
 */
public enum FeatureType {
    OPEN_URL_BUTTON,
    SHOW_ON_MAIN_APP_LIST_IF_INSTALLED,
    SHOW_ON_MAIN_APP_LIST_EVEN_IF_NOT_INSTALLED,
    MIGRATION_APP,
    APP_TYPE_REQUIRED_TO_INSTALL
}
