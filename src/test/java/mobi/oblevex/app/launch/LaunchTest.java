/*
 * Robolectric tests of the app's start. AppDriver.start launches from the launcher or from a deep
 * link and returns the intent of the screen the launch leads to. The BackendStub answers the
 * start-up call, and the tests check what lands in Realm and in the pref_file preferences: price
 * rows, saved cards, the referral code and credit, and an activated coupon. One test stops the
 * BackendStub, so the After method starts it again for the tests that follow.
 */
package mobi.oblevex.app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmList;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.CreditCard;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.beans.ProductPrice;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.app.ui.activities.HomeActivity;
import mobi.oblevex.app.ui.activities.UploadActivity;
import mobi.oblevex.app.utils.AppMetaData;
import mobi.oblevex.app.utils.constants.NetworkHelper;
import mobi.oblevex.stubs.BackendStub;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The launch from the launcher or a link (jobs J01 to J04). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private BackendStub backend;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        backend = BackendStub.start();
        backend.reset();
        // The launch can lead to HomeActivity, which plays the intro video.
        AppDriver.provideIntroVideo();
        prefs = AppDriver.app().getSharedPreferences("pref_file", 0);
    }

    @After
    public void backendUp() {
        // aFailedStartUpCallShowsItsToastAndGoesOnToHome stops the BackendStub; starting it here
        // keeps that stop from reaching later tests.
        BackendStub.start();
    }

    @Test
    public void launchStoresPricesAndSavedCardsAndOpensHomeWithTheStoredPreOrder() throws Exception {
        String uuid = new AppMetaData(AppDriver.app()).getInstallationUUID();
        // The body names this install's UUID, so the card holder is created for this install and
        // the start-up reply can return its card.
        String body = "{\"UUID\":\"" + uuid + "\",\"email_address\":\"ann@example.com\",\"stripe_card_token\":\"tok_visa_4242_12_2031_ab12cd34\"}";
        // Posted straight to the BackendStub before the launch; close releases the response, which
        // is not read.
        new OkHttpClient().newCall(new Request.Builder().url(NetworkHelper.URL_PAY_HOLDER)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().close();
        Realm realm = Realm.getDefaultInstance();
        // Stores a pre-order with an empty image list; the launch is expected to hand its id to
        // home.
        realm.executeTransaction(r -> r.createObject(PreOrder.class, "order-1").setImages(new RealmList<>()));

        Intent home = AppDriver.start(null);

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("order-1", home.getStringExtra("pre_order"));
        // More than one US row means the start-up reply's prices are stored, not only the first
        // one.
        assertTrue(realm.where(ProductPrice.class).equalTo("region", "US").findAll().size() > 1);
        // The first stored row is a product row, not a shipping one.
        assertEquals("product", realm.where(ProductPrice.class).findAll().get(0).getType());
        CreditCard card = realm.where(CreditCard.class).findFirst();
        assertEquals(4242, card.getLastDigits());
        // The card's Realm id equals the source_id the backend lists first for the customer id
        // that the launch stored under user_payment_id.
        assertEquals(backend.cards(prefs.getString("user_payment_id", "")).get(0).get("source_id").getAsLong(), card.getId());
    }

    @Test
    public void aFailedStartUpCallShowsItsToastAndGoesOnToHome() {
        // With no server the start-up call fails, yet the launch still reaches home.
        BackendStub.stop();

        Intent home = AppDriver.start(null);

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error during sync with server"));
        // no prices were stored, for this region or the US: home opens with its default price
        assertEquals(AppDriver.app().getString(R.string.home_price), AppDriver.text(AppDriver.follow(home), R.id.price));
    }

    @Test
    public void aCouponLinkIsActivatedOnHomeAndAnInvalidOneIsRefusedAndLogged() {
        AppDriver.follow(AppDriver.start("oblevex://open?coupon_code=WELCOME5"));
        AppDriver.waitUntil("the coupon to be activated", () -> prefs.contains("active_coupon"));
        // The stored coupon carries the link's code, and no deep_link_promo_code key is left
        // behind.
        assertTrue(prefs.getString("active_coupon", "").contains("WELCOME5"));
        assertFalse(prefs.contains("deep_link_promo_code"));

        // Cleared so the keys checked below can only come from the second launch.
        prefs.edit().clear().apply();
        AppDriver.follow(AppDriver.start("oblevex://open?coupon_code=NOSUCHCODE"));
        // The refusal shows only in the log, so the test waits for that line before checking the
        // preferences.
        AppDriver.waitUntil("the refusal to be logged", () -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.contains("Failed promocode: NOSUCHCODE")));
        assertFalse(prefs.contains("deep_link_promo_code"));
        // The null default makes this fail if any coupon was stored.
        assertNull(prefs.getString("active_coupon", null));
    }

    @Test
    public void aReferralLinkStoresTheCreditItGives() {
        backend.setReferralBalance("FRIEND7", 0, "2031-01-31");

        AppDriver.start("oblevex://open?referralCode=FRIEND7");

        // The link's inviter code earns this install a positive balance and an expiration.
        assertTrue(prefs.getInt("user_referral_balance", 0) > 0);
        assertFalse(prefs.getString("user_referral_expiration", "").isEmpty());
        // The default is true, so the test passes only if false was stored.
        assertFalse(prefs.getBoolean("user_referral_invited", true));
        JsonObject request = new com.google.gson.Gson().fromJson(backend.lastBody(NetworkHelper.URL_REFERRALS), JsonObject.class);
        assertEquals("FRIEND7", request.get("inviter_code").getAsString());
        // the install's own code, as the start-up gave it and the app stored it
        assertEquals(backend.referralCode(new AppMetaData(AppDriver.app()).getInstallationUUID()), request.get("invitee_code").getAsString());
        // The invitee code that was sent equals the one kept under user_referral_code.
        assertEquals(request.get("invitee_code").getAsString(), prefs.getString("user_referral_code", ""));
    }

    @Test
    public void afterAPaidOrderTheLaunchGoesToTheUpload() {
        // Set as a paid order sets it; with the flag on, the launch skips home.
        prefs.edit().putBoolean("post_purchase_flag", true).apply();

        assertEquals(UploadActivity.class.getName(), AppDriver.start(null).getComponent().getClassName());
    }
}
