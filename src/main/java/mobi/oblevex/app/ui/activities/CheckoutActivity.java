/*
 * Runs the checkout screen as the view side of a presenter. Depending on which saved shipping
 * addresses and credit cards the presenter hands over, it swaps either full editing forms or
 * compact summary bars into an address container and a card container, and it enables or dims the
 * Next button. The presenter calls showAddress for the first layout and backCheckout when
 * returning from an edit, and both turn the pair of query results into a StateCheckout. Order
 * amounts, currency, quantity and prices come from the launching intent's extras. userMode picks
 * the analytics event names, and stepOne and stepTwo keep each step event to one send per activity
 * instance.
 */
package mobi.oblevex.app.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import io.realm.RealmResults;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import mobi.oblevex.app.R;
import mobi.oblevex.app.actions.views.CheckoutViewActions;
import mobi.oblevex.app.beans.Address;
import mobi.oblevex.app.beans.Card;
import mobi.oblevex.app.beans.CreditCard;
import mobi.oblevex.app.beans.ShippingAddress;
import mobi.oblevex.app.presenters.CheckoutPresenter;
import mobi.oblevex.app.ui.fragments.AddressBarFragment;
import mobi.oblevex.app.ui.fragments.AddressFragment;
import mobi.oblevex.app.ui.fragments.CardBarFragment;
import mobi.oblevex.app.ui.fragments.CardFragment;
import mobi.oblevex.app.ui.fragments.TilesFragment;
import mobi.oblevex.app.utils.KeyboardUtils;
import mobi.oblevex.app.utils.StringUtils;

/**
 * Acts both as the presenter's view and as the listener for the four checkout fragments, so
 * fragment clicks come back here and are mostly passed on to the presenter.
 */
public class CheckoutActivity extends BaseActivity<CheckoutPresenter> implements CheckoutViewActions, AddressFragment.Listener, AddressBarFragment.Listener, CardFragment.Listener, CardBarFragment.Listener {
    private static final String TAG = CheckoutActivity.class.getSimpleName();
    @BindView(R.id.address_container)
    FrameLayout addressContainer;
    @BindView(R.id.card_container)
    FrameLayout cardContainer;
    @BindView(R.id.btn_next)
    TextView btnNext;
    @BindView(R.id.delivery_note)
    TextView deliveryNote;
    @BindView(R.id.error_note)
    TextView errorNote;
    /**
     * Holds the single progress dialog that show and dismiss manage. A new dialog is built only
     * when none is currently showing.
     */
    private ProgressDialog dialog;
    // 0 - first-time user, 1 - returning user with a card, 2 - returning user without a card
    private Integer userMode;
    /**
     * Holds the most recently created address form. getAddressFromFragment reads from it. It is
     * not cleared when the container is later given an AddressBarFragment.
     */
    private AddressFragment addressFragment;
    private AddressBarFragment addressBarFragment;
    /**
     * Holds the most recently created card form. getCardFromFragment reads from it, and that read
     * also sends the purchase events.
     */
    private CardFragment cardFragment;
    private CardBarFragment cardBarFragment;
    /**
     * Each flag is set the first time its step event is sent, so that showing the same state again
     * does not send the event a second time.
     */
    private boolean stepOne, stepTwo;

    @Override
    protected CheckoutPresenter createPresenter() {
        return new CheckoutPresenter(this);
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_checkout;
    }

    @Override
    protected boolean isDrawer() {
        return false;
    }

    @Override
    protected int getCheckedMenuItem() {
        return 0;
    }

