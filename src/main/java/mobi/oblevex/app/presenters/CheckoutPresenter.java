/*
 * Keeps a mode, set by the view, that decides what onNextClick does, while backPending and
 * firstAddress tell the next emission of the stored pair whether to open the card form or return
 * to the summary. A new card runs createBackendUser, onUserSaved, a Stripe token, processPayment
 * and the two-argument onPaymentDone; a saved card runs processPaymentSaved and the one-argument
 * onPaymentDone. Both paths end in createOrder, and onOrderCreated either moves to upload or shows
 * the error.
 */
package mobi.oblevex.app.presenters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Pair;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import io.realm.Realm;
import io.realm.RealmResults;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.R;
import mobi.oblevex.app.actions.models.CheckoutModelActions;
import mobi.oblevex.app.actions.presenters.CheckoutPresenterActions;
import mobi.oblevex.app.actions.views.CheckoutViewActions;
import mobi.oblevex.app.beans.Address;
import mobi.oblevex.app.beans.CreditCard;
import mobi.oblevex.app.beans.NewPayment;
import mobi.oblevex.app.beans.ProductPrice;
import mobi.oblevex.app.beans.ShippingAddress;
import mobi.oblevex.app.beans.json.OrderJsonData;
import mobi.oblevex.app.beans.json.StripeChargeResponse;
import mobi.oblevex.app.models.CheckoutModelController;
import mobi.oblevex.app.utils.AppMetaData;

/**
 * Checkout: the address form, then the card form or the saved card, then payment and the order.
 * The stored address and cards arrive as one live pair; model callbacks may come from background
 * threads, so view calls go to the main thread.
 */
