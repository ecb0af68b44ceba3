package api.model;

/**
 * The version server in use, stored by name under "remoteServerType": production, demo or the
 * custom URL stored under "remote_server_url".
 */
public enum RemoteServerType {
    APP,
    DEMO,
    CUSTOM
}
