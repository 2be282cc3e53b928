/*
 * Runs the screen where a user reviews a pre-order's images before paying. It lets the user change
 * counts, delete, crop or add images, pick an address or card, and apply referral credit or a
 * promo code. onCreate reads the pre-order id and referral state from the shared preferences file
 * and starts two model streams; their results fill order, price, bundle and data, and checkout
 * does nothing until order and data are set. Payment goes from startOrder into the model, then
 * onPaymentDone calls createOrder, and onOrderCreated stores the order id and moves on to upload.
 * Those two callbacks post their view work to the main looper.
 */
package mobi.oblevex.app.presenters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.crashlytics.android.Crashlytics;

import io.realm.RealmResults;

import java.util.List;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.R;
import mobi.oblevex.app.actions.models.ReviewImagesModelActions;
import mobi.oblevex.app.actions.presenters.ReviewImagesPresenterActions;
import mobi.oblevex.app.actions.views.ReviewImagesViewActions;
import mobi.oblevex.app.beans.CreditCard;
import mobi.oblevex.app.beans.CreditValueRequest;
import mobi.oblevex.app.beans.ImageReplica;
import mobi.oblevex.app.beans.NewPayment;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.beans.ProductPrice;
import mobi.oblevex.app.beans.ShippingAddress;
import mobi.oblevex.app.beans.json.ChargeResponse;
import mobi.oblevex.app.beans.json.OrderJsonData;
import mobi.oblevex.app.beans.json.ValidateCodeResponse;
import mobi.oblevex.app.beans.json.ValidateReferralCodeResponse;
import mobi.oblevex.app.bus.RxBus;
import mobi.oblevex.app.bus.events.PromoAddedEvent;
import mobi.oblevex.app.models.ReviewImagesModelController;
import mobi.oblevex.app.utils.AppMetaData;
import mobi.oblevex.app.utils.PriceContainer;
import mobi.oblevex.app.utils.StringUtils;

