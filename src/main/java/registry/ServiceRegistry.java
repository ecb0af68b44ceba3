package registry;

import com.eldevex.version_provider_v2.TokenClient;
import com.eldevex.version_provider_v2.TokenStore;

/**
 * Holds the token store and the token client shared by the bearer interceptor and the
 * authenticator of one version provider.
 */
public final class ServiceRegistry {

    public final TokenStore tokenStore;

    public final TokenClient tokenClient;

    public ServiceRegistry(TokenStore tokenStore, TokenClient tokenClient) {
        this.tokenStore = tokenStore;
        this.tokenClient = tokenClient;
    }
}
