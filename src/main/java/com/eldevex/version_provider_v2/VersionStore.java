package com.eldevex.version_provider_v2;

/**
 * Holds a single string value that can be read, replaced or cleared.
 */
public interface VersionStore {

    public String getValue();

    public void setValue(String value);

    public void clear();
}
