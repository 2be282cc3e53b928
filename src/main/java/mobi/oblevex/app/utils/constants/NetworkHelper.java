package mobi.oblevex.app.utils.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Addresses of the app's own backend. Every URL is absolute and starts with BASE_URL, which is the
 * setting "oblevex.api.base" and must end with "/". The Retrofit client uses BASE_URL as its base.
 */
public class NetworkHelper {

    public static final String BASE_URL = System.getProperty("oblevex.api.base", "http://127.0.0.1:8089/");

    /**
     * The customer id follows directly, then "/sources", "/sources/charge" or "/sources/remove".
     */
    public static final String URL_CARD = BASE_URL + "api/v7/payments/customers/";

    public static final String URL_PAY_HOLDER = BASE_URL + "api/v7/payments/card_holders";

    public static final String URL_PAY_FIRST = BASE_URL + "api/v7/payments/charges/new_card";

    public static final String URL_COUPON = BASE_URL + "api/v7/payments/charges/free_coupon";

    public static final String URL_ITREK = BASE_URL + "api/v7/payments/charges/itrek";

    public static final String URL_ORDER = BASE_URL + "api/v7/orders";

    /**
     * Has no query, because "?bundle_id=" may be appended.
     */
    public static final String URL_VALIDATE_CODE = BASE_URL + "api/v7/promo/validate";

    public static final String URL_ACTIVATE_CODE = BASE_URL + "api/v7/promo/check";

    public static final String URL_REFERRALS_VALUE = BASE_URL + "api/v7/referrals/value";

    public static final String URL_SHARE = BASE_URL + "api/v7/referrals/share";

    public static final String URL_REFERRALS = BASE_URL + "api/v7/referrals/apply";

    /**
     * URL_USER and URL_USER_2 both register the user's name and e-mail.
     */
    public static final String URL_USER = BASE_URL + "api/v7/orders/users/create";

    public static final String URL_USER_2 = BASE_URL + "api/v7/orders/users/create";

    /**
     * The place id follows directly.
     */
    public static final String URL_ADDRESS = BASE_URL + "api/v7/places/";

    /**
     * Takes a TileUploadingData for each uploaded tile of the last order.
     */
    public static final String URL_TILE_UPLOADED = BASE_URL + "api/v7/orders/tiles/uploaded";

    /**
     * S3 key prefixes of the decor folders; the header shows the part between "wall-decor/" and
     * "/thumbnails".
     */
    public static final List<String> AMAZON_DECOR_CATEGORIES = Collections.unmodifiableList(Arrays.asList(
            "wall-decor/floral/thumbnails",
            "wall-decor/abstract/thumbnails",
            "wall-decor/nature/thumbnails",
            "wall-decor/quotes/thumbnails"));
}