public class CheckoutPresenter extends BasePresenter<CheckoutViewActions, CheckoutModelActions>
        implements CheckoutPresenterActions.ViewActions, CheckoutPresenterActions.ModelActions {

    /**
     * What onNextClick does: MODE_ADDRESS saves the address form, MODE_NONE with a stored card
     * pays with that card, and anything else reads the card form.
     */
    private static final int MODE_NONE = 0, MODE_ADDRESS = 1, MODE_CARD = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Latest emission of stored addresses and cards; null until the first one arrives, which
     * onCreate uses to tell the first showing from later changes.
     */
    private Pair<RealmResults<ShippingAddress>, RealmResults<CreditCard>> data;
    private int mode = MODE_NONE;
    /**
     * backPending marks that a save or delete is waiting for the pair to change; firstAddress
     * marks that the save was of the first address.
     */
    private boolean backPending, firstAddress;
    /**
     * The card form result is kept from onNextClick until onUserSaved, since the token is made
     * only after the backend user call; the Boolean goes into the payment unchanged.
     */
    private Pair<Card, Boolean> newCard;

    public CheckoutPresenter(CheckoutViewActions view) {
        super(view);
    }

    @Override
    CheckoutModelActions createModelInstance() {
        return new CheckoutModelController(this);
    }

    @Override
    public void onCreate() {
        // Without a pre-order number there is nothing to pay for, so the screen returns to main.
        if (getView() != null && getView().getPreOrderNumber() == null) {
            getView().goMain();
            return;
        }
        // Each address emission starts a card subscription, and each card emission is paired with
        // the address results that started it, so a change in either list reaches the subscriber.
        getCompositeDisposable().add(getModel().getAddress()
                .flatMap(addresses -> getModel().getCards(), Pair::new)
                .subscribe(pair -> {
                    boolean first = data == null;
                    data = pair;
                    if (getView() == null) return;
                    if (first) {
                        getView().showAddress(pair, false);
                        getView().showTiles(getView().getPreOrderNumber());
                    } else if (backPending) {
                        backPending = false;
                        // The first address goes on to the card form; other changes go back to
                        // the summary.
                        if (firstAddress) getView().showAddress(pair, true);
                        else getView().backCheckout(pair);
                        firstAddress = false;
                    }
                }, this::onError));
    }

    @Override
    public void setAddingAddressMode() {
        mode = MODE_ADDRESS;
    }

    @Override
    public void setAddingCardMode() {
        mode = MODE_CARD;
    }

    @Override
    public void clearAddingMode() {
        mode = MODE_NONE;
    }

    @Override
    public void onNextClick() {
        CheckoutViewActions view = getView();
        if (view == null) return;
        if (mode == MODE_ADDRESS) {
            Address address = view.getAddressFromFragment();
            if (address == null) return;
            // Computed before saving: if no address was stored yet, the next emission goes on to
            // the card form instead of back to the summary.
            firstAddress = data != null && data.first.isEmpty();
            view.sendEventAddressEdit();
            view.showProgress(R.string.edit_data_address_progress);
            // A positive id means an address already stored, so it is edited; an id of 0 or less
            // saves a new one.
            if (address.getId() > 0) getModel().editAddress(address);
            else getModel().saveAddress(address);
        } else if (data != null && data.second != null && !data.second.isEmpty() && mode == MODE_NONE) {
            // Pays with the first stored card against the customer id kept in preferences; the
            // bundle and region come from the stored prices and the country.
            view.sendEventPurchase();
            view.showProgress(R.string.checkout_payment_progress);
            getModel().processPaymentSaved(prefs().getString("user_payment_id", ""),
                    new NewPayment.SavedCard(prefs().getString("user_referral_code", ""), bundleId(), data.second.get(0).getId(),
                            view.getCurrency(), view.getAmount(), view.getCoupon(), view.getQuantity(),
                            view.getShippingTotal(), view.getProductsTotal(), region(), null));
        } else {
            newCard = view.getCardFromFragment();
            if (newCard == null) return;
            view.showProgress(R.string.checkout_payment_progress);
            // Payment waits for the backend user call; onUserSaved continues with the token.
            getModel().createBackendUser(uuid());
        }
    }

    /**
     * The user is saved (or not) before a new card pays: the charge goes on either way.
     */
    @Override
    public void onUserSaved(boolean response) {
        main.post(() -> {
            if (getView() == null || newCard == null) return;
            Context context = getContext();
            new Stripe(context, context.getString(R.string.stripe_publishable_key)).createToken(newCard.first, new TokenCallback() {
                @Override
                public void onError(Exception error) {
                    if (getView() == null) return;
                    getView().hideProgress();
                    getView().showStripeError(error.getMessage());
                }

                @Override
                public void onSuccess(Token token) {
                    CheckoutViewActions view = getView();
                    if (view == null) return;
                    // The e-mail is empty when no address e-mail is stored in preferences.
                    getModel().processPayment(new NewPayment.NewCard(uuid(), prefs().getString("user_address_email", ""),
                            token.getId(), newCard.second, view.getCurrency(), view.getAmount(), view.getCoupon(),
                            view.getQuantity(), view.getShippingTotal(), view.getProductsTotal(), region()));
                }
            });
        });
    }

    @Override
    public void onPaymentDone(StripeChargeResponse response, boolean needLoadToken) {
        main.post(() -> {
            // Only the exact result "success" goes on; a null response means the call failed, so
            // the network message is shown.
            if (response != null && "success".equals(response.result)) {
                if (needLoadToken) {
                    // A first card makes the customer: the reply names it for the card list call.
                    if (response.customer_id != null) prefs().edit().putString("user_payment_id", response.customer_id).apply();
                    // With no customer id in the reply, the one already stored is used;
                    // createOrder runs at once, without waiting for the card list.
                    getModel().getStoredCard(prefs().getString("user_payment_id", ""));
                }
                createOrder();
            } else if (getView() != null) {
                getView().hideProgress();
                getView().showStripeError(response != null ? response.errorMessage : getContext().getString(R.string.network_error));
            }
        });
    }

    /**
     * The saved card's charge: the flag is true when it failed.
     */
    @Override
    public void onPaymentDone(boolean error) {
        main.post(() -> {
            if (!error) {
                createOrder();
            } else if (getView() != null) {
                getView().hideProgress();
                getView().showStripeError(getContext().getString(R.string.checkout_card_error));
            }
        });
    }

    private void createOrder() {
        CheckoutViewActions view = getView();
        if (view == null) return;
        view.showProgress(R.string.checkout_order_progress);
        // Set before the order call and cleared again in onOrderCreated if no order comes back.
        prefs().edit().putBoolean("post_purchase_flag", true).apply();
        getModel().createOrder(view.getPreOrderNumber(), uuid(), view.getCurrency(), view.getAmount(),
                view.getProductsAmount(), view.getShippingAmount(), false, view.getCoupon());
    }

    @Override
    public void onOrderCreated(OrderJsonData response, boolean isPaypal, String uuid, String customerName) {
        main.post(() -> {
            if (getView() == null) return;
            getView().hideProgress();
            if (response != null) {
                // Order id, customer name and pre-order number are written in one edit before
                // moving to upload.
                prefs().edit().putInt("order_id", response.order_id)
                        .putString("last_customer_name", customerName)
                        .putString("pre_order_id", getView().getPreOrderNumber())
                        .apply();
                getView().goUpload();
            } else {
                prefs().edit().putBoolean("post_purchase_flag", false).apply();
                getView().showStripeError(getContext().getString(R.string.network_error));
            }
        });
    }

    @Override
    public void goNext(String output) {
        if (getView() != null) getView().goUpload();
    }

    @Override
    public void onAddressSaved() {
        // Set before posting, so the pair emission that follows the save takes the back path in
        // onCreate.
        backPending = true;
        main.post(() -> {
            // Leaving address mode means the next onNextClick no longer saves the address form.
            mode = MODE_NONE;
            if (getView() != null) getView().hideProgress();
        });
    }

    @Override
    public void onCardDeleted() {
        // A card removal also waits for the next emission, which returns to the summary unless
        // firstAddress is set.
        backPending = true;
        main.post(() -> {
            if (getView() != null) getView().hideProgress();
        });
    }

    @Override
    public void onDeleteCard(mobi.oblevex.app.beans.Card card) {
        if (getView() == null) return;
        getView().showProgress(R.string.checkout_card_delete);
        getModel().deleteCard(prefs().getString("user_payment_id", ""), card);
    }

    /**
     * The model has no address removal: the stored address goes in a transaction here, as the
     * review screen's model removes it.
     */
    @Override
    public void deleteAddress() {
        // Set before the transaction, so the emission after the removal goes back to the summary.
        backPending = true;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransactionAsync(r -> {
            ShippingAddress address = r.where(ShippingAddress.class).findFirst();
            if (address != null) address.deleteFromRealm();
        }, this::onError);
        realm.close();
    }

    @Override
    public void onBackBtnClick() {
        if (getView() == null) return;
        // Inside an adding form with at least one stored address, back returns to the summary;
        // otherwise, including while a first address is being entered, it leaves for review.
        if (mode != MODE_NONE && data != null && data.first != null && !data.first.isEmpty()) {
            mode = MODE_NONE;
            getView().backCheckout(data);
        } else {
            getView().goReview(getView().getPreOrderNumber());
        }
    }

    @Override
    public void onError(Throwable throwable) {
        main.post(() -> {
            if (getView() == null) return;
            getView().hideProgress();
            getView().showStripeError(throwable != null ? throwable.getMessage() : null);
        });
    }

    private long bundleId() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<ProductPrice> prices = realm.where(ProductPrice.class)
                .equalTo("region", region()).findAll();
        // The first price row for the region gives the bundle, and with none stored the bundle is
        // 0; the id is read before close because the row belongs to that Realm.
        long bundle = prices.isEmpty() ? 0 : prices.get(0).getBundleId();
        realm.close();
        return bundle;
    }

    private String uuid() {
        return new AppMetaData(getContext()).getInstallationUUID();
    }

    private String region() {
        // The country code upper-cased, for example "de" becomes "DE", because stored price rows
        // are matched against it.
        return MyApp.getCountry().toUpperCase();
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE);
    }
}
