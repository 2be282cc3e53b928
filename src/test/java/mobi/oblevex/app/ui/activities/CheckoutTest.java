/*
 * Robolectric tests of CheckoutActivity, run through AppDriver with the BackendStub behind it.
 * Each test starts from stored prices and a three-image pre-order made with ReviewImagesTest's
 * helpers. It reaches checkout either from Review's Next or by launching it with the extras Review
 * would pass, then drives it as a user does: typing the address and card, tapping Next and using
 * the bars' pop-up menus. The checks cover what the screen shows in each state and what reached
 * the BackendStub (orders, users, cards), Realm and the pref_file preferences.
 */
package mobi.oblevex.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.io.IOException;
import java.util.List;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.CreditCard;
import mobi.oblevex.app.beans.ShippingAddress;
import mobi.oblevex.app.beans.json.UserCardJsonData;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.stubs.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J26: the checkout screen, opened from Review's Next on a first order (no address, no card), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    private BackendStub backend;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws IOException {
        backend = BackendStub.start();
        backend.reset();
        prefs = AppDriver.app().getSharedPreferences("pref_file", 0);
        AppDriver.startProviders();
        // Prices go in before any screen opens; each test then adds its own pre-order with
        // storePreOrder.
        ReviewImagesTest.storePrices(1);
    }

    @After
    public void tearDown() {
        AppDriver.closeScreens();
    }

    /** J26: an address and a new card typed in, then the order is paid, placed and Upload opens. */
    @Test
    public void newCardPaysAndPlacesTheOrder() throws IOException {
        // On a first order Review's Next finds no address and no card, so the address form opens.
        CheckoutActivity checkout = fromReview(ReviewImagesTest.storePreOrder(3));
        typeAddress(checkout);
        // The first Next saves the address and moves to the card form; the second one pays.
        tapNext(checkout);
        typeCard(checkout, "4242424242424242");
        tapNext(checkout);

        // A paid order moves on to the upload screen.
        assertEquals(UploadActivity.class.getName(), AppDriver.nextScreen().getComponent().getClassName());
        List<JsonObject> orders = backend.orders();
        assertEquals(1, orders.size());
        // 2900 is a hundred times the $29 the pay button shows for this order.
        assertEquals(2900, orders.get(0).get("charged_amount").getAsInt());
        JsonObject address = orders.get(0).getAsJsonArray("shipping_addresses").get(0).getAsJsonObject();
        // The state reaches the order as the name picked from the list, and the city and zip
        // arrive as typed.
        assertEquals("Springfield Illinois 62701", address.get("city").getAsString() + " " + address.get("state").getAsString()
                + " " + address.get("zip").getAsString());
        // The backend holds a user carrying the email typed into the address form.
        assertEquals("ann@example.com", backend.users().get(0).get("email").getAsString());
        String customer = prefs.getString("user_payment_id", "");
        // The new card is saved once, under the customer id the app stored.
        assertEquals(1, backend.cards(customer).size());
        // The test waits for the card to appear in Realm before reading its digits.
        AppDriver.waitUntil("the card stored", () -> storedCard() != null);
        assertEquals(4242, storedCard().getLastDigits());
        // This flag makes the next launch go to the upload screen.
        assertTrue(prefs.getBoolean("post_purchase_flag", false));
    }

    /** A first-time user: address form, then the card form, back to the summary, edit the address, back to Review. */
    @Test
    public void firstAddressGoesToTheCardFormThenTheSummary() throws IOException {
        String id = ReviewImagesTest.storePreOrder(3);
        CheckoutActivity checkout = fromReview(id);
        // With no address yet, Next reads "Deliver here" and stays disabled until the form is
        // filled; the card section is hidden.
        assertEquals("Deliver here", AppDriver.text(checkout, R.id.btn_next));
        assertFalse(checkout.findViewById(R.id.btn_next).isEnabled());
        assertEquals(View.GONE, checkout.findViewById(R.id.card_container).getVisibility());
        typeAddress(checkout);
        tapNext(checkout);
        // CARD_EDIT
        AppDriver.waitUntil("the card form alone", () -> checkout.findViewById(R.id.address_container).getVisibility() == View.GONE
                && checkout.findViewById(R.id.et_number) != null);
        assertEquals("Payment card", checkout.getSupportActionBar().getTitle());
        // The pay button shows the order amount and stays disabled until a card is typed.
        assertEquals("Pay $29", AppDriver.text(checkout, R.id.btn_next));
        assertFalse(checkout.findViewById(R.id.btn_next).isEnabled());
        // Back from the card form returns to the summary with the saved address, not to Review.
        checkout.onBackPressed();
        // SINGLE_ADDRESS
        AppDriver.waitUntil("the address bar", () -> checkout.findViewById(R.id.address_line) != null);
        assertEquals("Checkout", checkout.getSupportActionBar().getTitle());
        assertTrue(AppDriver.text(checkout, R.id.address_line).startsWith("Ann Lee, 1 Main St, Springfield"));
        // On the summary the card form sits below the address.
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.et_number).getVisibility());
        // Edit reopens the address form filled with the saved values, and Next becomes Save.
        menu(checkout, R.id.address_container, "Edit");
        AppDriver.waitUntil("the address form", () -> checkout.findViewById(R.id.et_first_name) != null);
        assertEquals("ann@example.com", AppDriver.text(checkout, R.id.email));
        EditDataTest.type(checkout, R.id.et_city, "Shelbyville");
        assertEquals("Save", AppDriver.text(checkout, R.id.btn_next));
        tapNext(checkout);
        AppDriver.waitUntil("the edited address", () -> checkout.findViewById(R.id.address_line) != null
                && AppDriver.text(checkout, R.id.address_line).contains("Shelbyville"));
        // Back from the summary leaves checkout for Review, carrying the same pre-order id.
        checkout.onBackPressed();
        Intent review = AppDriver.nextScreen();
        assertEquals(ReviewImagesActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(id, review.getStringExtra("pre_order"));
    }

    /** A returning user with an address and a card: the summary, then removing the card and the address. */
    @Test
    public void savedAddressAndCardShowTheSummaryAndTheirMenusRemoveThem() throws IOException {
        // Without a pre_order extra, checkout sends the user home.
        AppDriver.launch(CheckoutActivity.class, new Intent());
        assertEquals(HomeActivity.class.getName(), AppDriver.nextScreen().getComponent().getClassName());
        String customer = storeAddressAndCard();
        // The same extras Review puts: the pre-order id, the amount and the currency.
        CheckoutActivity checkout = AppDriver.launch(CheckoutActivity.class, new Intent(AppDriver.app(), CheckoutActivity.class)
                .putExtra("pre_order", ReviewImagesTest.storePreOrder(3)).putExtra("amount_order", 29.0).putExtra("currency", "USD"));
        // DEFAULT_FULL
        AppDriver.waitUntil("the card bar", () -> checkout.findViewById(R.id.card_number) != null);
        // With an address and a card stored, checkout opens on the full summary and Next is
        // enabled.
        assertEquals("Visa ending in 4242", AppDriver.text(checkout, R.id.card_number));
        assertTrue(AppDriver.text(checkout, R.id.address_line).startsWith("Ann Lee, 1 Main St"));
        assertTrue(AppDriver.text(checkout, R.id.delivery_note).startsWith("Estimated delivery: "));
        assertTrue(checkout.findViewById(R.id.btn_next).isEnabled());
        // Removing the card deletes it both on the backend and in Realm, and hides the delivery
        // note.
        menu(checkout, R.id.card_container, "Remove card");
        // SINGLE_ADDRESS
        AppDriver.waitUntil("the card form", () -> checkout.findViewById(R.id.et_number) != null);
        assertEquals(0, backend.cards(customer).size());
        assertEquals(null, storedCard());
        assertEquals(View.GONE, checkout.findViewById(R.id.delivery_note).getVisibility());
        // Deleting the only address leaves the empty prompt and a disabled Next.
        menu(checkout, R.id.address_container, "Delete");
        // DEFAULT_EMPTY
        AppDriver.waitUntil("the add-address prompt", () -> checkout.findViewById(R.id.empty_wrapper) != null
                && checkout.findViewById(R.id.empty_wrapper).getVisibility() == View.VISIBLE);
        assertFalse(checkout.findViewById(R.id.btn_next).isEnabled());
    }

    /** A returning user (the thank-you screen of an earlier order) turns the device on the summary, then edits the address. */
    @Test
    public void aReturningUserEditsTheAddressAfterTurningTheDevice() throws IOException {
        // The thank-you screen of an earlier order is open beneath checkout.
        AppDriver.launch(SuccessActivity.class, new Intent());
        storeAddressAndCard();
        CheckoutActivity first = AppDriver.launch(CheckoutActivity.class, new Intent(AppDriver.app(), CheckoutActivity.class)
                .putExtra("pre_order", ReviewImagesTest.storePreOrder(3)).putExtra("amount_order", 29.0).putExtra("currency", "USD"));
        AppDriver.waitUntil("the address bar", () -> first.findViewById(R.id.address_line) != null);
        // Turning the device recreates the activity; the new instance is used from here on, so its
        // own address bar is awaited.
        CheckoutActivity checkout = AppDriver.turn(first);
        AppDriver.waitUntil("the address bar", () -> checkout.findViewById(R.id.address_line) != null);
        menu(checkout, R.id.address_container, "Edit");
        AppDriver.waitUntil("the address form", () -> checkout.findViewById(R.id.et_first_name) != null);
        EditDataTest.type(checkout, R.id.et_city, "Shelbyville");
        tapNext(checkout);
        AppDriver.waitUntil("the edited address", () -> checkout.findViewById(R.id.address_line) != null
                && AppDriver.text(checkout, R.id.address_line).contains("Shelbyville"));
    }

    /** The declined test card: the card error note, no order, nothing left to upload. */
    @Test
    public void declinedCardShowsTheErrorNoteAndPlacesNoOrder() throws IOException {
        CheckoutActivity checkout = fromReview(ReviewImagesTest.storePreOrder(3));
        typeAddress(checkout);
        tapNext(checkout);
        typeCard(checkout, "4000000000000002");
        tapNext(checkout);
        AppDriver.waitUntil("the error note", () -> checkout.findViewById(R.id.error_note).getVisibility() == View.VISIBLE);
        assertEquals("Your card was declined.", AppDriver.text(checkout, R.id.error_note));
        assertTrue(backend.orders().isEmpty());
        assertFalse(prefs.getBoolean("post_purchase_flag", false));
        assertFalse(checkout.isFinishing());
    }

    // ---- the user's side

    /** Review's Next with no address and no card opens Checkout with the extras Review puts. */
    private static CheckoutActivity fromReview(String preOrderId) {
        // Opened with only the pre_order extra; Review adds the rest when it starts checkout.
        ReviewImagesActivity review = AppDriver.launch(ReviewImagesActivity.class,
                new Intent(AppDriver.app(), ReviewImagesActivity.class).putExtra("pre_order", preOrderId));
        // Next is tapped only after the progress bar is gone and the breakdown is shown.
        AppDriver.waitUntil("the breakdown", () -> review.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        review.findViewById(R.id.button_next).performClick();
        CheckoutActivity checkout = (CheckoutActivity) AppDriver.follow(AppDriver.nextScreen());
        // The address form shows because nothing is stored yet, and the caller starts typing
        // there.
        AppDriver.waitUntil("the address form", () -> checkout.findViewById(R.id.et_first_name) != null);
        return checkout;
    }

    private static void typeAddress(Activity checkout) {
        EditDataTest.type(checkout, R.id.et_first_name, "Ann");
        EditDataTest.type(checkout, R.id.et_last_name, "Lee");
        EditDataTest.type(checkout, R.id.email, "ann@example.com");
        EditDataTest.type(checkout, R.id.et_line_1, "1 Main St");
        EditDataTest.type(checkout, R.id.et_city, "Springfield");
        EditDataTest.type(checkout, R.id.et_zip, "62701");
        // The state is chosen from a list dialog rather than typed.
        checkout.findViewById(R.id.tv_state).performClick();
        AppDriver.waitUntil("the state list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView states = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position and id are both 13.
        states.performItemClick(null, 13, 13); // Illinois
    }

    private static void typeCard(Activity checkout, String number) {
        AppDriver.waitUntil("the card form", () -> checkout.findViewById(R.id.et_number) != null);
        EditDataTest.type(checkout, R.id.et_number, number);
        // The expiry goes in as four digits, with no separator.
        EditDataTest.type(checkout, R.id.et_expiration, "1230");
        EditDataTest.type(checkout, R.id.et_cvv, "123");
    }

    private static void tapNext(Activity checkout) {
        View next = checkout.findViewById(R.id.btn_next);
        // Fails the test while Next is disabled, instead of making a click that does nothing.
        assertTrue(next.isEnabled());
        next.performClick();
    }

    /** Opens the menu of the bar in the container and taps the row. */
    private static void menu(Activity checkout, int container, String row) {
        // Both bars have a btn_edit, so the lookup is limited to the given container.
        checkout.findViewById(container).findViewById(R.id.btn_edit).performClick();
        // The menu opens as a pop-up window whose content is a ListView.
        ListView list = (ListView) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's view is built by the adapter, and the one whose text matches is clicked;
            // the loop still goes on over every row.
            TextView item = list.getAdapter().getView(i, null, list).findViewById(R.id.popup_item_text);
            if (row.equals(item.getText().toString())) item.performClick();
        }
    }

    // ---- stored state, as the app stores it

    /** An address, and a card saved on the backend, stored as the app stores them. */
    private static String storeAddressAndCard() throws IOException {
        // Creates a card holder for this install's UUID on the backend and takes its first source.
        JsonObject holder = ReviewImagesTest.post("api/v7/payments/card_holders", "{\"uuid\":\"" + ReviewImagesTest.uuid() + "\",\"token\":\"tok_visa_4242_12_2030_a\"}");
        JsonObject source = holder.getAsJsonArray("sources").get(0).getAsJsonObject();
        UserCardJsonData card = new Gson().fromJson(source, UserCardJsonData.class);
        Realm realm = Realm.getDefaultInstance();
        // The address and the card go into Realm in one transaction.
        realm.executeTransaction(r -> {
            r.copyToRealm(new ShippingAddress(1, "Ann", "Lee", "ann@example.com", "1 Main St", "", "Springfield", "Illinois", "62701", "United States"));
            // The card's id is the first entry of the source's source_id array.
            r.copyToRealm(new CreditCard(source.getAsJsonArray("source_id").get(0).getAsInt(), card));
        });
        realm.close();
        String customer = holder.get("customer_id").getAsString();
        // Kept under user_payment_id, where the app stores the customer id; the returned value
        // lets the tests query the backend's cards.
        AppDriver.app().getSharedPreferences("pref_file", 0).edit().putString("user_payment_id", customer).apply();
        return customer;
    }

    private static CreditCard storedCard() {
        Realm realm = Realm.getDefaultInstance();
        // Null when no card is stored, which the removal test checks.
        CreditCard card = realm.where(CreditCard.class).findFirst();
        realm.close();
        return card;
    }
}
