package mobi.oblevex.app.actions.views;

import androidx.core.util.Pair;

import io.realm.RealmResults;

import java.util.List;

import mobi.oblevex.app.beans.CreditCard;
import mobi.oblevex.app.beans.ImageReplica;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.beans.ProductPrice;
import mobi.oblevex.app.beans.ShippingAddress;
import mobi.oblevex.app.beans.json.ValidateCodeResponse;

public interface ReviewImagesViewActions extends BaseViewActions {

    void showPreOrder(PreOrder order, List<ProductPrice> pp);

    void finish();

    String getPreOrderId();

    void goAlbums(String preOrderId, boolean clean);

    void goBack();

    void showDeleteDialog(int id);

    void startEditData(boolean toAddress);

    void showPromoDialog(long couponId);

    void goCheckout(String preOrder);

    /**
     * Overloads showError(Throwable) from BaseViewActions; a bare null argument no longer compiles
     * because both overloads apply.
     */
    void showError(String message);

    void showErrorDialog(ValidateCodeResponse response);

    void showProgress(boolean show, int progresMessage);

    void showCreditMessage(String out);

    /**
     * priceAmount is double here but int in showCreditBar.
     */
    void useCredit(double priceAmount, int canUse);

    void dropCredit();

    void showSizeAware(int width, int height);

    void validateCoupon(long couponId);

    /**
     * credits is a boxed Integer and may be null.
     */
    void usePromo(String code, double amount, Integer credits);

    void fireConfirmPromo();

    void showContextmenu(boolean icons);

    void showHint();

    void showBottomMenu(int onSelected);

    void renewAdapter();

    void validatePromo(String text);

    void sendErrorPromo(ValidateCodeResponse response, String code);

    void goCrop(String preOrderId, int index, ImageReplica replica);

    void showCreditBarMessage(String toUse);

    void showCreditBar(int priceAmount, String band, List<ProductPrice> pp);

    /**
     * The RealmResults in this pair stay tied to the thread and Realm instance that created them.
     */
    void showAddress(Pair<RealmResults<ShippingAddress>, RealmResults<CreditCard>> pair);

    void goUpload();

    /**
     * Same amount getters as CheckoutViewActions; a class implementing both satisfies each with
     * one method.
     */
    int getAmount();

    int getQuantity();

    int getProductsAmount();

    double getProductsTotal();

    int getShippingAmount();

    double getShippingTotal();

    String getCurrency();

    String getCoupon();

    void showDropDialog();

    void resetPrice(PreOrder preOrder, List<ProductPrice> pp);
}
