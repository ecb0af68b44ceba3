package com.eldevex.version_provider_v2;

import model.TokenResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface AuthApi {

    /**
     * Credentials travel as a form body on the POST, not as query parameters.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    Call<TokenResponse> token(@FieldMap Map<String, String> data);
}
