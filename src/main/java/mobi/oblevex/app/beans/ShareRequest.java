/*
 * Gson body sending a uuid and referral code; the constructor takes the referral code first, then
 * the uuid.
 */
package mobi.oblevex.app.beans;

import com.google.gson.annotations.SerializedName;

public class ShareRequest {

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("referral_code")
    private String referralCode;

    public ShareRequest(String referralCode, String uuid) {
        this.referralCode = referralCode;
        this.uuid = uuid;
    }
}
