/*
 * Splits the checkout presenter contract in two: ModelActions takes payment, order, user, address
 * and card outcomes, and ViewActions takes navigation clicks, adding-mode switches and deletions.
 */
package mobi.oblevex.app.actions.presenters;

import mobi.oblevex.app.beans.Card;
import mobi.oblevex.app.beans.json.OrderJsonData;
import mobi.oblevex.app.beans.json.StripeChargeResponse;

public interface CheckoutPresenterActions {

    interface ModelActions extends BasePresenterActions.ModelActions {
        void onPaymentDone(StripeChargeResponse response, boolean needLoadToken);

        /**
         * onPaymentDone is overloaded, so a call with a single boolean binds here, while a
         * response plus a flag binds to the variant above.
         */
        void onPaymentDone(boolean error);

        /**
         * uuid and customerName arrive as String, the same shapes as
         * ReviewImagesPresenterActions.ModelActions.onOrderCreated.
         */
        void onOrderCreated(OrderJsonData response, boolean isPaypal, String uuid, String customerName);

        /**
         * onUserSaved reports only a boolean, while onAddressSaved and onCardDeleted carry no data
         * at all.
         */
        void onUserSaved(boolean response);

        void onAddressSaved();

        void onCardDeleted();

        void goNext(String output);
    }

    interface ViewActions extends BasePresenterActions.ViewActions {
        void onNextClick();

        void onBackBtnClick();

        void setAddingCardMode();

        void setAddingAddressMode();

        void clearAddingMode();

        void deleteAddress();

        /**
         * Card here is mobi.oblevex.app.beans.Card, not the Stripe Card returned by
         * CheckoutViewActions.getCardFromFragment.
         */
        void onDeleteCard(Card card);
    }
}
