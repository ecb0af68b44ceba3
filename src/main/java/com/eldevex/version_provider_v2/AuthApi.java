package com.eldevex.version_provider_v2;

import model.TokenResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

interface AuthApi {

    /**
     * Credentials travel as query parameters on the POST, not as a form body.
     */
    @POST("/oauth/token")
    Call<TokenResponse> token(@QueryMap Map<String, String> data);
}
