/*
 * Requests an access token synchronously through AuthApi, sending client-credentials fields plus
 * the terminal ID. A 2xx response returns its parsed body, and an IOException during the call
 * becomes NetworkException. Any other status ends in AuthException once the error body has been
 * read.
 */
package com.eldevex.version_provider_v2;

import com.google.gson.Gson;

import errors.NetworkException;
import errors.AuthException;
import model.TokenResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class TokenClient {

    public final String clientId;

    public final String clientSecret;

    public final AuthApi authApi;

    public final Gson json;

    public final String terminalId;

    public TokenClient(String clientId,
                String clientSecret,
                AuthApi authApi,
                Gson json,
                String terminalId) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.authApi = authApi;
        this.json = json;
        this.terminalId = terminalId;
    }

    public final TokenResponse fetchToken() throws AuthException, NetworkException {
        // These go out as form fields through AuthApi. terminal_id is sent alongside the
        // standard client-credentials fields.
        Map<String, String> tokenRequest = new HashMap<>();
        tokenRequest.put("client_id", this.clientId);
        tokenRequest.put("client_secret", this.clientSecret);
        tokenRequest.put("grant_type", "client_credentials");
        tokenRequest.put("terminal_id", terminalId);

        Response<TokenResponse> response;
        try {
            // execute blocks the calling thread, so this must run off the Android main thread.
            response = this.authApi.token(tokenRequest).execute();
        } catch (IOException e) {
            throw NetworkException.fromIOException(e);
        }

        if (response.isSuccessful()) {
            return response.body();
        }

        ResponseBody errorBody = response.errorBody();
        try {
            // Reads the error body fully and drops the text; string() also closes it.
            errorBody.string();
        } catch (IOException e) {
            // A failed read of the error body propagates unchanged
            throw rethrow(e);
        }

        throw new AuthException("Błąd autoryzacji, zaloguj się ponownie");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception is thrown as is; the RuntimeException
        // return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
