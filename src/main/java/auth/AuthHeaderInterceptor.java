package auth;

import errors.AuthException;

import com.eldevex.version_provider_v2.TokenClient;
import com.eldevex.version_provider_v2.VersionStore;

import java.util.concurrent.locks.ReentrantLock;

import registry.ServiceRegistry;

import errors.NetworkException;

import model.TokenResponse;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Builds a retry of the failed request with a fresh bearer token. Token refreshes are serialised
 * through refreshLock.
 */
public final class AuthHeaderInterceptor implements Authenticator {

    public final ReentrantLock refreshLock = new ReentrantLock();

    public final ServiceRegistry serviceRegistry;

    public AuthHeaderInterceptor(ServiceRegistry asd) {
        this.serviceRegistry = asd;
    }


    @Override
    public Request authenticate(Route chainContext, Response response) throws AuthException, NetworkException {

        String originalToken = ((VersionStore) serviceRegistry.versionStore).getToken();
        VersionStore dd = (VersionStore) serviceRegistry.versionStore;
        TokenClient dgf = (TokenClient) serviceRegistry.tokenClient;

        // With no stored token, one is fetched before locking. originalToken then matches the
        // stored value, so the check below fetches again unless another thread replaced it.
        if (originalToken == null) {
            TokenResponse tokenResponse = dgf.fetchToken();
            dd.setToken(tokenResponse.getToken());
            originalToken = tokenResponse.getToken();
        }

        String newToken = null;

        // Re-reading the store inside the lock lets a thread that waited reuse a token another
        // thread already refreshed.
        refreshLock.lock();
        try {

            newToken = dd.getToken();
            if (newToken == null) {
                TokenResponse tokenResponse = dgf.fetchToken();
                dd.setToken(tokenResponse.getToken());
                newToken = tokenResponse.getToken();
            }

            // The token used by the failed request is still the stored one, so fetch a fresh token.
            boolean shouldRetry = (originalToken == null) || originalToken.equals(newToken);

            if (shouldRetry) {
                try {
                    TokenResponse tokenResponse = dgf.fetchToken();
                    dd.setToken(tokenResponse.getToken());
                    newToken = tokenResponse.getToken();
                } catch (AuthException e) {
                    dd.clearToken();
                    throw e;
                }

                // A null return means no retry is built.
                if (newToken == null) {
                    return null;
                }
            }

            Request.Builder builder = response.request().newBuilder();
            builder.header("Authorization", "Bearer " + newToken);
            builder.header("Accept", "application/json");
            Request request = builder.build();
            return request;
        } finally {
            refreshLock.unlock();
        }
    }
}
