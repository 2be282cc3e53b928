/*
 * Review model contract: reads addresses and cards as Flowables of Realm results. It offers
 * payment by saved card, free coupon or processPaymentItrek, along with order creation, referral
 * and promo checks, and pre-order edits.
 */
package mobi.oblevex.app.actions.models;

import io.reactivex.Flowable;
import io.realm.RealmResults;

import mobi.oblevex.app.beans.CreditCard;
import mobi.oblevex.app.beans.CreditValueRequest;
import mobi.oblevex.app.beans.NewPayment;
import mobi.oblevex.app.beans.ShippingAddress;

public interface ReviewImagesModelActions extends BaseModelActions {

    Flowable<RealmResults<ShippingAddress>> getAddress();

    Flowable<RealmResults<CreditCard>> getCards();

    void deleteCard(String uuid, long id);

    void processPaymentSaved(String customer, NewPayment.SavedCard payment);

    void processPaymentFree(NewPayment.FreeCoupon payment);

    void processPaymentItrek(NewPayment.FreeItrek payment);

    /**
     * Unlike CheckoutModelActions.createOrder, this one also takes a referral code, a discount, a
     * bundle id and an email, and has no PayPal flag.
     */
    void createOrder(String referralCode, String preOrderId, String uuid, String currency, int totalPrice,
                     int productsPrice, int shippingPrice, int discountAmount, long bundleId, String couponCode,
                     String emailAddress);

    void deleteAddress();

    void validateReferralCode(CreditValueRequest request);

    /**
     * Overloaded with the next method; this form also takes a count for the image at the given
     * position.
     */
    void updatePreOrder(String id, int position, int count);

    void updatePreOrder(String id, int position);

    void addCroppedImage(String id, int position, String path);

    /**
     * Totals here are doubles, whereas createOrder takes its prices as ints.
     */
    void validatePromo(String uuid, long bundle, String promo, double shippingTotal, double productsTotal,
                       String currency, int count, boolean showError);
}
