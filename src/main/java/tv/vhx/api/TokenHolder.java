/*
 * Gson fills each field from the JSON key named in its annotation, and each field has a plain
 * getter and setter. The empty constructor leaves the strings null and expiresIn zero until Gson
 * or a setter fills them.
 */
package tv.vhx.api;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an OAuth token. A null access token means no token yet.
 */
public class TokenHolder {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("scope")
    private String scope;

    @SerializedName("token_type")
    private String tokenType;

    /**
     * When the JSON has no expires_in, Gson leaves this at 0. The value is kept exactly as sent
     * and is never turned into an expiry time here.
     */
    @SerializedName("expires_in")
    private int expiresIn;

    public TokenHolder() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }
}
