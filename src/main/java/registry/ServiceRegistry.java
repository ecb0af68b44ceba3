package registry;

import com.eldevex.version_provider_v2.TokenClient;
import com.eldevex.version_provider_v2.VersionStore;

/**
 * Holds the token store and the token client shared by the bearer interceptor and the
 * authenticator of one version provider.
 */
public final class ServiceRegistry {

    public final VersionStore versionStore;

    public final TokenClient tokenClient;

    public ServiceRegistry(VersionStore versionStore, TokenClient tokenClient) {
        this.versionStore = versionStore;
        this.tokenClient = tokenClient;
    }
}
