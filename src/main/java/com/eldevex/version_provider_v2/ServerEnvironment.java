package com.eldevex.version_provider_v2;

/**
 * Which version server VersionProviderFactory builds for.
 */
public enum ServerEnvironment {
    PROD,
    DEMO,
    CUSTOM
}
