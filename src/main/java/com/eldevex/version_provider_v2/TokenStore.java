/*
 * Holds one bearer token string that callers read, replace or clear.
 */
package com.eldevex.version_provider_v2;

public interface TokenStore {

    public String getToken();

    public void setToken(String value);

    public void clearToken();
}
