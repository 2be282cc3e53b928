/*
 * Base for presenters that hold their view weakly, own a model built by the subclass and collect
 * Rx subscriptions in one composite disposable. The constructor and setView set up the same state;
 * onDestroy tears it down, after which getView returns null.
 */
package mobi.oblevex.app.presenters;

import android.content.Context;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

import mobi.oblevex.app.actions.models.BaseModelActions;
import mobi.oblevex.app.actions.presenters.BasePresenterActions;
import mobi.oblevex.app.actions.views.BaseViewActions;

public abstract class BasePresenter<T extends BaseViewActions, M extends BaseModelActions>
        implements BasePresenterActions.ViewActions, BasePresenterActions.ModelActions {

    private boolean isRunning;
    private WeakReference<T> view;
    private M modelController;
    private CompositeDisposable compositeDisposable;


    BasePresenter(T view) {
        isRunning = true;
        // Called from the superclass constructor, before subclass field initializers run, so
        // overrides must not rely on subclass fields.
        modelController = createModelInstance();
        this.view = new WeakReference<>(view);
        compositeDisposable = new CompositeDisposable();

        subscribeOnEvents();
    }

    /**
     * Rebinds to a new view, creating a fresh model and disposable and rerunning
     * subscribeOnEvents.
     */
    public void setView(T view) {
        isRunning = true;
        modelController = createModelInstance();
        this.view = new WeakReference<>(view);
        compositeDisposable = new CompositeDisposable();

        subscribeOnEvents();
    }

    abstract M createModelInstance();

    protected T getView() {
        // Returns null after onDestroy or once the view has been garbage collected.
        return isRunning && view != null ? view.get() : null;
    }

    protected M getModel() {
        return modelController;
    }

    protected Context getContext() {
        // Does not check isRunning; after onDestroy the reference is null, so this returns null.
        return view != null ? view.get().getContext() : null;
    }

    CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    protected void subscribeOnEvents() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        view = null;
        isRunning = false;
        modelController.onDestroy();
        compositeDisposable.dispose();
    }

    @Override
    public void onError(Throwable throwable) {
        // Null throwables are ignored.
        if (throwable != null && getView() != null) getView().showError(throwable);
    }

}