public class ReviewImagesPresenter extends BasePresenter<ReviewImagesViewActions, ReviewImagesModelActions> implements
        ReviewImagesPresenterActions.ViewActions, ReviewImagesPresenterActions.ModelActions {

    /**
     * Copied from the first price entry in loadPreOrder. With "PPU" one image is enough to order;
     * any other value makes onNextBtnClick use the first package size as the minimum.
     */
    private String pricingModel = "UNDEFINED";
    private String preOrderId;
    private PreOrder order;
    private String referralCode;
    /**
     * Price list for the country, kept from the first complete load; its first entry supplies
     * bundle and pricingModel.
     */
    private List<ProductPrice> price;
    /**
     * Short date from StringUtils. When it is empty, onCreate zeroes referralBalance, so checkCode
     * never sends a referral request.
     */
    private String validBy;
    /**
     * Read from preferences in onCreate. A positive value makes checkCode validate the referral
     * code instead of the coupon.
     */
    private int referralBalance;
    /**
     * Built only when pricingModel is "PKG". onNextBtnClick reads its first pack size as the
     * minimum image count.
     */
    private PriceContainer packagePrice;
    /**
     * Saved addresses as first and saved cards as second, set by loadData. Payment and card
     * deletion both use the card at index 0.
     */
    private Pair<RealmResults<ShippingAddress>, RealmResults<CreditCard>> data;
    /**
     * Bundle id of the first price entry. It is sent with every promo, coupon, credit, payment and
     * order request.
     */
    private long bundle;

    public ReviewImagesPresenter(ReviewImagesViewActions view) {
        super(view);
    }

    @Override
    protected ReviewImagesModelActions createModelInstance() {
        return new ReviewImagesModelController(this);
    }

    @Override
    public void onCreate() {
        // If order and data are already held, the view is redrawn from them without reloading.
        // Otherwise both streams start, with the country uppercased for the price lookup.
        if (getView() != null) {
            preOrderId = getView().getPreOrderId();
            referralBalance = getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).getInt("user_referral_balance", 0);
            referralCode = getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).getString("user_referral_code", "");
            boolean showHint = getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).getBoolean("user_show_review_hint", true);
            validBy = StringUtils.getShortValidDate(getContext(), 1);
            // A missing valid-by date removes the balance from this session, so checkCode goes
            // straight to coupon validation.
            if (TextUtils.isEmpty(validBy)) referralBalance = 0;
            if (preOrderId != null) {
                if (order == null || data == null) {
                    loadData();
                    loadPreOrder(MyApp.getCountry().toUpperCase());
                } else {
                    getView().showPreOrder(order, price);
                    getView().showAddress(data);
                }
                if (showHint) {
                    getView().showHint();
                }
            } else {
                // Without a pre-order id there is nothing to review, so the screen closes.
                getView().finish();
            }
        }
    }

    @Override
    public void onCountEditClick(int position, int num) {
        // A count of zero is treated as a delete request that needs confirmation. Any other count
        // is written to the pre-order at that position.
        if (num == 0) {
            if (getView() != null) {
                getView().showDeleteDialog(position);
            }
        } else {
            if (getModel() != null) {
                getModel().updatePreOrder(preOrderId, position, num);
            }
        }
    }

    @Override
    public void onBackBtnClick() {
        if (getView() != null) {
            getView().goAlbums(preOrderId, true);
        }
    }

    @Override
    public void onNextBtnClick(boolean hasCoupon, Integer userCouponId) {
        // Nothing is ordered until the pre-order, its prices and the saved cards have loaded.
        if (getView() != null && order != null && data != null) {
            if (pricingModel.equals("PPU")) {
                if (order.getImages().size() >= 1) {
                    startOrder(hasCoupon, userCouponId);
                } else {
                    if (getView() != null) {
                        getView().showSizeAware(1, 1);
                    }
                }
            } else {
                // With a first pack size of 10 and 7 images, the order is not started and the view
                // gets showSizeAware(10, 3): the minimum, then how many more are needed.
                if (order.getImages().size() >= packagePrice.getPackSizes().get(0)) {
                    startOrder(hasCoupon, userCouponId);
                } else {
                    if (getView() != null) {
                        getView().showSizeAware(packagePrice.getPackSizes().get(0), packagePrice.getPackSizes().get(0) - order.getImages().size());
                    }
                }
            }
        }
    }

    @Override
    public void onAddBtnClick(boolean needToCropOldSelection) {
        if (getView() != null) {
            getView().goAlbums(preOrderId, needToCropOldSelection);
        }
    }

    @Override
    public void proceedDeletion(int position, boolean confirmed) {
        if (getView() != null && getModel() != null && confirmed) {
            // With more than one image, only the one at position is removed, and any entered
            // coupon is sent back through the view's promo confirmation. Removing the last image
            // deletes the whole pre-order and leaves the screen.
            if (order.getImages().size() > 1) {
                if (getModel() != null) {
                    getModel().updatePreOrder(preOrderId, position);
                    if (!TextUtils.isEmpty(getView().getCoupon())) {
                        getView().fireConfirmPromo();
                    }
                }
            } else {
                if (getModel() != null) {
                    getModel().deletePreOrder(preOrderId);
                }
                if (getView() != null) getView().goBack();
            }
        }
    }

    @Override
    public void onEditClick(int pos) {
        // The crop screen gets the image at pos wrapped in a new ImageReplica, together with the
        // pre-order id and position.
        if (getView() != null && order != null && order.getImages() != null && order.getImages().get(pos) != null) {
            getView().goCrop(preOrderId, pos, new ImageReplica(order.getImages().get(pos)));
        }
    }

    @Override
    public void addCroppedImage() {
        if (getView() != null) {
            getView().resetPrice(order, price);
        }
    }

    @Override
    public void hideHint() {
        if (getView() != null) {
            // Writes the flag that onCreate reads, so the hint stops appearing after the first
            // dismissal.
            getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).edit().putBoolean("user_show_review_hint", false).apply();
        }
    }

    @Override
    public void confirmPromo(String promo, double shippingTotal, double productsTotal, String currency, int quantity, boolean showError) {
        if (getView() != null) {
            getView().showProgress(true, 0);
            if (getModel() != null) {
                // The promo request carries the installation UUID from AppMetaData, the current
                // bundle and the totals given by the caller. validated later clears the progress
                // shown here.
                getModel().validatePromo(new AppMetaData(getContext()).getInstallationUUID(), bundle, promo, shippingTotal, productsTotal, currency, quantity, showError);
            }
        }
    }

    @Override
    public void onPromoClick() {
        if (getView() != null) {
            getView().showPromoDialog(bundle);
        }
    }

    @Override
    public void onAddressBtnClick() {
        if (getView() != null) {
            // With at least one saved address, a context menu opens. With none, the edit form
            // opens directly; onCardBtnClick follows the same rule for cards.
            if (data != null && data.first != null && data.first.size() != 0) {
                getView().showContextmenu(true);
            } else {
                getView().startEditData(true);
            }
        }
    }

    @Override
    public void onCardBtnClick() {
        if (getView() != null) {
            if (data != null && data.second != null && data.second.size() != 0) {
                getView().showContextmenu(false);
            } else {
                getView().startEditData(false);
            }
        }
    }

    @Override
    public void onAddressDeleted() {

    }

    @Override
    public void onContextMenuClick(boolean byAddress, int pos) {
        if (byAddress) {
            // In the address menu, position 0 means edit and any other position means delete.
            if (pos == 0) {
                if (getView() != null) {
                    getView().startEditData(true);
                }
            } else {
                getModel().deleteAddress();
            }
        } else {
            if (getView() != null && getModel() != null) {
                getView().showProgress(true, R.string.checkout_card_delete);
                // Card deletion always targets the first saved card and passes the stored payment
                // id from preferences.
                getModel().deleteCard(getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).getString("user_payment_id", ""), data.second.get(0).getId());
            }
        }
    }

    @Override
    public void onBottomMenuClick(int position) {
        if (getView() != null) {
            getView().showBottomMenu(position);
        }
    }

    @Override
    public void onDeleteClick(int position) {
        if (getView() != null && getModel() != null) {
            getView().showProgress(true, R.string.checkout_image_delete);
            // Skips the confirmation dialog by passing confirmed as true.
            proceedDeletion(position, true);
        }
    }

    @Override
    protected void subscribeOnEvents() {
        getCompositeDisposable().add(
                RxBus.getInstance().toObservable().subscribe(event -> {
                    // Only promo events tagged REVIEW trigger a recheck here.
                    if (event instanceof PromoAddedEvent && ((PromoAddedEvent) event).getActivity() == PromoAddedEvent.Activity.REVIEW) {
                        checkCode();
                    }
                }
                ));
    }

    private void startOrder(boolean hasCoupon, Integer userCouponId) {
        if (getView() != null && getModel() != null) {
            // A coupon goes through the free-coupon path without a card. Otherwise the first saved
            // card is charged, or with none (a first order) checkout takes the address and a card.
            if (hasCoupon) {
                getView().showProgress(true, R.string.checkout_coupon_payment_progress);
                getModel().processPaymentFree(new NewPayment.FreeCoupon(bundle, getView().getCoupon(), getView().getQuantity(), getView().getProductsTotal(), MyApp.getCountry().toUpperCase()));
            } else if (data.second.isEmpty()) {
                getView().goCheckout(preOrderId);
            } else {
                getView().showProgress(true, R.string.checkout_payment_progress);
                // The saved-card payment carries the referral code, the first card's id and the
                // view's currency, amount, coupon, quantity and totals. Its result is handled in
                // onPaymentDone.
                getModel().processPaymentSaved(getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).getString("user_payment_id", ""), new NewPayment.SavedCard(referralCode, bundle, data.second.get(0).getId(), getView().getCurrency(), getView().getAmount(), getView().getCoupon(), getView().getQuantity(), getView().getShippingTotal(), getView().getProductsTotal(), MyApp.getCountry().toUpperCase(), userCouponId));
            }
        }
    }


    private void createOrder(int creditAmount) {
        if (getModel() != null && getView() != null) {
            // Called only after a successful charge, with the charge's discount amount as
            // creditAmount.
            getView().showProgress(true, R.string.checkout_order_progress);
            SharedPreferences pref = getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE);
            SharedPreferences.Editor en = pref.edit();
            // The stored referral expiration and balance are cleared before the request, so a
            // later onCreate reads a zero balance and skips the referral check.
            en.putBoolean("post_purchase_flag", true);
            en.putString("user_referral_expiration", "").apply();
            en.putInt("user_referral_balance", 0).apply();
            en.apply();
            getModel().createOrder(referralCode, preOrderId, new AppMetaData(getContext()).getInstallationUUID(), getView().getCurrency(), getView().getAmount(), getView().getProductsAmount(), getView().getShippingAmount(), creditAmount, bundle, getView().getCoupon(), pref.getString("user_address_email", ""));

        }
    }

    private void loadData() {
        if (getModel() != null) {
            // For each address emission, the cards stream is subscribed and paired with it as
            // (addresses, cards). Each pair replaces data, and any error closes the screen.
            getCompositeDisposable().add(getModel().getAddress()
                    .flatMap(addresses -> getModel().getCards(), Pair::new)
                    .subscribe(data -> {
                        this.data = data;
                        if (getView() != null) {
                            getView().showAddress(this.data);
                        }
                    }, err -> {
                        if (getView() != null) {
                            getView().finish();
                        }
                    }));
        }
    }

    private void loadPreOrder(String country) {
        if (getModel() != null) {
            // Each pre-order emission is paired with the price list for country. The first
            // complete pair sets order, price, bundle and pricingModel; later pairs only replace
            // order and refresh the list and totals, keeping the first price list.
            getCompositeDisposable().add(getModel().getPreOrder(preOrderId)
                    .flatMap(order -> getModel().getPrice(country), Pair::new)
                    .subscribe(pair -> {
                        // Example: for "DE" with an empty price list and no order yet,
                        // loadPreOrder("US") is started. If the US list is also empty, the else-if
                        // fails, because country is "US" and order is null, so the screen
                        // finishes. Later "DE" emissions with an order set fall into the else-if
                        // and change nothing.
                        if (pair.first != null && pair.second != null && !pair.second.isEmpty()) {
                            if (order == null) {
                                order = pair.first;
                                price = pair.second;
                                // Bundle and pricing model come only from the first entry, and
                                // packagePrice is only built for "PKG".
                                bundle = price.get(0).getBundleId();
                                pricingModel = price.get(0).getPricingModel();
                                if (pricingModel.equals("PKG")) {
                                    packagePrice = StringUtils.getPricePerPackage(price);
                                }
                                if (getView() != null) {
                                    getView().showPreOrder(order, price);
                                    checkCode();
                                }
                            } else {
                                order = pair.first;
                                // When the pre-order has no images left, order is still replaced
                                // but the view is not refreshed.
                                if (getView() != null && order.getImages().size() > 0) {
                                    getView().renewAdapter();
                                    getView().resetPrice(order, price);
                                    checkCode();
                                }
                            }
                        } else if (pair.first != null && (order != null || !country.equals("US"))) {
                            // no prices for this country: the first load falls back to US prices,
                            // whose list then gives the later emissions too
                            if (order == null) loadPreOrder("US");
                        } else {
                            // With no pre-order, or no prices here nor in the US, there is nothing
                            // to review, so the screen closes.
                            if (getView() != null) {
                                getView().finish();
                            }
                        }
                    }, err -> {
                        if (getView() != null) {
                            getView().finish();
                        }
                    }));
        }
    }

    private void checkCode() {
        if (getView() != null && getModel() != null) {
            // With a positive balance, the credit request sends bundle, referral code, the view's
            // quantity and the country. Otherwise coupon validation for the bundle is left to the
            // view.
            if (referralBalance > 0) {
                CreditValueRequest request = new CreditValueRequest(bundle, referralCode, getView().getQuantity(), MyApp.getCountry().toUpperCase());
                getView().showProgress(true, 0);
                getModel().validateReferralCode(request);
            } else {
                getView().validateCoupon(bundle);
            }
        }
    }

    private void goUpload() {
        if (getView() != null) {
            // Stores the pre-order id under pre_order_id before switching to the upload screen.
            getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).edit().putString("pre_order_id", preOrderId).apply();
            getView().goUpload();
        }
    }

    @Override
    public void onError(Throwable t) {
        if (getView() != null) {
            getView().showError(t);
        }
    }

    @Override
    public void validated(ValidateCodeResponse response, String promo, boolean needDisplay) {
        if (getView() != null) {
            getView().showProgress(false, 0);
            if (response != null && response.is_valid) {
                // value_off is divided by 100 before use; for example, 250 becomes 2.5.
                getView().usePromo(promo, (double) response.value_off / 100, response.free_order);
                getView().resetPrice(order, price);
            } else {
                getView().sendErrorPromo(response, promo);
                // A null or invalid response removes current_promo_code from preferences. The
                // error dialog is shown only when needDisplay is set.
                SharedPreferences.Editor en = getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).edit();
                en.remove("current_promo_code");
                en.apply();
                if (needDisplay) {
                    getView().showErrorDialog(response);
                }
            }
        }
    }

    @Override
    public void validatedReferralCode(ValidateReferralCodeResponse response) {
        if (getView() != null) {
            getView().showProgress(false, 0);
            if (response != null) {
                // Credit is applied only when both value_off and consumed_credit are positive; any
                // other response drops it. Either way, the totals are redrawn.
                if (response.value_off > 0 && response.consumed_credit > 0) {
                    getView().useCredit((double) response.value_off / 100, response.consumed_credit);
                } else {
                    getView().dropCredit();
                }
                getView().resetPrice(order, price);
                if (!TextUtils.isEmpty(response.message)) {
                    getView().showCreditMessage(response.message);
                } else if (response.remained_credit > 0) {
                    // The plural form and the inserted number both come from remained_credit. For
                    // example, 3 selects the form for 3 and shows 3.
                    getView().showCreditMessage(getContext().getResources().getQuantityString(R.plurals.tiles_of_remain_credit, response.remained_credit, response.remained_credit));
                }
                // Status 210 shows the bar with the consumed credit and 220 moves a message into
                // the bar and clears the message line. Any other status shows the full stored
                // balance.
                switch (response.status) {
                    case 210:
                        getView().showCreditBar(response.consumed_credit, validBy, price);
                        if (!TextUtils.isEmpty(response.message)) {
                            getView().showCreditMessage(response.message);
                        }
                        break;
                    case 220:
                        if (!TextUtils.isEmpty(response.message)) {
                            getView().showCreditBarMessage(response.message);
                            getView().showCreditMessage("");
                        }
                        break;
                    default:
                        getView().showCreditBar(referralBalance, validBy, price);
                        break;
                }
            }
        }
    }

    @Override
    public void onCardDeleted() {
        if (getView() != null) {
            getView().showProgress(false, 0);
        }
    }

    @Override
    public void onPaymentDone(ChargeResponse response) {
        if (getView() != null) {
            // The Handler posts to the main looper, so the view is touched on the UI thread
            // whatever thread delivers the response.
            new Handler(Looper.getMainLooper()).post(() -> {
                getView().showProgress(false, 0);
                if (response != null) {
                    // Only a result of exactly "success" goes on to order creation, passing
                    // discount_amount as the credit amount.
                    if (!TextUtils.isEmpty(response.result) && response.result.equals("success")) {
                        createOrder(response.discount_amount);
                    } else {
                        getView().showError("We're sorry, " + (response.errorMessage != null ? response.errorMessage.toLowerCase() : ""));
                    }
                } else {
                    getView().showError("We're sorry. " + (getContext().getString(R.string.network_error)));
                }
            });
        }
    }

    @Override
    public void onOrderCreated(OrderJsonData data, String uuid, String name) {
        if (getView() != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (data != null) {
                    SharedPreferences.Editor en = getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE).edit();
                    // Stores the order id and removes active_coupon. The customer name is then
                    // stored as last_customer_name, which SuccessPresenter reads for its greeting.
                    en.putInt("order_id", data.order_id);
                    en.remove("active_coupon");
                    en.apply();
                    en.putString("last_customer_name", name);
                    en.apply();
                    Log.d("NNNN", "order " + data.order_id);
                    Crashlytics.log("Order created: " + data.order_id);
                    getView().showProgress(false, 0);
                    goUpload();
                } else {
                    getView().showProgress(false, 0);
                    Crashlytics.log("Order not created for uuid: " + uuid);
                }
            });
        }
    }

    @Override
    public void onImageDeleted() {
        if (getView() != null) {
            getView().showProgress(false, 0);
        }
    }

    @Override
    public void needResetPrice() {
        if (getView() != null) {
            getView().resetPrice(order, price);
        }
    }
}
