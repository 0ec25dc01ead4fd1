package tv.vhx.api;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a TV activation code.
 */
public class CodeResponse {

    @SerializedName("code")
    public String code;
}
