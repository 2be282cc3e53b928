/*
 * ModelActions adds nothing to its base; ViewActions exposes next, video start, video finished and
 * a first-run check.
 */
package mobi.oblevex.app.actions.presenters;

public interface MainPresenterActions {

    interface ModelActions extends BasePresenterActions.ModelActions {

    }

    interface ViewActions extends BasePresenterActions.ViewActions {
        void onNextClick();

        void onVideoClick();

        void onVideoFinished();

        void checkFirstRun();
    }
}
