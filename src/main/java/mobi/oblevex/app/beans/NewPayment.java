/*
 * Groups Gson request bodies for payment calls: SavedCard, NewCard, FreeItrek and FreeCoupon. Each
 * constructor takes shipping and products prices as doubles. SavedCard, FreeItrek and FreeCoupon
 * turn them into int hundredths by truncation, while NewCard keeps the doubles. SerializedName
 * maps each field to its JSON key.
 */
package mobi.oblevex.app.beans;

import com.google.gson.annotations.SerializedName;

public class NewPayment {

    /**
     * Body carrying a stored id, a bundle id, a referral code, a coupon, amounts and region.
     */
    public static class SavedCard {
        @SerializedName("referral_code")
        private String referralCode;
        @SerializedName("id")
        private long id;
        @SerializedName("currency")
        private String currency;
        @SerializedName("bundle_id")
        private long bundleId;
        @SerializedName("coupon_code")
        private String coupon;
        @SerializedName("amount_in_cents")
        private int amount;
        @SerializedName("shipping_price")
        private int shipping;
        @SerializedName("products_price")
        private int products;
        @SerializedName("region")
        private String region;
        @SerializedName("tiles")
        private int number;
        /**
         * Boxed so that it can be null; by default Gson leaves null fields out of the JSON.
         */
        @SerializedName("user_coupon_id")
        private Integer userCouponId;

        /**
         * The parameters list bundleId before id; swapping them compiles without error because
         * both are long.
         */
        public SavedCard(String referralCode, long bundleId, long id,
                         String currency, int amount, String coupon, int number,
                         double shipping, double products, String region, Integer userCouponId) {
            this.referralCode = referralCode;
            this.bundleId = bundleId;
            this.id = id;
            this.currency = currency;
            this.amount = amount;
            this.coupon = coupon;
            this.number = number;
            // The cast truncates toward zero after multiplying, so 0.29 × 100 = 28.999999999999996
            // becomes 28, and 12.5 becomes 1250.
            this.shipping = (int) (shipping * 100);
            this.products = (int) (products * 100);
            this.region = region;
            this.userCouponId = userCouponId;
        }
    }

    /**
     * Body carrying a card token, an email and a UUID. Shipping and products are sent as doubles,
     * in the units they were passed in.
     */
    public static class NewCard {
        @SerializedName("UUID")
        private String uuid;
        @SerializedName("email_address")
        private String emailAddress;
        @SerializedName("stripe_card_token")
        private String stripeCardToken;
        /**
         * Read back through isPersistSource.
         */
        @SerializedName("persist_source")
        private boolean persistSource;
        @SerializedName("currency")
        private String currency;
        @SerializedName("coupon_code")
        private String coupon;
        @SerializedName("amount_in_cents")
        private int amount;
        @SerializedName("shipping_price")
        private double shipping;
        @SerializedName("products_price")
        private double products;
        @SerializedName("region")
        private String region;
        @SerializedName("tiles")
        private int number;

        public NewCard(String uuid, String emailAddress, String stripeCardToken, boolean persistSource,
                       String currency, int amount, String coupon, int number,
                       double shipping, double products, String region) {
            this.uuid = uuid;
            this.emailAddress = emailAddress;
            this.stripeCardToken = stripeCardToken;
            this.persistSource = persistSource;
            this.currency = currency;
            this.amount = amount;
            this.coupon = coupon;
            this.number = number;
            this.shipping = shipping;
            this.products = products;
            this.region = region;
        }

        public boolean isPersistSource() {
            return persistSource;
        }
    }

    /**
     * Same fields as SavedCard except the stored id and the user coupon id.
     */
    public static class FreeItrek {
        @SerializedName("referral_code")
        private String referralCode;
        @SerializedName("currency")
        private String currency;
        @SerializedName("bundle_id")
        private long bundleId;
        @SerializedName("coupon_code")
        private String coupon;
        @SerializedName("amount_in_cents")
        private int amount;
        @SerializedName("shipping_price")
        private int shipping;
        @SerializedName("products_price")
        private int products;
        @SerializedName("region")
        private String region;
        @SerializedName("tiles")
        private int number;

        public FreeItrek(String referralCode, long bundleId,
                         String currency, int amount, String coupon, int number,
                         double shipping, double products, String region) {
            this.referralCode = referralCode;
            this.bundleId = bundleId;
            this.currency = currency;
            this.amount = amount;
            this.coupon = coupon;
            this.number = number;
            // Truncates in the same way as SavedCard, for example 0.29 becomes 28.
            this.shipping = (int) (shipping * 100);
            this.products = (int) (products * 100);
            this.region = region;
        }
    }

    /**
     * Body with only a bundle id, a coupon, a products price, a region and a tile count, with no
     * currency or amount.
     */
    public static class FreeCoupon {
        @SerializedName("bundle_id")
        private long id;
        @SerializedName("coupon_code")
        private String coupon;
        @SerializedName("products_price")
        private int products;
        @SerializedName("region")
        private String region;
        @SerializedName("tiles")
        private int number;

        public FreeCoupon(long id, String coupon, int number, double products, String region) {
            this.id = id;
            this.coupon = coupon;
            this.number = number;
            // For example, a products price of 12.5 becomes 1250.
            this.products = (int) (products * 100);
            this.region = region;
        }
    }

}
