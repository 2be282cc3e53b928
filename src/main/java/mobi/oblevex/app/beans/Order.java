/*
 * Order body that Gson writes from Expose fields, whose snake_case names double as the JSON keys.
 * The constructor builds the whole body: one user and one shipping address from the same
 * ShippingAddress and email, one tile per image of the PreOrder, and the prices and codes.
 */
package mobi.oblevex.app.beans;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Order {
    @Expose
    private String referral_code;
    @Expose
    private String uuid;
    @Expose
    private User user;
    @Expose
    private List<OrderAddress> shipping_addresses = new ArrayList<>();
    @Expose
    private List<Tile> tiles = new ArrayList<>();
    @Expose
    private double total_price;
    @Expose
    private double products_price;
    @Expose
    private double shipping_price;
    @Expose
    private String currency;
    /**
     * Always "android"; no constructor argument sets it.
     */
    @Expose
    private String platform = "android";
    @Expose
    private long bundle_id;
    @Expose
    private String coupon_code;
    @Expose
    private int discount_amount;
    @Expose
    private String region;

    /**
     * shippingAddress and the PreOrder's image list must be non-null because both are
     * dereferenced. The int prices widen to double, so 1999 is stored as 1999.0.
     */
    public Order(String referralCode, String uuid, PreOrder preOrder, ShippingAddress shippingAddress,
                 String currency, int totalPrice, int productsPrice, int shippingPrice,
                 int discountAmount, long bundleId, String region, String couponCode, String emailAddress) {
        referral_code = referralCode;
        this.uuid = uuid;
        user = new User(emailAddress, shippingAddress.getName(), shippingAddress.getLastName());
        shipping_addresses.add(new OrderAddress(shippingAddress, emailAddress));
        this.currency = currency;
        total_price = totalPrice;
        products_price = productsPrice;
        shipping_price = shippingPrice;
        discount_amount = discountAmount;
        this.region = region;
        bundle_id = bundleId;
        coupon_code = couponCode;
        generateTiles(preOrder);
    }

    /**
     * The constructor always sets user, so this returns the address's first name, which may itself
     * be null.
     */
    public String getName() {
        return user != null ? user.first_name : "";
    }

    /**
     * Clears tiles, then adds one tile per image. The file name is the text after the last "/", so
     * "/data/p1.jpg" gives "p1.jpg", and a path with no "/" keeps the whole string because -1 + 1
     * = 0.
     */
    private void generateTiles(PreOrder preOrder) {
        tiles.clear();
        for (DbImage image : preOrder.getImages()) {
            Tile tile = new Tile(image.getImageFileForUpload().substring(image.getImageFileForUpload().lastIndexOf("/") + 1),
                    image.getUploadingName());
            tiles.add(tile);
        }
    }

    private static class OrderAddress {
        @Expose
        private String email;
        @Expose
        private String first_name;
        @Expose
        private String last_name;
        @Expose
        private String address_line_a;
        @Expose
        private String address_line_b;
        @Expose
        private String city;
        @Expose
        private String state;
        @Expose
        private String zip;
        @Expose
        private String country;
        @Expose
        private String gmaps_place_id;
        @Expose
        private String gmaps_hr_address;

        OrderAddress(ShippingAddress shippingAddress, String emailAddress) {
            email = emailAddress;
            first_name = shippingAddress.getName();
            last_name = shippingAddress.getLastName();
            address_line_a = shippingAddress.getStreet_a();
            // A non-empty place unit replaces street_b as the second address line.
            address_line_b = !TextUtils.isEmpty(shippingAddress.getPlaceUnit()) ? shippingAddress.getPlaceUnit() : shippingAddress.getStreet_b();
            city = shippingAddress.getCity();
            state = shippingAddress.getState();
            zip = shippingAddress.getZip();
            country = shippingAddress.getCountry();
            gmaps_place_id = shippingAddress.getPlaceId();
            gmaps_hr_address = shippingAddress.getPlaceReadable();
        }
    }

    private static class User {
        @Expose
        private String email;
        @Expose
        private String first_name;
        @Expose
        private String last_name;

        User(String email, String first_name, String last_name) {
            this.email = email;
            this.first_name = first_name;
            this.last_name = last_name;
        }
    }

    /**
     * product_type and quantity stay at 1 for every tile, since only the name and UUID come from
     * the image.
     */
    private static class Tile {
        @Expose
        private String file_name;
        @Expose
        private String tile_uuid;
        @Expose
        private int product_type = 1;
        @Expose
        private int quantity = 1;

        Tile(String fileName, String uuid) {
            file_name = fileName;
            tile_uuid = uuid;
        }
    }
}
