/*
 * Connects Instagram sign-in to the presenter. Clearing and requesting tokens go to the shared
 * InstagramUtils instance. Because this controller is the TokenCallback passed to requestToken,
 * the saved flag comes back through onTokenSaved and is relayed when a presenter is set.
 */
package mobi.oblevex.app.models;

import android.content.Context;

import mobi.oblevex.app.actions.models.SocialModelActions;
import mobi.oblevex.app.actions.presenters.SocialPresenterActions;
import mobi.oblevex.app.utils.InstagramUtils;

public class SocialModelController extends BaseModelController<SocialPresenterActions.ModelActions>
        implements SocialModelActions, InstagramUtils.TokenCallback {

    public SocialModelController(SocialPresenterActions.ModelActions presenter) {
        super(presenter);
    }

    @Override
    public void clearInstagramCredentials(Context context) {
        InstagramUtils.getInstance().clearToken(context);
    }

    @Override
    public void requestInstagramToken(Context context, String authCode) {
        InstagramUtils.getInstance().requestToken(context, authCode, this);
    }

    @Override
    public void onTokenSaved(boolean saved) {
        if (getPresenter() != null) {
            getPresenter().onInstagramTokenSaved(saved);
        }
    }
}
