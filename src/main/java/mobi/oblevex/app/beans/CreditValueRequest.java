/*
 * Request body that Gson writes with the keys bundle_id, referral_code, tiles and region. All four
 * values are set once in the constructor and have no getters.
 */
package mobi.oblevex.app.beans;

import com.google.gson.annotations.SerializedName;

public class CreditValueRequest {
    @SerializedName("bundle_id")
    private long id;
    @SerializedName("referral_code")
    private String code;
    @SerializedName("tiles")
    private int number;
    @SerializedName("region")
    private String region;

    public CreditValueRequest(long id, String code, int number, String region) {
        this.id = id;
        this.code = code;
        this.number = number;
        this.region = region;
    }
}
