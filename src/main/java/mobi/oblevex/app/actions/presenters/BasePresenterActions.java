package mobi.oblevex.app.actions.presenters;

/**
 * The base of every presenter contract: the screen's lifecycle on the view side and error
 * reporting on the model side.
 */
public interface BasePresenterActions {

    interface ViewActions {
        void onCreate();

        void onStart();

        void onStop();

        void onResume();

        void onPause();

        void onDestroy();
    }

    interface ModelActions {
        void onError(Throwable throwable);
    }
}
