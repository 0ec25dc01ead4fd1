/*
 * Gson maps the customer record into this class. The OAuth token sits under a nested "_embedded"
 * object, which getTokenHolder unwraps, returning null when the response has no such object.
 */
package tv.vhx.api;

import com.google.gson.annotations.SerializedName;

import java.sql.Date;

public class CustomerResponse {

    public TokenHolder getTokenHolder(){
        if (_embedded != null)
            return _embedded.oauth;
        else
            return  null;
    }

    private class InnerObject{
        @SerializedName("oauth")
        TokenHolder oauth;
    }

    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String name;

    @SerializedName("email")
    public String email;

    @SerializedName("created_at")
    public Date createdAt;

    @SerializedName("updated_at")
    public Date updatedAt;

    private InnerObject _embedded;

}
