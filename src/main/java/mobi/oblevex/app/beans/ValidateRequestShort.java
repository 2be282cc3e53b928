/*
 * Gson body carrying only a coupon code under the coupon_code key.
 */
package mobi.oblevex.app.beans;

import com.google.gson.annotations.SerializedName;

public class ValidateRequestShort {

    @SerializedName("coupon_code")
    private String code;

    public ValidateRequestShort(String code) {
        this.code = code;
    }
}
