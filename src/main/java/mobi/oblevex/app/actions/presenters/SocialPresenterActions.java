/*
 * ModelActions reports whether an Instagram token was saved; ViewActions receives an obtained code
 * string and a logout click.
 */
package mobi.oblevex.app.actions.presenters;

public interface SocialPresenterActions {

    interface ModelActions extends BasePresenterActions.ModelActions {
        void onInstagramTokenSaved(boolean saved);
    }

    interface ViewActions extends BasePresenterActions.ViewActions {
        void onCodeGot(String code);

        void onInstagramLogoutClick();
    }
}
