/*
 * Checkout model contract: stored addresses and cards come back as Flowables of Realm results.
 * Saving, payment, order creation and card removal return void, so their outcomes must reach the
 * presenter some other way.
 */
package mobi.oblevex.app.actions.models;

import io.reactivex.Flowable;
import io.realm.RealmResults;

import mobi.oblevex.app.beans.Address;
import mobi.oblevex.app.beans.Card;
import mobi.oblevex.app.beans.CreditCard;
import mobi.oblevex.app.beans.NewPayment;
import mobi.oblevex.app.beans.ShippingAddress;

public interface CheckoutModelActions extends BaseModelActions {

    Flowable<RealmResults<ShippingAddress>> getAddress();

    Flowable<RealmResults<CreditCard>> getCards();

    void saveAddress(Address bean);

    void editAddress(Address bean);

    void getStoredCard(String user);

    void processPayment(NewPayment.NewCard bean);

    void processPaymentSaved(String user, NewPayment.SavedCard bean);

    /**
     * Every total is passed in as a separate int alongside the PayPal flag and coupon; no amount
     * is worked out from another here.
     */
    void createOrder(String preOrderId, String uuid, String currency, int totalPrice, int productsPrice,
                     int shippingPrice, boolean isPaypal, String coupon);

    void deleteCard(String user_id, Card card2Delete);

    void createBackendUser(String uuid);
}