    @Override
    protected void resetView() {
        if (getPresenter() != null) {
            getPresenter().setView(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.checkout_title));
        setToolbarHomeIcon(null);

        // The delivery note text is computed once, here; later code only shows or hides it.
        deliveryNote.setText(getDeliveryDate());
        btnNext.setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(this);
            if (getPresenter() != null) {
                getPresenter().onNextClick();
            }
        });

        // userMode becomes 0, a first-time user, only when no mode is set yet and the stored
        // existing-user flag is false or absent. Otherwise it stays null, and the first state
        // passed to showAddress decides it.
        if (userMode == null && !getSharedPreferences("pref_file", MODE_PRIVATE).getBoolean("user_existing_status", false)) {
            userMode = 0;
        }

        // The presenter is started last, so the click listener and any first-time mode are already
        // in place.
        if (getPresenter() != null) {
            getPresenter().onCreate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        findCounter(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar home item is handled here. It goes through the same presenter back path
        // as the hardware back button, and every other item falls through to the base class.
        switch (id) {
            case android.R.id.home: {
                KeyboardUtils.hideKeyboard(this);
                if (getPresenter() != null) {
                    getPresenter().onBackBtnClick();
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(this);
        if (getPresenter() != null) {
            getPresenter().onBackBtnClick();
        }
    }

    private String getDeliveryDate() {
        Calendar calendar = Calendar.getInstance(); //get current date and time
        // The date is today plus five calendar days. The formatted weekday and date, without a
        // year, is inserted into the checkout_delivery string.
        calendar.add(Calendar.DAY_OF_YEAR, 5); //add five days

        String text = DateUtils.formatDateTime(this, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE);

        return getString(R.string.checkout_delivery, text);
    }

    @Override
    public void goMain() {
        startActivity(new Intent(this, HomeActivity.class), false);
        finish();
    }

    @Override
    public void goReview(String code) {
        Intent intent = new Intent(this, ReviewImagesActivity.class);
        intent.putExtra("pre_order", code);
        startActivity(intent, false);
        finish();
    }

    @Override
    public void showTiles(String path) {
        getSupportFragmentManager().beginTransaction().replace(R.id.tiles_container, TilesFragment.newInstance(path)).commit();
    }

    @Override
    public void showAddress(Pair<RealmResults<ShippingAddress>, RealmResults<CreditCard>> pair, boolean isNeedAddCard) {
        StateCheckout state = getStateByData(pair, isNeedAddCard);
        switch (state) {
            case ADDRESS_EDIT:
                // Having no saved address marks the user as first-time, unless onCreate already
                // set a mode.
                if (userMode == null) {
                    userMode = 0;
                }
                if (userMode == 0 && !stepOne) {
                    stepOne = true;
                    Bundle bundle = getBaseItemsBundle();
                    bundle.putLong("checkout_step", 1);
                    trackFirebase("begin_checkout_1st_time_user", bundle);
                    trackFirebase("checkout_1tu_address", new Bundle());
                }
                addressContainer.setVisibility(View.VISIBLE);
                cardContainer.setVisibility(View.GONE);
                // Puts the screen into add-address mode: the title changes, the button reads
                // "deliver" rather than "save", Next is disabled, and the presenter is told that
                // an address is being added.
                setAddressAddMode(false);
                addressFragment = AddressFragment.newInstance(null);
                getSupportFragmentManager().beginTransaction().replace(R.id.address_container, addressFragment).commit();

                deliveryNote.setVisibility(View.GONE);
                break;
            case CARD_EDIT:
                // This case never sets userMode, so the step-two events are sent only when the
                // mode is already 0.
                if (userMode != null && userMode == 0 && !stepTwo) {
                    stepTwo = true;
                    Bundle bundle = getBaseItemsBundle();
                    bundle.putLong("checkout_step", 2);
                    bundle.putString("checkout_option", "add shipping address");
                    trackFirebase("progress_1st_time_user_with_cc", bundle);
                    trackFirebase("checkout_1tu_credit_card", new Bundle());
                }
                addressContainer.setVisibility(View.GONE);
                cardContainer.setVisibility(View.VISIBLE);
                setCardAddMode();
                cardFragment = CardFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.card_container, cardFragment).commit();
                deliveryNote.setVisibility(View.GONE);
                break;
            // An address without a card. A null mode becomes 2 here, while a mode of 0 from
            // onCreate still sends the first-time events instead.
            case SINGLE_ADDRESS:
                if (userMode == null) {
                    userMode = 2;
                }
                if (userMode == 2 && !stepOne) {
                    stepOne = true;
                    Bundle bundle = getBaseItemsBundle();
                    bundle.putLong("checkout_step", 1);
                    trackFirebase("begin_chec_2nd_tim_user_w_out_cc", bundle);
                    trackFirebase("checkout_2tu_wo_cc", new Bundle());
                }
                if (userMode == 0 && !stepOne) {
                    stepOne = true;
                    Bundle bundle = getBaseItemsBundle();
                    bundle.putLong("checkout_step", 1);
                    trackFirebase("begin_checkout_1st_time_user", bundle);
                    trackFirebase("checkout_1tu_address", new Bundle());
                }
                // Next starts disabled here; setPaymentEnable turns it on once the card form
                // reports that it is usable.
                showNextAddress(false);
                showPriceBtnText();
                dropAddMode();
                addressContainer.setVisibility(View.VISIBLE);
                cardContainer.setVisibility(View.VISIBLE);
                // Only the first saved address is shown, wrapped in an Address built from the
                // stored ShippingAddress.
                addressBarFragment = AddressBarFragment.newInstance(new Address(pair.first.get(0)));
                getSupportFragmentManager().beginTransaction().replace(R.id.address_container, addressBarFragment).commit();
                cardFragment = CardFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.card_container, cardFragment).commit();
                deliveryNote.setVisibility(View.GONE);
                break;
            case DEFAULT_FULL:
                if (userMode == null) {
                    userMode = 1;
                }
                if (userMode == 1 && !stepOne) {
                    stepOne = true;
                    Bundle bundle = getBaseItemsBundle();
                    bundle.putLong("checkout_step", 1);
                    trackFirebase("begin_chec_2nd_time_user_with_cc", bundle);
                    trackFirebase("checkout_2tu_w_cc", new Bundle());
                }
                showPriceBtnText();
                addressContainer.setVisibility(View.VISIBLE);
                cardContainer.setVisibility(View.VISIBLE);
                dropAddMode();
                addressBarFragment = AddressBarFragment.newInstance(new Address(pair.first.get(0)));
                getSupportFragmentManager().beginTransaction().replace(R.id.address_container, addressBarFragment).commit();
                cardBarFragment = CardBarFragment.newInstance(new Card(pair.second.get(0)));
                getSupportFragmentManager().beginTransaction().replace(R.id.card_container, cardBarFragment).commit();
                // The delivery date is visible only when both an address and a card are already
                // saved.
                deliveryNote.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void backCheckout(Pair<RealmResults<ShippingAddress>, RealmResults<CreditCard>> pair) {
        setToolbarTitle(getString(R.string.checkout_title));
        showPriceBtnText();
        StateCheckout state = getBackByData(pair);
        switch (state) {
            case DEFAULT_FULL:
                showNextAddress(true);
                addressContainer.setVisibility(View.VISIBLE);
                cardContainer.setVisibility(View.VISIBLE);
                addressBarFragment = AddressBarFragment.newInstance(new Address(pair.first.get(0)));
                getSupportFragmentManager().beginTransaction().replace(R.id.address_container, addressBarFragment).commit();
                cardBarFragment = CardBarFragment.newInstance(new Card(pair.second.get(0)));
                getSupportFragmentManager().beginTransaction().replace(R.id.card_container, cardBarFragment).commit();
                deliveryNote.setVisibility(View.VISIBLE);
                break;
            case SINGLE_ADDRESS:
                showNextAddress(false);
                addressContainer.setVisibility(View.VISIBLE);
                cardContainer.setVisibility(View.VISIBLE);
                addressBarFragment = AddressBarFragment.newInstance(new Address(pair.first.get(0)));
                getSupportFragmentManager().beginTransaction().replace(R.id.address_container, addressBarFragment).commit();
                cardFragment = CardFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.card_container, cardFragment).commit();
                deliveryNote.setVisibility(View.GONE);
                break;
            case DEFAULT_EMPTY:
                showNextAddress(false);
                addressContainer.setVisibility(View.VISIBLE);
                cardContainer.setVisibility(View.VISIBLE);
                // The bar is created with no address. setPaymentEnable checks the bar's address
                // for null, so Next stays disabled in this state.
                addressBarFragment = AddressBarFragment.newInstance(null);
                getSupportFragmentManager().beginTransaction().replace(R.id.address_container, addressBarFragment).commit();
                cardFragment = CardFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.card_container, cardFragment).commit();
                deliveryNote.setVisibility(View.GONE);
                break;
            case SINGLE_CARD:
                showNextAddress(false);
                addressContainer.setVisibility(View.VISIBLE);
                cardContainer.setVisibility(View.VISIBLE);
                addressBarFragment = AddressBarFragment.newInstance(null);
                getSupportFragmentManager().beginTransaction().replace(R.id.address_container, addressBarFragment).commit();
                cardBarFragment = CardBarFragment.newInstance(new Card(pair.second.get(0)));
                getSupportFragmentManager().beginTransaction().replace(R.id.card_container, cardBarFragment).commit();
                deliveryNote.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public Address getAddressFromFragment() {
        if (addressFragment != null) {
            return addressFragment.getAddress();
        }
        return null;
    }

    @Override
    public Pair<com.stripe.android.model.Card, Boolean> getCardFromFragment() {
        if (cardFragment != null) {
            Pair<com.stripe.android.model.Card, Boolean> data = cardFragment.getCardPair();
            if (userMode != null) {
                Bundle bundle = getBaseItemsBundle();
                bundle.putLong("checkout_step", 3);
                bundle.putDouble("value", getRawAmount());
                bundle.putDouble("shipping", getShipping());
                bundle.putString("content_type", data.second ? "cc_store" : "cc_unstore");
                // Mode 0 maps to first-time names and mode 1 to with-card names. Any other value,
                // in practice 2, falls to the without-card names.
                trackFirebase(userMode == 0 ? "purchase_1st_time_user" : userMode == 1 ? "purchase_2nd_time_user_with_cc" : "purchase_2nd_time_user_without_cc", bundle);
                trackFirebase(userMode == 0 ? "checkout_1tu_purchase" : userMode == 1 ? "checkout_2tu_w_cc_purchase" : "checkout_2tu_wo_cc_purchase", new Bundle());
            }
            return data;
        }
        return null;
    }

    @Override
    public void showProgress(int resId) {
        runOnUiThread(() -> show(resId));
    }

    @Override
    public void hideProgress() {
        runOnUiThread(this::dismiss);
    }

    @Override
    public String getCurrency() {
        String currency = null;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("currency")) {
            currency = getIntent().getExtras().getString("currency");
        }
        return currency;
    }

    @Override
    public String getCoupon() {
        String promo = "";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("promo_code")) {
            promo = getIntent().getExtras().getString("promo_code");
        }
        return promo;
    }

    @Override
    public int getAmount() {
        int amount = 0;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("amount_order")) {
            double resAmount = getIntent().getExtras().getDouble("amount_order");
            // Converted to hundredths, rounded to the nearest. For example 12.29 becomes 1229,
            // and a missing extra gives 0.
            amount = (int) Math.round(resAmount * 100);
        }
        return amount;
    }

    @Override
    public int getShippingAmount() {
        int amount = 0;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("amount_shipping")) {
            double resAmount = getIntent().getExtras().getDouble("amount_shipping");
            amount = (int) Math.round(resAmount * 100);
        }
        return amount;
    }

    @Override
    public int getProductsAmount() {
        int amount = 0;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("amount_product")) {
            double resAmount = getIntent().getExtras().getDouble("amount_product");
            amount = (int) Math.round(resAmount * 100);
        }
        return amount;
    }

    @Override
    public double getShippingTotal() {
        double amount = 0;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("amount_shipping")) {
            amount = getIntent().getExtras().getDouble("amount_shipping");
        }
        return amount;
    }

    @Override
    public double getProductsTotal() {
        double amount = 0;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("amount_product")) {
            amount = getIntent().getExtras().getDouble("amount_product");
        }
        return amount;
    }

    @Override
    public int getQuantity() {
        int quantity = 0;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("quantity")) {
            quantity = getIntent().getExtras().getInt("quantity");
        }
        return quantity;
    }

    @Override
    public String getPreOrderNumber() {
        String code = null;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("pre_order")) {
            code = getIntent().getExtras().getString("pre_order");
        }
        return code;
    }

    @Override
    public void showError(Throwable throwable) {

    }

    @Override
    public void showStripeError(String message) {
        runOnUiThread(() -> {
            if (errorNote != null) {
                errorNote.setText(message);
                errorNote.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void startGeocoder(boolean isNeedIndicator) {

    }

    @Override
    public void goUpload() {
        startActivity(new Intent(this, UploadActivity.class), true);
        finish();
    }

    @Override
    public void stat(String key, boolean isAnalytics) {

    }

    @Override
    public void sendEventPurchase() {
        if (userMode != null) {
            Bundle bundle = getBaseItemsBundle();
            bundle.putLong("checkout_step", 3);
            bundle.putDouble("value", getRawAmount());
            bundle.putDouble("shipping", getShipping());
            bundle.putString("content_type", "cc_store");

            trackFirebase(userMode == 0 ? "purchase_1st_time_user" : userMode == 1 ? "purchase_2nd_time_user_with_cc" : "purchase_2nd_time_user_without_cc", bundle);
            trackFirebase(userMode == 0 ? "checkout_1tu_purchase" : userMode == 1 ? "checkout_2tu_w_cc_purchase" : "checkout_2tu_wo_cc_purchase", new Bundle());
        }
    }

    @Override
    public void sendEventAddressEdit() {
        if (userMode != null)
            trackFirebase(userMode == 0 ? "checkout_btn_1tu_add_address" : userMode == 1 ? "checkout_btn_2tu_w_cc_save_address" : "checkout_btn_2tu_wo_cc_save_address", new Bundle());
    }

    @Override
    public void showNextAddress(boolean b) {
        btnNext.setEnabled(b);
        btnNext.setAlpha(b ? 1f : 0.3f);
    }

    @Override
    public void onAddAddressClick() {
        addressContainer.setVisibility(View.VISIBLE);
        cardContainer.setVisibility(View.GONE);
        setAddressAddMode(true);
        addressFragment = AddressFragment.newInstance(null);
        getSupportFragmentManager().beginTransaction().replace(R.id.address_container, addressFragment).commit();
    }

    @Override
    public void setPaymentEnable(boolean b) {
        if (b) {
            if (addressContainer.getVisibility() != View.VISIBLE) {
                showNextAddress(true);
            } else {
                Fragment fr = getSupportFragmentManager().findFragmentById(R.id.address_container);
                if (fr != null && fr instanceof AddressBarFragment) {
                    showNextAddress(((AddressBarFragment) fr).getAddress() != null);
                } else {
                    showNextAddress(false);
                }
            }

        } else {
            showNextAddress(false);
        }
    }

    @Override
    public void onEditCardClick(Card card) {
        if (userMode != null && userMode == 1) {
            Bundle bundle = getBaseItemsBundle();
            bundle.putLong("checkout_step", 3);
            bundle.putString("checkout_option", "remove credit card");
            trackFirebase("progress_2nd_time_user_with_cc", bundle);
            trackFirebase("checkout_2tu_w_cc_remove_card", new Bundle());
        }
        if (getPresenter() != null) {
            getPresenter().onDeleteCard(card);
        }
    }

    @Override
    public void onMenuAddressClick(int position, Address address) {
        switch (position) {
            case 0:
                if (userMode != null && (userMode == 1 || userMode == 2)) {
                    Bundle bundle = getBaseItemsBundle();
                    bundle.putLong("checkout_step", 2);
                    bundle.putString("checkout_option", "edit shipping address");
                    trackFirebase(userMode == 1 ? "progress_2nd_time_user_with_cc" : "progress_2nd_time_user_without_cc", bundle);

                    trackFirebase(userMode == 1 ? "checkout_2tu_w_cc_edit_address" : "checkout_2tu_wo_cc_edit_address", new Bundle());
                }
                addressContainer.setVisibility(View.VISIBLE);
                cardContainer.setVisibility(View.GONE);
                setAddressAddMode(true);

                deliveryNote.setVisibility(View.GONE);
                addressFragment = AddressFragment.newInstance(address);
                getSupportFragmentManager().beginTransaction().replace(R.id.address_container, addressFragment).commit();
                break;
            case 1:
                if (getPresenter() != null) {
                    getPresenter().deleteAddress();
                }
                break;
        }
    }

    /**
     * With no addresses the result is ADDRESS_EDIT, whatever the cards are. For example, one
     * address and zero cards gives CARD_EDIT when isNeedAddCard is true and SINGLE_ADDRESS when it
     * is false, while at least one of each gives DEFAULT_FULL. DEFAULT_EMPTY and SINGLE_CARD are
     * never returned here.
     */
    private StateCheckout getStateByData(Pair<RealmResults<ShippingAddress>, RealmResults<CreditCard>> pair, boolean isNeedAddCard) {
        if (pair == null || pair.first == null || pair.first.size() == 0) {
            return StateCheckout.ADDRESS_EDIT;

        } else if (pair == null || pair.second == null || pair.second.size() == 0) {
            return isNeedAddCard ? StateCheckout.CARD_EDIT : StateCheckout.SINGLE_ADDRESS;
        }
        return StateCheckout.DEFAULT_FULL;
    }

    /**
     * Both lists empty or missing gives DEFAULT_EMPTY, cards without addresses gives SINGLE_CARD,
     * and addresses without cards gives SINGLE_ADDRESS. Both lists non-empty gives DEFAULT_FULL.
     * ADDRESS_EDIT and CARD_EDIT are never returned here.
     */
    private StateCheckout getBackByData(Pair<RealmResults<ShippingAddress>, RealmResults<CreditCard>> pair) {
        if (pair == null || pair.first == null || pair.first.size() == 0) {
            if (pair == null || pair.second == null || pair.second.size() <= 0) {
                return StateCheckout.DEFAULT_EMPTY;
            }
            return StateCheckout.SINGLE_CARD;

        } else if (pair != null && pair.second != null && pair.second.size() != 0) {
            return StateCheckout.DEFAULT_FULL;
        }
        return StateCheckout.SINGLE_ADDRESS;
    }

    private void show(int resId) {
        // If a dialog is already showing, this call is ignored and the old message stays. The
        // dialog cannot be cancelled by the user, so it closes only through dismiss.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getString(resId));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * isSave picks the button label: true shows "save" for adding or editing from a bar, false
     * shows "deliver" for the very first address.
     */
    private void setAddressAddMode(boolean isSave) {
        setToolbarTitle(getString(R.string.add_address_title));
        btnNext.setText(isSave ? R.string.btn_save : R.string.btn_deliver);
        showNextAddress(false);
        if (getPresenter() != null) {
            getPresenter().setAddingAddressMode();
        }
    }

    private void setCardAddMode() {
        // The button shows the order price, but Next stays disabled until the card form enables
        // it.
        setToolbarTitle(getString(R.string.add_card_title));
        showPriceBtnText();
        showNextAddress(false);
        if (getPresenter() != null) {
            getPresenter().setAddingCardMode();
        }
    }

    private void dropAddMode() {
        if (getPresenter() != null) {
            getPresenter().clearAddingMode();
        }
    }

    private void showPriceBtnText() {
        // The currency extra picks the locale for the currency format. With no fraction digits
        // allowed, a 12.75 order shows as 13 in that currency.
        Locale locale = StringUtils.getLocale(getIntent().getStringExtra("currency"));
        NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
        nf.setMaximumFractionDigits(0);
        btnNext.setText(getString(R.string.btn_order, nf.format(getIntent().getDoubleExtra("amount_order", 0))));
    }

    /**
     * Builds the analytics item list. Up to three tiles count as one "3 tiles package" priced at
     * price_base, and any tiles beyond three become an "extra tile" item at price_extra. For
     * example, quantity 5 gives the package with quantity 3 plus extras with quantity 2, while
     * quantity 2 gives only the package with quantity 2.
     */
    private Bundle getBaseItemsBundle() {
        String currency = getCurrency();
        int quantity = getQuantity();
        int base = getTriplePrice();
        int price = getSinglePrice();

        Bundle item = new Bundle();
        item.putString("item_name", "3 tiles package");
        item.putLong("price", base);
        item.putString("currency", currency);
        item.putLong("quantity", quantity > 3 ? 3 : quantity);
        ArrayList<Bundle> data = new ArrayList<>();
        data.add(item);
        if (quantity > 3) {
            Bundle item2 = new Bundle();
            item2.putString("item_name", "extra tile");
            item2.putLong("price", price);
            item2.putString("currency", currency);
            item2.putLong("quantity", quantity - 3);
            data.add(item2);
        }
        Bundle sub = new Bundle();
        sub.putParcelableArrayList("items", data);
        return sub;
    }

    private int getTriplePrice() {
        // Returns 0 when "price_base" is absent. The value is stored in the analytics bundle
        // unchanged.
        int result = 0;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("price_base")) {
            result = getIntent().getExtras().getInt("price_base");
        }
        return result;
    }

    private int getSinglePrice() {
        int result = 0;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("price_extra")) {
            result = getIntent().getExtras().getInt("price_extra");
        }
        return result;
    }

    private double getShipping() {
        // Raw shipping amount for the "shipping" field of the purchase events, with 0 when absent.
        double result = 0;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("amount_shipping")) {
            result = getIntent().getExtras().getDouble("amount_shipping");
        }
        return result;
    }

    private double getRawAmount() {
        // Raw order total for the "value" field of the purchase events, with 0 when absent.
        double result = 0;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("amount_order")) {
            result = getIntent().getExtras().getDouble("amount_order");
        }
        return result;
    }

    /**
     * showAddress uses ADDRESS_EDIT, CARD_EDIT, SINGLE_ADDRESS and DEFAULT_FULL. backCheckout uses
     * DEFAULT_EMPTY, SINGLE_ADDRESS, SINGLE_CARD and DEFAULT_FULL.
     */
    private enum StateCheckout {
        ADDRESS_EDIT, CARD_EDIT, DEFAULT_EMPTY, SINGLE_ADDRESS, SINGLE_CARD, DEFAULT_FULL
    }
}
