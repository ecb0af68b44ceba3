package model;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

/**
 * Body of a successful client-credentials POST /oauth/token.
 */
@Getter
public final class TokenResponse {

    @SerializedName("access_token")
    private String token;
}
