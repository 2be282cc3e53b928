/*
 * Help view: shows per-unit and package prices, each with a free-shipping flag, opens promo and
 * error dialogs, and shows progress with a message.
 */
package mobi.oblevex.app.actions.views;

import mobi.oblevex.app.beans.json.ValidateCodeResponse;
import mobi.oblevex.app.utils.PriceContainer;

public interface HelpViewActions extends BaseViewActions {

    void updatePPU(String currency, int price, boolean isFreeShipping);

    /**
     * The package price is a PriceContainer, while updatePPU takes a plain int.
     */
    void updatePKG(String currency, PriceContainer price, boolean isFreeShipping);

    void startIntercom();

    void goBack();

    void showPromoDialog();

    void showErrorDialog(ValidateCodeResponse response);

    /**
     * Takes a boolean, unlike ReviewImagesViewActions.usePromo, which takes code, amount and a
     * boxed freeOrder.
     */
    void usePromo(boolean fromDialog);

    void showProgress(boolean show, int message);
}
