/*
 * Answers an OkHttp authentication challenge by retrying the failed request with a refreshed
 * bearer token. Under refreshLock it compares the token read before locking with the one now
 * stored. If they match, no other thread has refreshed yet, so it fetches and stores a new token.
 * If they differ, it reuses the newer one. An AuthException during refresh clears the stored token
 * before rethrowing, and a null fetched token returns null, which tells OkHttp to stop retrying.
 */
package auth;

import errors.AuthException;

import com.eldevex.version_provider_v2.TokenClient;
import com.eldevex.version_provider_v2.TokenStore;

import java.util.concurrent.locks.ReentrantLock;

import registry.ServiceRegistry;

import errors.NetworkException;

import model.TokenResponse;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public final class TokenAuthenticator implements Authenticator {

    /**
     * Serializes refreshes so that concurrent challenges lead to one fetch rather than one per
     * request.
     */
    public final ReentrantLock refreshLock = new ReentrantLock();

    public final ServiceRegistry serviceRegistry;

    public TokenAuthenticator(ServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }


    @Override
    public Request authenticate(Route route, Response response) throws AuthException, NetworkException {

        String originalToken = serviceRegistry.tokenStore.getToken();
        TokenStore tokenStore = serviceRegistry.tokenStore;
        TokenClient tokenClient = serviceRegistry.tokenClient;

        if (originalToken == null) {
            TokenResponse tokenResponse = tokenClient.fetchToken();
            tokenStore.setToken(tokenResponse.getToken());
            originalToken = tokenResponse.getToken();
        }

        String newToken = null;

        // The token is read before locking, so a refresh that another thread finishes while this
        // one waits shows up as a differing stored token.
        refreshLock.lock();
        try {

            newToken = tokenStore.getToken();
            if (newToken == null) {
                TokenResponse tokenResponse = tokenClient.fetchToken();
                tokenStore.setToken(tokenResponse.getToken());
                newToken = tokenResponse.getToken();
            }

            // The token used by the failed request is still the stored one, so fetch a fresh token.
            boolean mustRefresh = (originalToken == null) || originalToken.equals(newToken);

            if (mustRefresh) {
                try {
                    TokenResponse tokenResponse = tokenClient.fetchToken();
                    tokenStore.setToken(tokenResponse.getToken());
                    newToken = tokenResponse.getToken();
                } catch (AuthException e) {
                    tokenStore.clearToken();
                    throw e;
                }

                if (newToken == null) {
                    return null;
                }
            }

            Request.Builder builder = response.request().newBuilder();
            builder.header("Authorization", "Bearer " + newToken);
            builder.header("Accept", "application/json");
            return builder.build();
        } finally {
            refreshLock.unlock();
        }
    }
}
