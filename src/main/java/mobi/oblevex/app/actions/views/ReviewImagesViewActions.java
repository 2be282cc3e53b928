/*
 * Review screen view: shows a PreOrder with its ProductPrice list, handles deletion, promo, credit
 * and coupon dialogs, routes to albums, crop, edit data, checkout or upload, and exposes amounts,
 * quantity, currency and coupon for the presenter.
 */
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

    void showDeleteDialog(int position);

    void startEditData(boolean toAddress);

    /**
     * showPromoDialog and validateCoupon take a long bundle, not the int or double amounts used
     * elsewhere.
     */
    void showPromoDialog(long bundle);

    void goCheckout(String preOrder);

    /**
     * Overloads BaseViewActions.showError(Throwable) with a String version, so a bare null
     * argument is ambiguous between them and needs a cast.
     */
    void showError(String message);

    void showErrorDialog(ValidateCodeResponse response);

    void showProgress(boolean show, int message);

    void showCreditMessage(String message);

    /**
     * useCredit takes a double price and an int credit count, while getAmount returns an int.
     */
    void useCredit(double priceAmount, int consumedCredit);

    void dropCredit();

    void showSizeAware(int minimum, int missing);

    void validateCoupon(long bundle);

    /**
     * freeOrder is a boxed Integer and may be null.
     */
    void usePromo(String code, double amount, Integer freeOrder);

    void fireConfirmPromo();

    void showContextmenu(boolean address);

    void showHint();

    void showBottomMenu(int position);

    void renewAdapter();

    void validatePromo(String text);

    void sendErrorPromo(ValidateCodeResponse response, String code);

    void goCrop(String preOrderId, int index, ImageReplica replica);

    void showCreditBarMessage(String message);

    void showCreditBar(int credits, String validBy, List<ProductPrice> pp);

    void showAddress(Pair<RealmResults<ShippingAddress>, RealmResults<CreditCard>> pair);

    void goUpload();

    int getAmount();

    int getQuantity();

    int getProductsAmount();

    double getProductsTotal();

    int getShippingAmount();

    double getShippingTotal();

    String getCurrency();

    String getCoupon();

    void showDropDialog();

    /**
     * resetPrice takes the same pair of inputs as showPreOrder.
     */
    void resetPrice(PreOrder preOrder, List<ProductPrice> pp);
}
