/*
 * ModelActions receives a promo validation result with the checked code; ViewActions takes three
 * parameterless clicks plus confirmPromo, which passes the entered promo string.
 */
package mobi.oblevex.app.actions.presenters;

import mobi.oblevex.app.beans.json.ValidateCodeResponse;

public interface HelpPresenterActions {

    interface ModelActions extends BasePresenterActions.ModelActions {
        /**
         * Two arguments here; ReviewImagesPresenterActions.ModelActions.validated adds a third
         * showError flag.
         */
        void validated(ValidateCodeResponse response, String code);
    }

    interface ViewActions extends BasePresenterActions.ViewActions {
        void onIntercomClick();

        void onPromoClick();

        void onBackBtnClick();

        void confirmPromo(String promo);
    }
}
