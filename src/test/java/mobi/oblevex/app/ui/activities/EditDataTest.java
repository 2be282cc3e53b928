/*
 * Drives the address and card form that opens from Review, and Review's address and card menus,
 * under Robolectric. It checks what the screens show, what Realm holds and what BackendStub
 * received. Each test resets BackendStub, starts the providers and builds stored state with
 * storeAddress, storeCard or ReviewImagesTest's helpers. It then acts as the user through type,
 * pick, menu and follow, and tearDown closes every screen. One EditDataActivity serves both forms:
 * the boolean data_type extra picks the form, and follow waits for whichever form's first field
 * appears. The package-visible helpers can be reused by other tests in the package, and
 * PlaceOrderTest calls storeAddress, storeCard and openReview.
 */
package mobi.oblevex.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.io.IOException;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.CreditCard;
import mobi.oblevex.app.beans.ShippingAddress;
import mobi.oblevex.app.beans.json.CreateCardHolderResponse;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.app.utils.SpaceSpan;
import mobi.oblevex.stubs.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The address and card screen opened from Review, and Review's address and card menus (J21–J24). */
@RunWith(RobolectricTestRunner.class)
public class EditDataTest {

    /** Two digits of a year from now, for expiry dates typed as MMYY. */
    static final String NEXT_YEAR = String.format("%02d", (Year.now().getValue() + 1) % 100);
    /**
     * Set by setUp before each test and read by the assertions on posted users and saved cards.
     */
    private BackendStub backend;

    @Before
    public void setUp() {
        // reset runs right after start so that users and cards saved by an earlier test do not
        // count here; cardIsRemovedFromReviewMenu relies on the same call to make the backend
        // forget a card.
        backend = BackendStub.start();
        backend.reset();
        AppDriver.startProviders();
    }

    @After
    public void tearDown() {
        // Closes the screens this test opened so the next test starts with no activity or dialog
        // left over.
        AppDriver.closeScreens();
    }

    /** J21: the address is added from Review's address row, then edited from its menu. */
    @Test
    public void addressIsAddedAndEditedFromReview() throws IOException {
        ReviewImagesActivity review = openReview();
        review.findViewById(R.id.btn_address).performClick();
        // The address row leads to the form; follow casts the next screen to EditDataActivity and
        // waits for its first field.
        EditDataActivity edit = follow();
        fillAddress(edit);
        edit.findViewById(R.id.btn_next).performClick();
        // Review rebuilds its address row after the form finishes, so the test waits for the full
        // joined text rather than reading it at once.
        AppDriver.waitUntil("the address on Review", () -> AppDriver.text(review, R.id.btn_address).equals("Ann Lee, 1 Main St, Springfield, Illinois, 62701, United States"));
        assertTrue(edit.isFinishing());
        // The form posts the user to the backend asynchronously, so the check waits for exactly
        // one posted user before reading its fields.
        AppDriver.waitUntil("the user posted", () -> backend.users().size() == 1);
        JsonObject user = backend.users().get(0);
        assertEquals(ReviewImagesTest.uuid(), user.get("uuid").getAsString());
        assertEquals("ann@example.com", user.get("email").getAsString());
        assertEquals("Lee", user.get("last_name").getAsString());
        menu(review, R.id.icon_address, "Edit");
        EditDataActivity again = follow();
        // Opening Edit from the menu must prefill the form from the stored address.
        assertEquals("1 Main St", AppDriver.text(again, R.id.et_line_1));
        type(again, R.id.et_city, "Chicago");
        again.findViewById(R.id.btn_next).performClick();
        AppDriver.waitUntil("the edited address", () -> AppDriver.text(review, R.id.btn_address).contains("Chicago"));
        // After the edit Realm still holds one ShippingAddress, so editing replaced the stored row
        // rather than adding a second one.
        assertEquals(1, Realm.getDefaultInstance().where(ShippingAddress.class).findAll().size());
    }

