/*
 * Holds a token reply: the token string and the user object it comes with.
 */
package mobi.oblevex.app.beans.json;

import com.google.gson.annotations.SerializedName;

public class InstagramJsonAccessToken {

    /**
     * Gson reads the JSON key access_token into the camelCase field below; without this the field
     * would stay null.
     */
    @SerializedName("access_token")
    public String accessToken;

    public InstagramJsonUser user;

}
