package mobi.oblevex.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import java.io.IOException;

import io.realm.Realm;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.CreditCard;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.stubs.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Placing the order with Review's Next (J25), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {

    private BackendStub backend;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        backend = BackendStub.start();
        backend.reset();
        prefs = AppDriver.app().getSharedPreferences("pref_file", 0);
        AppDriver.startProviders();
    }

    @After
    public void tearDown() {
        AppDriver.closeScreens();
    }

    /** J25: the saved card is charged the order's price, the order is placed and Upload opens. */
    @Test
    public void nextChargesTheSavedCardAndPlacesTheOrder() throws IOException {
        EditDataTest.storeAddress();
        String customer = EditDataTest.storeCard("4242");
        ReviewImagesActivity review = EditDataTest.openReview();
        AppDriver.waitUntil("the card", () -> AppDriver.text(review, R.id.btn_card).startsWith("Visa"));
        review.findViewById(R.id.button_next).performClick();
        assertEquals(UploadActivity.class.getName(), AppDriver.nextScreen().getComponent().getClassName());
        JsonObject order = backend.orders().get(0);
        assertEquals(2900, order.get("charged_amount").getAsInt());
        assertEquals(backend.cards(customer).get(0).get("source_id").getAsInt(), order.get("charged_source_id").getAsInt());
        assertEquals(3, order.getAsJsonArray("tiles").size());
        assertEquals(order.get("order_id").getAsInt(), prefs.getInt("order_id", 0));
        assertTrue(review.isFinishing());
    }

    /** J25, free path: referral credit covers every tile, so no card is needed and nothing is charged. */
    @Test
    public void creditCoveringEveryTilePlacesTheOrderFree() throws IOException {
        ReviewImagesTest.launchFromAFriendsLink();
        EditDataTest.storeAddress();
        ReviewImagesActivity review = EditDataTest.openReview();
        AppDriver.waitUntil("the credit", () -> AppDriver.text(review, R.id.expand_total).equals("$0"));
        review.findViewById(R.id.button_next).performClick();
        assertEquals(UploadActivity.class.getName(), AppDriver.nextScreen().getComponent().getClassName());
        JsonObject order = backend.orders().get(0);
        assertEquals(0, order.get("charged_amount").getAsInt());
        assertEquals(0, order.get("charged_source_id").getAsInt());
    }

    /** Next's checks, each with the code's message: no card, no address, a declined charge, too few tiles for the pack. */
    @Test
    public void nextRefusesWithoutCardAddressOrPackAndWhenDeclined() throws IOException {
        ReviewImagesActivity review = EditDataTest.openReview();
        EditDataTest.storeCard("0341");
        AppDriver.waitUntil("the card", () -> AppDriver.text(review, R.id.btn_card).startsWith("Visa"));
        assertEquals("Please add a shipping address.", next(review));
        EditDataTest.storeAddress();
        AppDriver.waitUntil("the address", () -> AppDriver.text(review, R.id.btn_address).startsWith("Ann"));
        review.findViewById(R.id.button_next).performClick();
        ReviewImagesTest.dialogWith(android.R.id.message, "We're sorry, your card was declined.");
        assertTrue(backend.orders().isEmpty());
        ReviewImagesTest.storePrices(2);
        assertEquals("Add one more photo: orders start at 3 tiles.", next(ReviewImagesTest.open(ReviewImagesTest.storePreOrder(2))));
        // an address without a card (a first order with neither goes to checkout, see CheckoutTest)
        Realm.getDefaultInstance().executeTransaction(r -> r.where(CreditCard.class).findAll().deleteAllFromRealm());
        AppDriver.waitUntil("no card", () -> !AppDriver.text(review, R.id.btn_card).startsWith("Visa"));
        assertEquals("Please add a payment card.", next(review));
    }

    /** Taps Next and returns the toast it shows. */
    private static String next(Activity review) {
        ShadowToast.reset();
        review.findViewById(R.id.button_next).performClick();
        AppDriver.waitUntil("the toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
