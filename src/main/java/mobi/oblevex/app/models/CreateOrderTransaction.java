/*
 * Carries one order's data into a Realm write transaction. The constructor captures a controller
 * and every order field, and when Realm runs the transaction, execute hands them all, plus the
 * Realm it received, to the controller's createOrderInTransaction. Nothing is written before Realm
 * calls execute.
 */
package mobi.oblevex.app.models;

import io.realm.Realm;

public final class CreateOrderTransaction implements Realm.Transaction {
    private final ReviewImagesModelController controller;
    private final String referralCode;
    private final String preOrderId;
    private final String uuid;
    private final String currency;
    /**
     * The four amounts share the int type, so the compiler cannot catch two being swapped; keep
     * their order identical in the constructor and in the forwarded call.
     */
    private final int totalPrice;
    private final int productsPrice;
    private final int shippingPrice;
    private final int discountAmount;
    private final long bundleId;
    private final String couponCode;
    private final String emailAddress;

    public CreateOrderTransaction(ReviewImagesModelController controller,
                                  String referralCode,
                                  String preOrderId,
                                  String uuid,
                                  String currency,
                                  int totalPrice,
                                  int productsPrice,
                                  int shippingPrice,
                                  int discountAmount,
                                  long bundleId,
                                  String couponCode,
                                  String emailAddress) {
        this.controller = controller;
        this.referralCode = referralCode;
        this.preOrderId = preOrderId;
        this.uuid = uuid;
        this.currency = currency;
        this.totalPrice = totalPrice;
        this.productsPrice = productsPrice;
        this.shippingPrice = shippingPrice;
        this.discountAmount = discountAmount;
        this.bundleId = bundleId;
        this.couponCode = couponCode;
        this.emailAddress = emailAddress;
    }

    @Override
    public final void execute(Realm realm) {
        this.controller.createOrderInTransaction(this.referralCode,
                this.preOrderId, this.uuid, this.currency, this.totalPrice,
                this.productsPrice, this.shippingPrice, this.discountAmount, this.bundleId,
                this.couponCode, this.emailAddress, realm);
    }
}
