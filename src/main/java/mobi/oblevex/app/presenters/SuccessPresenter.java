/*
 * Runs the thank-you screen after an order. onCreate sets user_existing_status in the shared
 * preferences file and greets the user by the last_customer_name that ReviewImagesPresenter stored
 * when the order was created. Rate-us and mail clicks go straight to the view.
 */
package mobi.oblevex.app.presenters;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.oblevex.app.actions.models.SuccessModelActions;
import mobi.oblevex.app.actions.presenters.SuccessPresenterActions;
import mobi.oblevex.app.actions.views.SuccessViewActions;
import mobi.oblevex.app.models.SuccessModelController;

public class SuccessPresenter extends BasePresenter<SuccessViewActions, SuccessModelActions> implements SuccessPresenterActions.ViewActions, SuccessPresenterActions.ModelActions {


    public SuccessPresenter(SuccessViewActions view) {
        super(view);
    }

    @Override
    protected SuccessModelActions createModelInstance() {
        return new SuccessModelController(this);
    }

    @Override
    public void onCreate() {
        if (getView() != null) {
            SharedPreferences pref = getContext().getSharedPreferences("pref_file", Context.MODE_PRIVATE);
            pref.edit().putBoolean("user_existing_status", true).apply();
            // The empty default means the greeting gets an empty name if no order ever stored one.
            String name = pref.getString("last_customer_name", "");
            getView().showThanks(name);
        }
    }

    @Override
    public void onRateUsClick() {
        if (getView() != null) {
            getView().goAppPlayMarketPage();
        }
    }

    @Override
    public void onMailClick() {
        if (getView() != null) {
            getView().sendMail();
        }
    }

    @Override
    public void onError(Throwable t) {
        if (getView() != null) {
            getView().showError(t);
        }
    }
}
