/*
 * Drives the Review screen under Robolectric against BackendStub, checking its tile list, price
 * breakdown, hint, promo and coupon dialogs, active-coupon countdown, referral credit and tile
 * removal. Each test first stores prices through storePrices and a pre-order through
 * storePreOrder, both posting to or writing what the app itself would. It then opens Review with
 * open, which waits until the breakdown has loaded. The user-side helpers (openPromo, apply,
 * removeTile) and the dialog finders search the shown dialogs and fragments by their views' ids
 * and texts rather than by position. open, dialogWith, post, uuid, storePrices, storePreOrder and
 * launchFromAFriendsLink are package-visible for EditDataTest and PlaceOrderTest.
 */
package mobi.oblevex.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import javax.imageio.ImageIO;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.DbImage;
import mobi.oblevex.app.beans.PhotoMedia;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.beans.ProductPrice;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.app.ui.fragments.SetupEditDialog;
import mobi.oblevex.app.utils.AppMetaData;
import mobi.oblevex.stubs.BackendStub;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The review screen (J16–J20) with stored pre-orders and prices, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReviewImagesTest {

    /**
     * Timestamp format with a numeric zone offset, fixed to UTC so the coupon expiry strings built
     * by in() do not depend on the machine's zone.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);
    /**
     * Set by setUp and used to add coupons, read referral codes and check request bodies.
     */
    private BackendStub backend;
    /**
     * The app's own preference file, read and written here under the keys the app uses.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // reset runs straight after start so coupons, referral balances and request bodies from an
        // earlier test do not count here.
        backend = BackendStub.start();
        backend.reset();
        // Opened after the reset so the hint, coupon and referral checks read this install's file.
        prefs = AppDriver.app().getSharedPreferences("pref_file", 0);
        // Starts the app's providers before any screen or Realm is touched.
        AppDriver.startProviders();
    }

    /**
     * J17: a stored pre-order opens with its tiles, price breakdown, address and card rows and the hint. With no
     * pre-order, or no prices (a failed start-up stores none), Review closes.
     */
    @Test
    public void reviewShowsTilesBreakdownRowsAndHint() throws IOException {
        // With no pre-order extra at all, Review finishes during launch.
        assertTrue(AppDriver.launch(ReviewImagesActivity.class, new Intent()).isFinishing());
        // A pre-order but no prices stored yet; Review closes later rather than during launch,
        // hence the wait.
        ReviewImagesActivity unpriced = AppDriver.launch(ReviewImagesActivity.class,
                new Intent(AppDriver.app(), ReviewImagesActivity.class).putExtra("pre_order", storePreOrder(3)));
        AppDriver.waitUntil("Review to close", unpriced::isFinishing);
        storePrices(1);
        // Prices must be stored before open, or this screen would close like the one above.
        ReviewImagesActivity review = open(storePreOrder(3));
        assertEquals(3, ((RecyclerView) review.findViewById(R.id.list_photos)).getAdapter().getItemCount());
        // Bundle 1 prices per tile: 3 × $8 = $24, plus $5 shipping gives the $29 total.
        assertEquals("3 tiles × $8", AppDriver.text(review, R.id.first_line));
        assertEquals("$24", AppDriver.text(review, R.id.first_price));
        assertEquals("$5", AppDriver.text(review, R.id.shipping_price));
        assertTrue(AppDriver.text(review, R.id.shipping_line).startsWith("Arrives by "));
        assertEquals("$29", AppDriver.text(review, R.id.expand_total));
        // Free shipping starts at 7 tiles, as the 7-tile row of the next test shows, so 3 tiles
        // are 4 short.
        assertEquals("Add 4 more tiles for free shipping", AppDriver.text(review, R.id.free_shipping_note));
        assertEquals(review.getString(R.string.review_add_address_btn_long), AppDriver.text(review, R.id.btn_address));
        assertEquals(review.getString(R.string.price_add_credit_card), AppDriver.text(review, R.id.btn_card));
        assertEquals(View.VISIBLE, review.findViewById(R.id.message_wrapper).getVisibility());
        // Dismissing the hint hides it and stores false, so later launches skip it.
        review.findViewById(R.id.button_gotit).performClick();
        assertEquals(View.GONE, review.findViewById(R.id.message_wrapper).getVisibility());
        assertFalse(prefs.getBoolean("user_show_review_hint", true));
    }

    /** The breakdown rules: per-unit or package prices, extra tiles, and shipping free from an amount. */
    @Test
    public void breakdownPerUnitAndPackageWithExtraTilesAndFreeShipping() throws IOException {
        // Bundle 2 is a $20 starter pack for 3 tiles plus $7 per extra tile; for example 10 tiles
        // cost 20 + 7 × 7 = $69, and shipping is free from 7 tiles.
        Object[][] cases = {
                // bundle, tiles, first line, first price, extra line (null: none), shipping, total, note (null: none)
                {1, 6, "6 tiles × $8", "$48", null, "$5", "$53", "Add 1 more tile for free shipping"},
                {1, 7, "7 tiles × $8", "$56", null, "Free", "$56", null},
                {2, 3, "Starter pack", "$20", null, "$5", "$25", null},
                {2, 4, "Starter pack", "$20", "1 extra tile at $7", "$5", "$32", null},
                {2, 10, "Starter pack", "$20", "7 extra tiles at $7 each", "Free", "$69", null}};
        for (Object[] c : cases) {
            // storePrices deletes the old prices first, so each row sees only its own bundle.
            storePrices((Integer) c[0]);
            ReviewImagesActivity review = open(storePreOrder((Integer) c[1]));
            assertEquals(c[2], AppDriver.text(review, R.id.first_line));
            assertEquals(c[3], AppDriver.text(review, R.id.first_price));
            // shown gives null for a hidden view, which matches the rows whose expected line or
            // note is null.
            assertEquals(c[4], shown(review, R.id.second_line));
            assertEquals(c[5], AppDriver.text(review, R.id.shipping_price));
            assertEquals(c[6], AppDriver.text(review, R.id.expand_total));
            assertEquals(c[7], shown(review, R.id.free_shipping_note));
        }
    }

    /** J18: the promo code dialog. */
    @Test
    public void promoCodeDialogRejectsEmptyAndInvalidCodesAndAppliesValidOne() throws IOException {
        storePrices(1);
        ReviewImagesActivity review = open(storePreOrder(3));
        AlertDialog promo = openPromo(review);
        // An empty code sets an error on the field and keeps the dialog open, with no request
        // needed.
        promo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter a code", ((TextInputLayout) promo.findViewById(R.id.til_promo)).getError().toString());
        assertTrue(promo.isShowing());
        apply(promo, "NOSUCHCODE");
        // An unknown code closes the promo dialog and opens an error dialog whose negative button
        // offers chat.
        AlertDialog error = (AlertDialog) dialogWith(android.R.id.message, "Unknown code");
        assertEquals("Chat with us", error.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        error.dismiss();
        // The promo dialog closed, so it is opened again for the valid code.
        apply(openPromo(review), "WELCOME5");
        // The code is checked by the backend, so the line appears only after the reply.
        AppDriver.waitUntil("the promo line", () -> AppDriver.text(review, R.id.promo_line).equals("Promo code WELCOME5"));
        // $5 off the $29 total leaves $24, and the old total stays visible beside it.
        assertEquals("$5", AppDriver.text(review, R.id.promo_price));
        assertEquals("$24", AppDriver.text(review, R.id.expand_total));
        assertEquals("$29", AppDriver.text(review, R.id.expand_old));
    }

    /** The texts of each coupon type and validity, in the coupon dialog and the banner. */
    @Test
    public void couponDialogAndBannerTellEachCouponType() throws IOException {
        storePrices(1);
        // Three coupons expiring in a day, three hours and ten minutes; the validity texts below
        // follow from these offsets, while WELCOME5 and TENOFF are not added here.
        backend.addCoupon("HALF", BackendStub.PERCENT_OFF_2, 50, null, null, in(Duration.ofDays(1)));
        backend.addCoupon("GIFT", BackendStub.FREE_TILES, 2, 4, null, in(Duration.ofHours(3)));
        backend.addCoupon("LAST", BackendStub.MONEY_OFF, 200, null, "USD", in(Duration.ofMinutes(10)));
        // Each row: code, the offer text shown in both the dialog and the banner, and the validity
        // text.
        String[][] cases = {
                {"WELCOME5", "Get $5 off your order", "Valid for 7 days"},
                {"TENOFF", "Get 10% off your order", "Valid for 7 days"},
                {"HALF", "Get 50% off your order", "Valid for 1 day"},
                {"GIFT", "Buy any 4 tiles, get 2 free", "Valid for 3 hours"},
                {"LAST", "Get $2 off your order", "Valid for 10 minutes"}};
        for (String[] c : cases) {
            // a fresh screen each time, without the coupon activated before (it would be applied)
            prefs.edit().remove("active_coupon").apply();
            ReviewImagesActivity review = open(storePreOrder(3));
            apply(openPromo(review), c[0]);
            // The coupon dialog is found by its first text line, since other dialogs may also be
            // showing.
            Dialog coupon = dialogWith(R.id.text_line_1, c[1]);
            assertEquals(c[2], ((TextView) coupon.findViewById(R.id.text_line_2)).getText().toString());
            // The banner on Review shows the same offer text as the dialog.
            assertEquals(View.VISIBLE, review.findViewById(R.id.coupon_notice).getVisibility());
            assertEquals(c[1], AppDriver.text(review, R.id.coupon_prefix));
            // Confirms the dialog so the next row starts without it.
            coupon.findViewById(R.id.btn_yeah).performClick();
        }
        // the tile coupon needs 4 + 2 tiles: the order of 3 is refused and asked for 3 more
        dialogWith(android.R.id.message, "Add at least 4 tiles to use this code");
        // 4 + 2 = 6 tiles are needed for the free tiles, and the order has 3, so 3 more are asked
        // for.
        dialogWith(android.R.id.message, "Add 3 more tiles to get your free tiles.");
    }

    /** J19: the active coupon stored at launch. */
    @Test
    public void activeCouponCountsDownAndIsAppliedToTheOrder() throws IOException {
        storePrices(1);
        // Activates TENOFF on the backend for this install, the way the app gets a coupon at
        // launch.
        JsonObject reply = post("api/v7/payments/coupons/activate", "{\"uuid\":\"" + uuid() + "\",\"coupon_code\":\"TENOFF\"}");
        // Stores the user_coupon object as JSON text under active_coupon, where Review looks for
        // it at start.
        prefs.edit().putString("active_coupon", reply.get("user_coupon").toString()).apply();
        ReviewImagesActivity review = open(storePreOrder(3));
        assertEquals(View.VISIBLE, review.findViewById(R.id.coupon_notice).getVisibility());
        assertEquals("Get 10% off your order", AppDriver.text(review, R.id.coupon_prefix));
        String left = AppDriver.text(review, R.id.coupon_date);
        // A 7-day coupon is 168 hours, so right after activation the countdown reads 168 : 00 : 00
        // or has ticked into 167.
        assertTrue(left, left.matches("16[78] : \\d\\d : \\d\\d"));
        // Advancing the main looper two seconds lets the countdown tick, so its text must have
        // changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(left, AppDriver.text(review, R.id.coupon_date));
        // The active coupon is also applied to the order, which shows up as a promo line once the
        // backend replies.
        AppDriver.waitUntil("the coupon applied", () -> AppDriver.text(review, R.id.promo_line).equals("Promo code TENOFF"));
        assertEquals("$2", AppDriver.text(review, R.id.promo_price));
        // The 10% discount shows as $2 and the total as $27, against the old $29.
        assertEquals("$27", AppDriver.text(review, R.id.expand_total));
        assertEquals("$29", AppDriver.text(review, R.id.expand_old));
    }

    /** J20: the credit a friend's link gave a new install, then in the other status branches. */
    @Test
    public void referralCreditIsUsedPerTheStatusTheBackendGives() throws IOException {
        // The link gives this install credit and its own referral code, which must match the
        // backend's code for this uuid.
        String code = launchFromAFriendsLink();
        assertEquals(backend.referralCode(uuid()), code);
        storePrices(1);
        // Expiry date ten days ahead in ISO form, passed to the backend with each new balance.
        String expires = LocalDate.now().plusDays(10).toString();
        // Rows run in order on the same install, so each balance replaces the one before; null
        // keeps the link's own 3 tiles.
        Object[][] cases = {
                // credit on the backend (null: the link's 3 tiles), used-credit line, credit bar, note, total
                {null, "3 tiles paid with credit", "Your credit: $24", null, "$0"},
                {5, "3 tiles paid with credit", "Your credit: $24", "You still have 2 free tiles", "$0"},
                {0, null, "You have no referral credit left", "", "$29"}};
        for (Object[] c : cases) {
            if (c[0] != null) backend.setReferralBalance(code, (Integer) c[0], expires);
            ReviewImagesActivity review = open(storePreOrder(3));
            // The credit bar fills after the backend answers, so it is waited for before the other
            // checks.
            AppDriver.waitUntil("the credit bar", () -> AppDriver.text(review, R.id.credit_bar).equals(c[2]));
            assertEquals(c[1], shown(review, R.id.promo_line2));
            assertEquals(c[3], shown(review, R.id.free_shipping_note));
            assertEquals(c[4], AppDriver.text(review, R.id.expand_total));
        }
    }

    /** A new install launched from a friend's invite link, up to the screen it opens; returns the code the app stored as its own. */
    static String launchFromAFriendsLink() {
        // Asks BackendStub for the code of another install, named friend-install, to stand as the
        // inviting friend.
        String friend = BackendStub.start().referralCode("friend-install");
        // Starts the app from the invite link carrying the friend's code, as a new install opened
        // from it.
        AppDriver.start("oblevex://open?referralCode=" + friend);
        // Reads the code the app stored as this install's own, not the friend's; "" if none was
        // stored.
        return AppDriver.app().getSharedPreferences("pref_file", 0).getString("user_referral_code", "");
    }

    /** J16: removing tiles down to the last. */
    @Test
    public void removingTilesRechecksThePromoAndTheLastOneClosesReview() throws IOException {
        storePrices(1);
        // The id is kept to check the stored pre-order after each removal.
        String id = storePreOrder(3);
        ReviewImagesActivity review = open(id);
        // A promo is applied first so the removals can be seen to re-check it.
        apply(openPromo(review), "WELCOME5");
        AppDriver.waitUntil("the promo line", () -> AppDriver.text(review, R.id.promo_line).equals("Promo code WELCOME5"));
        // Removes the first tile through the tile sheet, the way a user does.
        removeTile(review, 0);
        AppDriver.waitUntil("the price of 2 tiles", () -> AppDriver.text(review, R.id.first_line).equals("2 tiles × $8"));
        // Removing a tile sends the promo to the validate endpoint again, which this waits to see.
        AppDriver.waitUntil("the promo re-checked", () -> backend.lastBody("api/v7/promo/validate") != null);
        // 2 tiles × $8 = $16, plus $5 shipping, minus the $5 promo gives $16, so the promo still
        // holds.
        AppDriver.waitUntil("the promo kept", () -> AppDriver.text(review, R.id.expand_total).equals("$16"));
        // The removal is also written to Realm, so the stored pre-order holds 2 images.
        assertEquals(Integer.valueOf(2), storedTiles(id));
        assertEquals("Promo code WELCOME5", AppDriver.text(review, R.id.promo_line));
        removeTile(review, 1);
        // The line keeps the plural "tiles" even for one tile.
        AppDriver.waitUntil("the price of 1 tile", () -> AppDriver.text(review, R.id.first_line).equals("1 tiles × $8"));
        // Removing the last tile closes Review and deletes the stored pre-order, so storedTiles
        // returns null.
        removeTile(review, 0);
        AppDriver.waitUntil("Review to close", review::isFinishing);
        AppDriver.waitUntil("the pre-order deleted", () -> storedTiles(id) == null);
    }

    // ---- the user's side

    static ReviewImagesActivity open(String preOrderId) {
        // The pre-order is passed by id in the pre_order extra, and Review loads it from Realm.
        ReviewImagesActivity review = AppDriver.launch(ReviewImagesActivity.class,
                new Intent(AppDriver.app(), ReviewImagesActivity.class).putExtra("pre_order", preOrderId));
        // The progress bar hides once the breakdown is built, so the price views are filled when
        // open returns.
        AppDriver.waitUntil("the breakdown", () -> review.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return review;
    }

    /**
     * Opens the promo dialog from the promo line and returns it.
     */
    private static AlertDialog openPromo(Activity review) {
        // The promo line is tapped the way a user opens the code dialog.
        review.findViewById(R.id.promo_line).performClick();
        // an earlier screen's answer may open a dialog meanwhile: look for the promo one
        AlertDialog[] promo = new AlertDialog[1];
        // Looks through every shown dialog for one that has the promo field; if several match, the
        // last one wins.
        AppDriver.waitUntil("the promo dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only a showing dialog counts, so one already dismissed is never returned.
                if (d instanceof AlertDialog && d.isShowing() && d.findViewById(R.id.et_promo) != null) promo[0] = (AlertDialog) d;
            }
            return promo[0] != null;
        });
        // Returned once found so the test can type into it.
        return promo[0];
    }

    /**
     * Types the code and taps the positive button; any error or reply is checked by the caller.
     */
    private static void apply(AlertDialog promo, String code) {
        ((EditText) promo.findViewById(R.id.et_promo)).setText(code);
        // The positive button starts the check, whether the code is empty, unknown or valid.
        promo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the tile, then "Remove" in the sheet. */
    private static void removeTile(ReviewImagesActivity review, int position) {
        // The tile list on Review; tiles are addressed by adapter position.
        RecyclerView tiles = review.findViewById(R.id.list_photos);
        // A view holder exists only once the position is laid out, so the click waits for it.
        AppDriver.waitUntil("the tile", () -> tiles.findViewHolderForAdapterPosition(position) != null);
        // The tap goes to the photo view inside the tile, which opens the tile's sheet.
        tiles.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.photo).performClick();
        // Array holder so the lambda can hand out the sheet's list.
        RecyclerView[] rows = new RecyclerView[1];
        AppDriver.waitUntil("the tile sheet", () -> {
            // The sheet is a SetupEditDialog fragment whose root view is the row list; it is
            // searched among all the screen's fragments.
            for (Fragment f : review.getSupportFragmentManager().getFragments()) {
                if (f instanceof SetupEditDialog && f.getView() != null) rows[0] = (RecyclerView) f.getView();
            }
            // Waits until the DELETE row is laid out, not just until the sheet exists.
            return rows[0] != null && rows[0].findViewHolderForAdapterPosition(SetupEditDialog.DELETE) != null;
        });
        // Taps the delete row of the sheet.
        rows[0].findViewHolderForAdapterPosition(SetupEditDialog.DELETE).itemView.performClick();
    }

    /** The text of a view, or null while it is hidden. */
    private static String shown(Activity activity, int id) {
        // Throws if the id is missing on this screen, since the view is used without a null check.
        View view = activity.findViewById(id);
        // Only the VISIBLE state counts, so a view that is invisible or gone reads as null.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    /** Waits for a shown dialog whose view with this id reads the text. */
    static Dialog dialogWith(int id, String text) {
        // Array holder for the lambda's result.
        Dialog[] found = new Dialog[1];
        // Waits until some shown dialog has a view with this id reading exactly this text.
        AppDriver.waitUntil("a dialog saying " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // A dismissed dialog is skipped, so only one still showing can match.
                View v = d.isShowing() ? d.findViewById(id) : null;
                // Exact whole-text match on a TextView; if several dialogs match, the last one
                // listed wins.
                if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) found[0] = d;
            }
            return found[0] != null;
        });
        // Returned so the caller can check its other views or buttons.
        return found[0];
    }

    // ---- stored state, as the app stores it

    /** The region's prices of a bundle from the start-up reply, stored as SplashActivity stores them. */
    static void storePrices(int bundle) throws IOException {
        // Posts the start-up request with this install's uuid, the bundle as a string and the
        // country in upper case, and keeps the reply's price_list object.
        JsonObject list = post("api/v7/infra/app_installs/startup", "{\"uuid\":\"" + uuid() + "\",\"bundle_id\":\"" + bundle
                + "\",\"region\":\"" + MyApp.getCountry().toUpperCase() + "\"}").getAsJsonObject("price_list");
        // Realm instance opened here and closed after the write.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // Clears old prices first so a second call replaces them rather than adding to them.
            r.where(ProductPrice.class).findAll().deleteAllFromRealm();
            // Product prices and shipping prices are both stored as ProductPrice rows, in one
            // transaction with the delete.
            r.createAllFromJson(ProductPrice.class, list.get("products_price").toString());
            r.createAllFromJson(ProductPrice.class, list.get("shipping_price").toString());
        });
        // Closed after the write, matching the getDefaultInstance above.
        realm.close();
    }

    /** A pre-order of photos written to files, stored as MediaViewModel stores a selection. */
    static String storePreOrder(int tiles) throws IOException {
        // A random id per call, so pre-orders from earlier calls in the same test never clash.
        String id = UUID.randomUUID().toString();
        PhotoMedia[] photos = new PhotoMedia[tiles];
        for (int i = 0; i < tiles; i++) {
            // Files are named from the id and the index, so each pre-order's files are distinct.
            File file = new File(AppDriver.app().getFilesDir(), id + "-" + i + ".jpg");
            // A 64 × 64 image with no pixels set; the files are written before the transaction, so
            // a write failure throws before anything is stored.
            ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", file);
            // The width and height match the image written, and the file's own path and folder are
            // used.
            photos[i] = new PhotoMedia(null, file.getName(), file.getPath(), 64, 64, file.getPath(), file.getParent(),
                    file.lastModified(), true, false);
        }
        // Realm instance opened here and closed after the write.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // Creates the PreOrder with the random id as its key.
            PreOrder order = r.createObject(PreOrder.class, id);
            for (PhotoMedia photo : photos) {
                // One DbImage per photo, appended in index order, so tile positions follow the
                // file order.
                DbImage image = r.createObject(DbImage.class);
                image.setData(photo);
                order.getImages().add(image);
            }
        });
        // Closed after the transaction, as in storePrices.
        realm.close();
        // Returned so the caller can open Review on it or check it later.
        return id;
    }

    /**
     * Counts the stored images of a pre-order, or returns null once it has been deleted.
     */
    private static Integer storedTiles(String id) {
        Realm realm = Realm.getDefaultInstance();
        PreOrder order = realm.where(PreOrder.class).equalTo("id", id).findFirst();
        // The size is read before the Realm is closed, since the object is not usable after close.
        Integer tiles = order == null ? null : order.getImages().size();
        realm.close();
        return tiles;
    }

    static String uuid() {
        // The installation UUID the app uses, read the same way, so requests here match the app's
        // own.
        return new AppMetaData(AppDriver.app()).getInstallationUUID();
    }

    /**
     * An expiry time this far from now, formatted with STAMP.
     */
    private static String in(Duration duration) {
        // Added to the current instant, so coupon lifetimes count from the moment the test runs.
        return STAMP.format(Instant.now().plus(duration));
    }

    static JsonObject post(String path, String json) throws IOException {
        // The base comes from the oblevex.api.base system property, with a local default, plus the
        // path.
        Request request = new Request.Builder().url(System.getProperty("oblevex.api.base", "http://127.0.0.1:8089/") + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
        // Executes the call synchronously and parses the body as a JSON object; an error or a
        // non-object reply throws here.
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }
}
