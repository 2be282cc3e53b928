package mobi.oblevex.app.actions.views;

import mobi.oblevex.app.beans.json.ValidateCodeResponse;
import mobi.oblevex.app.utils.PriceContainer;

public interface HelpViewActions extends BaseViewActions {

    /**
     * updatePPU and updatePKG match MainViewActions exactly, so a class implementing both needs
     * one method each.
     */
    void updatePPU(String name, int price, boolean isCurrentUnits);

    void updatePKG(String name, PriceContainer price, boolean isCurrentPkg);

    void startIntercom();

    void goBack();

    void showPromoDialog();

    void showErrorDialog(ValidateCodeResponse response);

    /**
     * Takes a boolean, unlike ReviewImagesViewActions.usePromo, which takes code, amount and a
     * boxed credits.
     */
    void usePromo(boolean credits);

    void showProgress(boolean show, int progresMessage);
}
