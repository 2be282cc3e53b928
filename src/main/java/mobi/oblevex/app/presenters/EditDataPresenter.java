/*
 * requestData picks the form and remembers which one is shown; onNextClick then either saves the
 * address with the installation id, or turns the card into a Stripe token and asks the model to
 * make a card holder with the stored e-mail. The model answers through onAddressSaved, created or
 * onError, each posted to the main looper before touching the view, and each hides the progress
 * shown by onNextClick.
 */
package mobi.oblevex.app.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import mobi.oblevex.app.R;
import mobi.oblevex.app.actions.models.EditDataModelActions;
import mobi.oblevex.app.actions.presenters.EditDataPresenterActions;
import mobi.oblevex.app.actions.views.EditDataViewActions;
import mobi.oblevex.app.beans.Address;
import mobi.oblevex.app.beans.json.CreateCardHolderResponse;
import mobi.oblevex.app.models.EditDataModelController;
import mobi.oblevex.app.utils.AppMetaData;

/**
 * Address and card entry: saves the shipping address, or saves the card to the install's payment
 * customer. Model callbacks may come from background threads, so view calls go to the main
 * thread.
 */
public class EditDataPresenter extends BasePresenter<EditDataViewActions, EditDataModelActions>
        implements EditDataPresenterActions.ViewActions, EditDataPresenterActions.ModelActions {

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Set by requestData and read by onNextClick to choose its branch; before requestData runs it
     * is false, which means the card branch.
     */
    private boolean isAddress;

    public EditDataPresenter(EditDataViewActions view) {
        super(view);
    }

    @Override
    EditDataModelActions createModelInstance() {
        return new EditDataModelController(this);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void requestData(boolean isAddress) {
        this.isAddress = isAddress;
        if (isAddress) {
            // take(1) shows only the first emission, so later changes to the stored addresses do
            // not rebuild the form.
            getCompositeDisposable().add(getModel().getAddress().take(1).subscribe(addresses -> {
                if (getView() != null) getView().showAddressFragment(addresses);
            }, this::onError));
        } else if (getView() != null) {
            getView().showCardFragment();
        }
    }

    @Override
    public void onNextClick() {
        if (getView() == null) return;
        Context context = getContext();
        if (isAddress) {
            Address address = getView().getAddressFromFragment();
            if (address == null) return;
            getView().showProgress(R.string.edit_data_address_progress);
            getModel().saveAddress(new AppMetaData(context).getInstallationUUID(), address);
        } else {
            Card card = getView().getCardFromFragment();
            if (card == null) return;
            getView().showProgress(R.string.edit_data_card_progress);
            // The card is tokenised on the client with the publishable key; only the token id
            // reaches the model.
            new Stripe(context, context.getString(R.string.stripe_publishable_key)).createToken(card, new TokenCallback() {
                @Override
                public void onError(Exception error) {
                    if (getView() != null) {
                        getView().hideProgress();
                        getView().showStripeError(error.getMessage(), R.string.checkout_card_error, null);
                    }
                }

                @Override
                public void onSuccess(Token token) {
                    // Runs in Stripe's callback; the e-mail is read from preferences and is empty
                    // when the key is absent.
                    getModel().createCardHolder(new AppMetaData(context).getInstallationUUID(),
                            context.getSharedPreferences("pref_file", Context.MODE_PRIVATE).getString("user_address_email", ""),
                            token.getId());
                }
            });
        }
    }

    @Override
    public void created(CreateCardHolderResponse response) {
        main.post(() -> {
            if (getView() == null) return;
            getView().hideProgress();
            // Only a result of "success", in any letter case, counts; a null response means no
            // reply came, so the network message is used instead of the card message.
            if (response != null && "success".equalsIgnoreCase(response.result)) {
                getView().success(true);
            } else {
                getView().showStripeError(response != null ? response.errorMessage : null,
                        response != null ? R.string.checkout_card_error : R.string.network_error, null);
            }
        });
    }

    @Override
    public void onAddressSaved() {
        main.post(() -> {
            if (getView() == null) return;
            getView().hideProgress();
            getView().success(true);
        });
    }

    @Override
    public void onError(Throwable throwable) {
        main.post(() -> {
            if (getView() != null) getView().hideProgress();
            // super.onError also runs on the main thread, after the progress is hidden.
            super.onError(throwable);
        });
    }
}
