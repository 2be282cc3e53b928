/*
 * Runs the help screen. On create it shows whether a stored promo code exists and loads prices for
 * the user's country, retrying with "US" when the result is empty. Promo codes entered by the user
 * go to the model for validation, and the answer arrives in validated, which stores an accepted
 * code in preferences.
 */
package mobi.oblevex.app.presenters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.actions.models.HelpModelActions;
import mobi.oblevex.app.actions.presenters.HelpPresenterActions;
import mobi.oblevex.app.actions.views.HelpViewActions;
import mobi.oblevex.app.beans.json.ValidateCodeResponse;
import mobi.oblevex.app.models.HelpModelController;
import mobi.oblevex.app.utils.PriceContainer;
import mobi.oblevex.app.utils.StringUtils;

public class HelpPresenter extends BasePresenter<HelpViewActions, HelpModelActions>
        implements HelpPresenterActions.ViewActions, HelpPresenterActions.ModelActions {

    public HelpPresenter(HelpViewActions view) {
        super(view);
    }

    @Override
    protected HelpModelActions createModelInstance() {
        return new HelpModelController(this);
    }

    @Override
    public void onCreate() {
        if (getView() != null) {
            String promo;
            SharedPreferences prefs = getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE);
            promo = prefs.getString("current_promo_code", "");
            // A stored code means a promo is already in use. It is reported with false, while a
            // freshly validated code is reported with true.
            if (!TextUtils.isEmpty(promo)) getView().usePromo(false);
            updatePrice(MyApp.getCountry().toUpperCase());
        }
    }

    @Override
    public void onBackBtnClick() {
        if (getView() != null) getView().goBack();
    }

    @Override
    public void onIntercomClick() {
        if (getView() != null) getView().startIntercom();
    }

    @Override
    public void onPromoClick() {
        if (getView() != null) getView().showPromoDialog();
    }

    @Override
    public void confirmPromo(String promo) {
        if (getView() != null) {
            // Progress is shown before the model call, and validated hides it whatever the
            // outcome.
            getView().showProgress(true, 0);
            if (getModel() != null) {
                getModel().validatePromo(promo);
            }
        }
    }


    /**
     * The first entry gives currency and pricing model. "PPU" sends a per-item price to the view,
     * and any other model sends a package price. An empty result asks again with "US". On error
     * the view gets "USD", 8 and free shipping.
     */
    private void updatePrice(String code) {
        getCompositeDisposable().add(
                getModel().getPrice(code).subscribe(
                        result -> {
                            if (result != null && result.size() > 0) {
                                String currency = result.get(0).getCurrency();
                                String pricingModel = result.get(0).getPricingModel();
                                boolean isFreeShipping = StringUtils.isFreeShipping(result);
                                if (pricingModel.equals("PPU")) {
                                    int price = StringUtils.getPricePerItem(result);
                                    if (getView() != null) getView().updatePPU(currency, price, isFreeShipping);
                                } else {
                                    PriceContainer priceContainer = StringUtils.getPricePerPackage(result);
                                    if (getView() != null) getView().updatePKG(currency, priceContainer, isFreeShipping);
                                }
                            } else {
                                updatePrice("US");
                            }
                        }, e -> {
                            if (getView() != null) getView().updatePPU("USD", 8, true);
                        })
        );
    }

    @Override
    public void onError(Throwable error) {
        if (getView() != null) getView().showError(error);
    }

    @Override
    public void validated(ValidateCodeResponse response, String code) {
        if (getView() != null) {
            getView().showProgress(false, 0);
            // Only a valid response stores the code, under the same key onCreate reads, so the
            // promo is seen as in use next time. A null or invalid response goes to the error
            // dialog as it is.
            if (response != null && response.is_valid) {
                SharedPreferences prefs = getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("current_promo_code", code);
                editor.apply();
                getView().usePromo(true);
            } else {
                getView().showErrorDialog(response);
            }
        }
    }
}
