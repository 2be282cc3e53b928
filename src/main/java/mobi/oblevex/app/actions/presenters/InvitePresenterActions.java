/*
 * Both model callbacks carry a ShareResponse, one after applying and one after checking;
 * ViewActions covers check, share, apply and back, and only apply passes a code string.
 */
package mobi.oblevex.app.actions.presenters;

import mobi.oblevex.app.beans.json.ShareResponse;

public interface InvitePresenterActions {

    interface ModelActions extends BasePresenterActions.ModelActions {
        void onApplyingDone(ShareResponse response);

        void onCheckingDone(ShareResponse response);
    }

    interface ViewActions extends BasePresenterActions.ViewActions {
        void checkEarning();

        void onShareBtnClick();

        void onApplyBtnClick(String code);

        void onBackBtnClick();
    }
}
