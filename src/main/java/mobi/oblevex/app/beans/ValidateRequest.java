/*
 * Gson body for checking a coupon code, sending uuid, region, currency, tile count and prices.
 */
package mobi.oblevex.app.beans;

import com.google.gson.annotations.SerializedName;

public class ValidateRequest {

    @SerializedName("coupon_code")
    private String code;

    @SerializedName("region")
    private String region;

    @SerializedName("currency")
    private String currency;

    @SerializedName("tiles")
    private int number;

    @SerializedName("shipping_price")
    private int shipping;

    @SerializedName("products_price")
    private int products;

    @SerializedName("uuid")
    private String uuid;

    public ValidateRequest(String uuid, String code, String region, String currency, int number, double shippingPrice, double productsPrice) {
        this.uuid = uuid;
        this.code = code;
        this.region = region;
        this.currency = currency;
        this.number = number;
        // Prices are sent as int hundredths; the cast drops any fraction, so 2.50 becomes 250 and
        // 2.509 also becomes 250.
        this.shipping = (int)(shippingPrice * 100);
        this.products = (int)(productsPrice * 100);
    }
}
