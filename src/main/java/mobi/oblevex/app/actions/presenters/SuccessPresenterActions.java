/*
 * ModelActions is empty; ViewActions receives only the mail and rate-us clicks.
 */
package mobi.oblevex.app.actions.presenters;

public interface SuccessPresenterActions {

    interface ModelActions extends BasePresenterActions.ModelActions {

    }

    interface ViewActions extends BasePresenterActions.ViewActions {
        void onMailClick();

        void onRateUsClick();
    }
}
