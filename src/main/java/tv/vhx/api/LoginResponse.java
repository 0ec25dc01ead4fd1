package tv.vhx.api;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the error body of POST /login/: the user (401) or the status URL to poll (405).
 */
public class LoginResponse {

    @SerializedName("user")
    public User user;

    @SerializedName("status_url")
    public String statusUrl;
}
