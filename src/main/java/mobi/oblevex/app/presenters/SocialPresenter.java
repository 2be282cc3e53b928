/*
 * Shows whether Instagram credentials are stored and lets the user connect or disconnect.
 * checkInstagram asks InstagramUtils and shows or hides the view's Instagram block; it runs on
 * create and again after logout clears credentials through the model. An authorisation code from
 * the view goes to the model as a token request, and onInstagramTokenSaved shows the resulting
 * connected state.
 */
package mobi.oblevex.app.presenters;

import mobi.oblevex.app.actions.models.SocialModelActions;
import mobi.oblevex.app.actions.presenters.SocialPresenterActions;
import mobi.oblevex.app.actions.views.SocialViewActions;
import mobi.oblevex.app.models.SocialModelController;
import mobi.oblevex.app.utils.InstagramUtils;

public class SocialPresenter extends BasePresenter<SocialViewActions, SocialModelActions> implements SocialPresenterActions.ViewActions, SocialPresenterActions.ModelActions {

    public SocialPresenter(SocialViewActions view) {
        super(view);
    }

    @Override
    protected SocialModelActions createModelInstance() {
        return new SocialModelController(this);
    }

    @Override
    public void onCreate() {
        if (getView() != null) {
            checkInstagram();
        }
    }

    @Override
    public void onInstagramLogoutClick() {
        if (getView() != null && getModel() != null) {
            getModel().clearInstagramCredentials(getContext());
            // Checks the stored credentials again instead of assuming the logout removed them.
            checkInstagram();
        }
    }

    @Override
    public void onCodeGot(String code) {
        if (getView() != null && getModel() != null) {
            getModel().requestInstagramToken(getView().getContext(), code);
        }
    }

    private void checkInstagram() {
        if (getView() != null) {
            getView().showInstagramBlock(InstagramUtils.getInstance().hasCredentials(getContext()));
        }
    }

    @Override
    public void onError(Throwable t) {
        if (getView() != null) {
            getView().showError(t);
        }
    }

    @Override
    public void onInstagramTokenSaved(boolean connected) {
        if (getView() != null) {
            getView().showInstagramBlock(connected);
        }
    }
}
