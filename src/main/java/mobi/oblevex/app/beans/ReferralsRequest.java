/*
 * Gson body carrying inviter and invitee codes; the constructor takes the invitee code first, the
 * reverse of field order.
 */
package mobi.oblevex.app.beans;

import com.google.gson.annotations.SerializedName;

public class ReferralsRequest {

    @SerializedName("inviter_code")
    private String inviterCode;

    @SerializedName("invitee_code")
    private String inviteeCode;

    public ReferralsRequest(String inviteeCode, String inviterCode) {
        this.inviterCode = inviterCode;
        this.inviteeCode = inviteeCode;
    }
}
