/*
 * Contract for the review screen's presenter: ModelActions receives deletion, promo and referral
 * validation, payment and order-creation results, and ViewActions receives position-based edits
 * and deletes, promo confirmation, address and card menus and the next step.
 */
package mobi.oblevex.app.actions.presenters;

import mobi.oblevex.app.beans.json.ChargeResponse;
import mobi.oblevex.app.beans.json.OrderJsonData;
import mobi.oblevex.app.beans.json.ValidateCodeResponse;
import mobi.oblevex.app.beans.json.ValidateReferralCodeResponse;

public interface ReviewImagesPresenterActions {

    interface ModelActions extends BasePresenterActions.ModelActions {
        void onImageDeleted();

        /**
         * showError lets the same validation callback report either silently or visibly, which the
         * two-argument HelpPresenterActions version cannot.
         */
        void validated(ValidateCodeResponse response, String code, boolean showError);

        void validatedReferralCode(ValidateReferralCodeResponse response);

        void onCardDeleted();

        void onAddressDeleted();

        /**
         * Takes a ChargeResponse, unlike CheckoutPresenterActions.ModelActions.onPaymentDone,
         * which takes a StripeChargeResponse or a boolean.
         */
        void onPaymentDone(ChargeResponse response);

        void onOrderCreated(OrderJsonData response, String uuid, String customerName);
    }

    interface ViewActions extends BasePresenterActions.ViewActions {
        void onBackBtnClick();

        /**
         * userCouponId is a boxed Integer and may be null; unboxing it without a check throws
         * NullPointerException.
         */
        void onNextBtnClick(boolean hasCoupon, Integer userCouponId);

        void onEditClick(int position);

        void onDeleteClick(int position);

        /**
         * position and count are both int, so swapping them still compiles.
         */
        void onCountEditClick(int position, int count);

        /**
         * confirmed travels with position, so one call reports both the target and the answer.
         */
        void proceedDeletion(int position, boolean confirmed);

        void onAddBtnClick(boolean fromNextScreen);

        void onAddressBtnClick();

        void onCardBtnClick();

        void onBottomMenuClick(int position);

        void onPromoClick();

        /**
         * shippingTotal and productsTotal are doubles, while the view amount getters are mostly int.
         */
        void confirmPromo(String promo, double shippingTotal, double productsTotal, String currency, int quantity, boolean showError);

        void onContextMenuClick(boolean byAddress, int position);

        void hideHint();

        void needResetPrice();

        void addCroppedImage();
    }

}
