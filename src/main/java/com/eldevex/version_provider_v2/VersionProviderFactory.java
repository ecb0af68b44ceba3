/*
 * Builds a VersionProvider for one server environment. The environment fixes the base URL and
 * client credentials. The caller's OkHttp builder then yields two clients in order: first a plain
 * one for the token endpoint, then, after a BearerInterceptor and TokenAuthenticator sharing one
 * ServiceRegistry of the token store and token client are added, one for version calls.
 */
package com.eldevex.version_provider_v2;

import auth.TokenAuthenticator;
import auth.BearerInterceptor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import registry.ServiceRegistry;


public final class VersionProviderFactory {

    public static VersionProvider create(OkHttpClient.Builder clientBuilder, ServerEnvironment env, String terminalId, TokenStore tokenStore, String serverUrl) {
        String baseUrl;
        String clientId;
        String clientSecret;
        // CUSTOM takes its URL from serverUrl with the demo credentials; a null env throws
        // NullPointerException at the switch.
        switch (env) {
            case DEMO:
                baseUrl = "https://demo-accounts.example";
                clientId = "YOUR_DEMO_CLIENT_ID";
                clientSecret = "YOUR_DEMO_CLIENT_SECRET";
                break;
            case PROD:
                baseUrl = "https://accounts.example";
                clientId = "YOUR_PROD_CLIENT_ID";
                clientSecret = "YOUR_PROD_CLIENT_SECRET";
                break;
            case CUSTOM:
                baseUrl = serverUrl;
                clientId = "YOUR_DEMO_CLIENT_ID";
                clientSecret = "YOUR_DEMO_CLIENT_SECRET";
                break;
            default:
                throw new RuntimeException("not supported");
        }

        Gson json = new GsonBuilder().create();

        // The token client is built before the bearer interceptor and the authenticator are registered
        OkHttpClient authClient = clientBuilder.build();
        Retrofit.Builder authRetrofitBuilder = new Retrofit.Builder();
        authRetrofitBuilder.addConverterFactory(GsonConverterFactory.create(json));
        authRetrofitBuilder.baseUrl(baseUrl);
        authRetrofitBuilder.client(authClient);
        AuthApi authApi = authRetrofitBuilder.build().create(AuthApi.class);

        TokenClient tokenClient = new TokenClient(clientId, clientSecret, authApi, json, terminalId);

        ServiceRegistry serviceRegistry = new ServiceRegistry(tokenStore, tokenClient);

        clientBuilder.addInterceptor(new BearerInterceptor(serviceRegistry));
        clientBuilder.authenticator(new TokenAuthenticator(serviceRegistry));

        // Mutates the caller's builder, which keeps both hooks after this returns; this client
        // carries the caller's settings plus those hooks.
        OkHttpClient versionClient = clientBuilder.build();
        Retrofit.Builder versionRetrofitBuilder = new Retrofit.Builder();
        // Both Gson instances have default settings, so swapping here does not change parsing.
        json = new Gson();
        versionRetrofitBuilder.addConverterFactory(GsonConverterFactory.create(json));
        versionRetrofitBuilder.baseUrl(baseUrl);
        versionRetrofitBuilder.client(versionClient);
        VersionApi versionApi = versionRetrofitBuilder.build().create(VersionApi.class);

        return new VersionProvider(versionApi);
    }
}
