package mobi.oblevex.app.actions.views;

import androidx.core.util.Pair;

import com.stripe.android.model.Card;

import io.realm.RealmResults;

import mobi.oblevex.app.beans.Address;
import mobi.oblevex.app.beans.CreditCard;
import mobi.oblevex.app.beans.ShippingAddress;

public interface CheckoutViewActions extends BaseViewActions {

    /**
     * Product and shipping amounts each appear twice, as the int *Amount and the double *Total
     * getter; this contract fixes no conversion between them.
     */
    int getProductsAmount();

    double getProductsTotal();

    int getShippingAmount();

    double getShippingTotal();

    int getAmount();

    int getQuantity();

    String getCurrency();

    String getCoupon();

    String getPreOrderNumber();

    /**
     * RealmResults stay bound to the Realm instance and thread that produced them, so read this
     * pair on that thread.
     */
    void backCheckout(Pair<RealmResults<ShippingAddress>, RealmResults<CreditCard>> pair);

    void showTiles(String preOrderId);

    void showStripeError(String message);

    /**
     * Card is Stripe's model class, not mobi.oblevex.app.beans.Card; the boxed Boolean may be
     * null.
     */
    Pair<Card, Boolean> getCardFromFragment();

    Address getAddressFromFragment();

    void hideProgress();

    void showProgress(int stringRes);

    void goMain();

    void goUpload();

    void goReview(String preOrderId);

    void showAddress(Pair<RealmResults<ShippingAddress>, RealmResults<CreditCard>> pair, boolean hasCards);

    void sendEventPurchase();

    void sendEventAddressEdit();
}
