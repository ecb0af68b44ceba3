/*
 * Adds a bearer token and a JSON Accept header to every outgoing OkHttp request. The token comes
 * from the registry's TokenStore; when none is stored, one is fetched through the TokenClient and
 * saved. An empty token ends the request with AuthException.
 */
package auth;

import errors.AuthException;

import android.text.TextUtils;

import com.eldevex.version_provider_v2.TokenStore;

import registry.ServiceRegistry;

import model.TokenResponse;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okhttp3.Interceptor.Chain;

public final class BearerInterceptor implements Interceptor {

    public final ServiceRegistry serviceRegistry;

    public BearerInterceptor(ServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }

    @Override
    public Response intercept(Chain chain) {
        try {
            TokenStore tokenStore = serviceRegistry.tokenStore;

            String token = tokenStore.getToken();
            // A null stored token triggers one fetch, and the result is saved before use so later
            // requests reuse it.
            if (token == null) {
                TokenResponse tokenResponse = serviceRegistry.tokenClient.fetchToken();
                tokenStore.setToken(tokenResponse.getToken());
                token = tokenResponse.getToken();
            }

            // This check covers both a null and an empty token returned by the fetch.
            if (TextUtils.isEmpty(token)) {
                throw new AuthException("Błąd autoryzacji, zaloguj się ponownie");
            }

            Request.Builder builder = chain.request().newBuilder();
            builder.header("Accept", "application/json");
            builder.header("Authorization", "Bearer " + token);

            return chain.proceed(builder.build());
        } catch (Throwable throwable) {
            // Any failure, checked or unchecked, reaches the OkHttp caller unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