    /** An address outside the device's country opens for editing with its own country's state field. */
    @Test
    public void addressOutsideTheDeviceCountryIsEditedInItsStateField() throws IOException {
        ReviewImagesActivity review = openReview();
        review.findViewById(R.id.btn_address).performClick();
        EditDataActivity edit = follow();
        fillAddress(edit);
        // Picking a country after fillAddress replaces United States, so the Illinois pick no
        // longer applies and the state has to be typed.
        pick(edit, R.id.tv_country, "Australia");
        type(edit, R.id.et_state, "NSW");
        edit.findViewById(R.id.btn_next).performClick();
        AppDriver.waitUntil("the address on Review", () -> AppDriver.text(review, R.id.btn_address).contains("NSW"));
        menu(review, R.id.icon_address, "Edit");
        EditDataActivity again = follow();
        // For this country the typed field til_state is shown and the wrapper_state picker is
        // hidden, so the state reads back from et_state.
        assertEquals(View.VISIBLE, again.findViewById(R.id.til_state).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.wrapper_state).getVisibility());
        assertEquals("NSW", AppDriver.text(again, R.id.et_state));
    }

    /** J22: Delete in the address menu. */
    @Test
    public void addressIsDeletedFromReviewMenu() throws IOException {
        // The address is stored before Review opens, so the row shows it from the start without
        // going through the form.
        storeAddress();
        ReviewImagesActivity review = openReview();
        AppDriver.waitUntil("the address", () -> AppDriver.text(review, R.id.btn_address).startsWith("Ann Lee"));
        menu(review, R.id.icon_address, "Delete");
        // Deleting turns the row back into the add prompt and removes the Realm row.
        AppDriver.waitUntil("the add row", () -> AppDriver.text(review, R.id.btn_address).equals("Add shipping address"));
        assertEquals(0, Realm.getDefaultInstance().where(ShippingAddress.class).findAll().size());
    }

    /** J23: a card the processor declines shows its error; a good one is saved and shown on Review. */
    @Test
    public void cardIsAddedFromReview() throws IOException {
        ReviewImagesActivity review = openReview();
        review.findViewById(R.id.btn_card).performClick();
        EditDataActivity edit = follow();
        // A card number the backend declines; expiry "12" + NEXT_YEAR is December of next year, so
        // the date itself passes.
        typeCard(edit, "4000000000000002", "12" + NEXT_YEAR, "123");
        edit.findViewById(R.id.btn_next).performClick();
        AppDriver.waitUntil("the refusal", () -> AppDriver.text(edit, R.id.error_note).equals("Your card was declined."));
        // The form stays open after a decline so the user can correct the card.
        assertFalse(edit.isFinishing());
        typeCard(edit, "4242424242424242", "12" + NEXT_YEAR, "123");
        edit.findViewById(R.id.btn_next).performClick();
        AppDriver.waitUntil("the card on Review", () -> AppDriver.text(review, R.id.btn_card).equals("Visa ending in 4242"));
        // The customer id is read with "" as default, so cards(customer) looks up the empty key if
        // nothing was stored.
        String customer = AppDriver.app().getSharedPreferences("pref_file", 0).getString("user_payment_id", "");
        assertEquals(1, backend.cards(customer).size());
        // The saved CreditCard's id must equal the source_id the backend gave the card.
        assertEquals(backend.cards(customer).get(0).get("source_id").getAsLong(),
                Realm.getDefaultInstance().where(CreditCard.class).findFirst().getId());
    }

    /** J24: Remove card in the card menu; when the backend does not know the card, the error shows and the card stays. */
    @Test
    public void cardIsRemovedFromReviewMenu() throws IOException {
        // The card is saved on the backend and in Realm before Review opens, so Remove card has
        // something to act on.
        String customer = storeCard("4242");
        ReviewImagesActivity review = openReview();
        AppDriver.waitUntil("the card", () -> AppDriver.text(review, R.id.btn_card).equals("Visa ending in 4242"));
        menu(review, R.id.icon_card, "Remove card");
        AppDriver.waitUntil("the add row", () -> AppDriver.text(review, R.id.btn_card).equals("Add payment card"));
        // A successful removal also deletes the card on the backend side.
        assertTrue(backend.cards(customer).isEmpty());
        // The second storeCard saves the card again; reset then clears the backend, so Realm holds
        // a card the backend no longer has.
        storeCard("4242");
        backend.reset();
        // Review picks up the re-stored Realm card and shows its row again before the menu is
        // used.
        AppDriver.waitUntil("the card", () -> AppDriver.text(review, R.id.btn_card).equals("Visa ending in 4242"));
        menu(review, R.id.icon_card, "Remove card");
        // The failing removal surfaces as a dialog with the backend's message, and the row must
        // still show the card.
        ReviewImagesTest.dialogWith(android.R.id.message, "server error");
        assertEquals("Visa ending in 4242", AppDriver.text(review, R.id.btn_card));
    }

    /** The address rules: the common fields, then state and zip by country group. */
    @Test
    public void addressNeedsStateAndZipByCountry() {
        // Each row runs the same steps; Canada's state is picked from a list, and the other
        // non-null states are typed.
        Object[][] cases = {
                // country, state (picked or typed; null: not needed), zip needed
                {"Canada", "Ontario", true}, {"Germany", null, true}, {"Australia", "NSW", true}, {"Ireland", null, false}};
        for (Object[] c : cases) {
            // A fresh form per row, with data_type true for the address form.
            EditDataActivity edit = AppDriver.launch(EditDataActivity.class,
                    new Intent(AppDriver.app(), EditDataActivity.class).putExtra("data_type", true));
            AppDriver.waitUntil("the form", () -> edit.findViewById(R.id.et_first_name) != null);
            View next = edit.findViewById(R.id.btn_next);
            fillAddress(edit);
            // "ann@example" has no dot after the @, so Next must stay off even though every other
            // field is filled.
            type(edit, R.id.email, "ann@example");
            assertFalse(next.isEnabled());
            type(edit, R.id.email, "ann@example.com");
            pick(edit, R.id.tv_country, (String) c[0]);
            // Clearing the zip after the country pick tests the state and zip rules on their own.
            type(edit, R.id.et_zip, "");
            // Next is on here only when the country needs neither state nor zip; of the four rows
            // only Ireland (null, false) expects it on.
            assertEquals(c[0] + " without state and zip", c[1] == null && !(Boolean) c[2], next.isEnabled());
            if (c[0].equals("Canada")) {
                pick(edit, R.id.tv_state, (String) c[1]);
            } else if (c[1] != null) {
                type(edit, R.id.et_state, (String) c[1]);
            }
            // With the state now filled, Next is on only where zip is not needed, again only
            // Ireland.
            assertEquals(c[0] + " without zip", !(Boolean) c[2], next.isEnabled());
            // Any four digits satisfy the zip here, so all four countries reach an enabled Next.
            type(edit, R.id.et_zip, "1234");
            assertTrue(next.isEnabled());
            // Clearing the city turns Next off again, so the common fields still apply whatever
            // the country.
            type(edit, R.id.et_city, "");
            assertFalse(next.isEnabled());
        }
    }

    /** The card checks: type by prefix (grouping, security code), Luhn, expiry against today, code length. */
    @Test
    public void cardChecksDecideNext() {
        // The previous year's last two digits, zero-padded like NEXT_YEAR, so "12" + lastYear is
        // an expiry already past.
        String lastYear = String.format("%02d", (Year.now().getValue() - 1) % 100);
        // Only the second number's last digit differs from the valid first one, so it fails the
        // Luhn check; the 15-digit number needs a 4-digit code, and month 13 is invalid.
        Object[][] cases = {
                // number, MMYY, code, Next enabled, gaps after, code name
                {"4242424242424242", "12" + NEXT_YEAR, "123", true, "4 8 12", "CVV"},
                {"4242424242424241", "12" + NEXT_YEAR, "123", false, "4 8 12", "CVV"},
                {"378282246310005", "12" + NEXT_YEAR, "1234", true, "4 10", "CID"},
                {"378282246310005", "12" + NEXT_YEAR, "123", false, "4 10", "CID"},
                {"5555555555554444", "13" + NEXT_YEAR, "123", false, "4 8 12", "CVC"},
                {"5555555555554444", "12" + lastYear, "123", false, "4 8 12", "CVC"}};
        for (Object[] c : cases) {
            // data_type false opens the card form, whose first field is et_number.
            EditDataActivity edit = AppDriver.launch(EditDataActivity.class,
                    new Intent(AppDriver.app(), EditDataActivity.class).putExtra("data_type", false));
            AppDriver.waitUntil("the form", () -> edit.findViewById(R.id.et_number) != null);
            typeCard(edit, (String) c[0], (String) c[1], (String) c[2]);
            assertEquals(c[0] + " " + c[1] + " " + c[2], c[3], edit.findViewById(R.id.btn_next).isEnabled());
            Editable number = ((EditText) edit.findViewById(R.id.et_number)).getText();
            List<String> gaps = new ArrayList<>();
            // Each SpaceSpan marks a visual gap; its end offset is the digit count before the gap,
            // for example 4, 8 and 12 for a 16-digit number in groups of four.
            for (SpaceSpan span : number.getSpans(0, number.length(), SpaceSpan.class)) gaps.add(String.valueOf(number.getSpanEnd(span)));
            // Sorted by number, because a plain string sort would put "12" before "4".
            gaps.sort((x, y) -> Integer.parseInt(x) - Integer.parseInt(y));
            assertEquals(c[4], String.join(" ", gaps));
            // The hint of the code field changes with the number's prefix, giving CVV, CID or CVC.
            assertEquals(c[5], ((TextInputLayout) edit.findViewById(R.id.til_cvv)).getHint().toString());
        }
    }

    // ---- the user's side

    static ReviewImagesActivity openReview() throws IOException {
        // Per-unit prices (bundle 1) and a pre-order of 3 tiles, the same start every Review test
        // here uses.
        ReviewImagesTest.storePrices(1);
        return ReviewImagesTest.open(ReviewImagesTest.storePreOrder(3));
    }

    /**
     * EditDataActivity shows either form, so this waits for whichever first field appears:
     * et_number for a card, et_first_name for an address.
     */
    private static EditDataActivity follow() {
        // AppDriver.follow starts the intent Review just launched; the cast fails if that screen
        // is not the form.
        EditDataActivity edit = (EditDataActivity) AppDriver.follow(AppDriver.nextScreen());
        // The fields appear only once the form is built, so reading them before this wait could
        // find null.
        AppDriver.waitUntil("the form", () -> edit.findViewById(R.id.et_number) != null || edit.findViewById(R.id.et_first_name) != null);
        return edit;
    }

    /**
     * Fills a complete United States address; the country is picked before the state so the state
     * list is the one for that country.
     */
    private static void fillAddress(Activity edit) {
        type(edit, R.id.et_first_name, "Ann");
        type(edit, R.id.et_last_name, "Lee");
        type(edit, R.id.email, "ann@example.com");
        pick(edit, R.id.tv_country, "United States");
        type(edit, R.id.et_line_1, "1 Main St");
        type(edit, R.id.et_city, "Springfield");
        pick(edit, R.id.tv_state, "Illinois");
        type(edit, R.id.et_zip, "62701");
    }

    /**
     * Number, expiry as MMYY, then security code; Next is judged on all three together.
     */
    private static void typeCard(Activity edit, String number, String expiry, String code) {
        type(edit, R.id.et_number, number);
        type(edit, R.id.et_expiration, expiry);
        type(edit, R.id.et_cvv, code);
    }

    /**
     * setText goes through the field's text watchers, the same path as typing, so the form's
     * checks run.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the field, then the row with this name in the list it opens. */
    private static void pick(Activity activity, int id, String name) {
        // The field opens an AlertDialog list; the wait is needed because it may not be the latest
        // dialog right after the click.
        activity.findViewById(id).performClick();
        AppDriver.waitUntil("the list of " + name, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by equality with the adapter item, so the items must equal the
            // shown name exactly.
            if (name.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
    }

    /** Taps the row's icon, then the menu row with this text. */
    static void menu(Activity review, int icon, String row) {
        // The icon opens a PopupWindow menu, which this polls for rather than expecting it at
        // once.
        review.findViewById(icon).performClick();
        // A one-element array so the lambda, which can only capture effectively final locals, can
        // hand the found row back out.
        View[] found = new View[1];
        AppDriver.waitUntil("the menu row " + row, () -> {
            PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
            // A missing or closed popup counts as not found yet, so the wait goes on instead of
            // searching a stale view.
            found[0] = popup == null || !popup.isShowing() ? null : find(popup.getContentView(), row);
            return found[0] != null;
        });
        // Clicks the row view itself, the way a tap on that menu item reaches the app.
        found[0].performClick();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given text,
     * or null.
     */
    private static View find(View view, String text) {
        // Only an exact match counts, so "Remove card" will not match a longer label that contains
        // it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        // The loop condition also checks the type, so a leaf view ends the search without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    // ---- stored state, as the app stores it

    static void storeAddress() {
        // The Realm is closed after the write, since each getDefaultInstance call here is paired
        // with a close.
        Realm realm = Realm.getDefaultInstance();
        // Fixed id 1 and an empty second address line; the fields are the same ones fillAddress
        // types, so Review's row reads the same either way.
        realm.executeTransaction(r -> r.copyToRealm(new ShippingAddress(1, "Ann", "Lee", "ann@example.com", "1 Main St", "",
                "Springfield", "Illinois", "62701", "United States")));
        realm.close();
    }

    /** A Visa card with these last digits saved to this install's customer, stored as EditData stores it; returns the customer. */
    static String storeCard(String last4) throws IOException {
        // Saves the card through the card-holders endpoint with a token string built from last4
        // and NEXT_YEAR, so the backend holds the card before the app sees it.
        JsonObject reply = ReviewImagesTest.post("api/v7/payments/card_holders", "{\"UUID\":\"" + ReviewImagesTest.uuid()
                + "\",\"stripe_card_token\":\"tok_visa_" + last4 + "_12_20" + NEXT_YEAR + "_x\"}");
        // The reply maps onto the same response type the app parses, so CreditCard is built here
        // from identical data.
        CreateCardHolderResponse response = new Gson().fromJson(reply, CreateCardHolderResponse.class);
        // Review and cardIsAddedFromReview read the customer under user_payment_id, so it is
        // stored there before any screen opens.
        AppDriver.app().getSharedPreferences("pref_file", 0).edit().putString("user_payment_id", response.customer_id).apply();
        Realm realm = Realm.getDefaultInstance();
        // The card row Review reads; its id comes from the backend's reply, which
        // cardIsAddedFromReview compares with source_id.
        realm.executeTransaction(r -> r.copyToRealm(new CreditCard(response)));
        realm.close();
        // Returned so callers can ask the backend for this customer's cards.
        return response.customer_id;
    }
}
