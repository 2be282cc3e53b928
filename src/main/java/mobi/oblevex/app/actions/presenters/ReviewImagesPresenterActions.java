package mobi.oblevex.app.actions.presenters;

import mobi.oblevex.app.beans.json.ChargeResponse;
import mobi.oblevex.app.beans.json.OrderJsonData;
import mobi.oblevex.app.beans.json.ValidateCodeResponse;
import mobi.oblevex.app.beans.json.ValidateReferralCodeResponse;

public interface ReviewImagesPresenterActions {

    interface ModelActions extends BasePresenterActions.ModelActions {
        void onImageDeleted();

        void validated(ValidateCodeResponse response, String code, boolean credits);

        void validatedReferralCode(ValidateReferralCodeResponse response);

        void onCardDeleted();

        void onAddressDeleted();

        void onPaymentDone(ChargeResponse response);

        void onOrderCreated(OrderJsonData response, String addressId, String costId);
    }

    interface ViewActions extends BasePresenterActions.ViewActions {
        void onBackBtnClick();

        /**
         * action is a boxed Integer and may be null; unboxing it without a check throws
         * NullPointerException.
         */
        void onNextBtnClick(boolean autoCrop, Integer action);

        void onEditClick(int position);

        void onDeleteClick(int position);

        void onCountEditClick(int position, int photosWithCountEquals);

        /**
         * action is a primitive int here, so a null Integer from onNextBtnClick would throw when
         * unboxed at the call.
         */
        void proceedDeletion(int action, boolean needAsk);

        void onAddBtnClick(boolean fromNextScreen);

        void onAddressBtnClick();

        void onCardBtnClick();

        void onBottomMenuClick(int quantity);

        void onPromoClick();

        /**
         * amount and discount are doubles, while the view amount getters are mostly int.
         */
        void confirmPromo(String text, double amount, double discount, String currency, int quantity, boolean credits);

        void onContextMenuClick(boolean deleteSingeImage, int count);

        void hideHint();

        void needResetPrice();

        void addCroppedImage();
    }

}
