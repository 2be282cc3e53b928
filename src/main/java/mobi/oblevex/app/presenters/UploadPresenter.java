/*
 * Tracks a background upload that the view starts and turns RxBus events into screen states.
 * onCreate empties the shared image selection and starts the service. After that, ErrorEvent,
 * EmptyEvent, ImagePreviewEvent, ProgressEvent and SuccessEvent each lead to one view call. Upload
 * failures restart the service a limited number of times before the error screen appears.
 */
package mobi.oblevex.app.presenters;

import mobi.oblevex.app.actions.models.UploadModelActions;
import mobi.oblevex.app.actions.presenters.UploadPresenterActions;
import mobi.oblevex.app.actions.views.UploadViewActions;
import mobi.oblevex.app.bus.RxBus;
import mobi.oblevex.app.bus.events.EmptyEvent;
import mobi.oblevex.app.bus.events.ErrorEvent;
import mobi.oblevex.app.bus.events.ImagePreviewEvent;
import mobi.oblevex.app.bus.events.ProgressEvent;
import mobi.oblevex.app.bus.events.SuccessEvent;
import mobi.oblevex.app.models.UploadModelController;
import mobi.oblevex.app.utils.ImagesProvider;
import mobi.oblevex.app.utils.UploadException;

public class UploadPresenter extends BasePresenter<UploadViewActions, UploadModelActions> implements UploadPresenterActions.ViewActions,
        UploadPresenterActions.ModelActions {

    /**
     * Counts automatic restarts after an UploadException. It is reset to 0 whenever the error
     * screen is shown.
     */
    private int errorAttempt = 0;

    public UploadPresenter(UploadViewActions view) {
        super(view);
    }

    @Override
    protected UploadModelActions createModelInstance() {
        return new UploadModelController(this);
    }

    @Override
    public void onCreate() {
        if (getView() != null) {
            ImagesProvider.getInstance().clearSelection();
            getView().startService();
        }
    }

    @Override
    public void onRetryClick() {
        if (getView() != null) {
            // A manual retry restarts the service, and errorAttempt stays at the 0 set when the
            // error screen appeared.
            getView().startService();
        }
    }

    @Override
    protected void subscribeOnEvents() {
        getCompositeDisposable().add(
                RxBus.getInstance().toObservable().subscribe(event -> {
                    if (event instanceof ErrorEvent) {
                        ErrorEvent errorEvent = (ErrorEvent) event;
                        // An ErrorEvent without an exception is ignored.
                        if (errorEvent.getException() != null) {
                            if (getView() != null) {
                                if (errorEvent.getException() instanceof UploadException) {
                                    // retry the upload a few times before showing the error screen
                                    if (errorAttempt < 5) {
                                        // Example: five UploadExceptions in a row restart the
                                        // service five times, raising errorAttempt from 1 to 5.
                                        // The sixth shows the error screen and resets the count to
                                        // 0.
                                        errorAttempt++;
                                        getView().startService();
                                    } else {
                                        errorAttempt = 0;
                                        getView().displayErrorScreenState();
                                    }
                                } else {
                                    // Any other exception shows the error screen at once, without
                                    // retrying.
                                    errorAttempt = 0;
                                    getView().displayErrorScreenState();
                                }
                            }
                        }
                    } else if (event instanceof EmptyEvent) {
                        if (getView() != null) {
                            // An EmptyEvent sends the user back to the start screen.
                            getView().goStart();
                        }
                    } else if (event instanceof ImagePreviewEvent) {
                        if (getView() != null) {
                            getView().showPreview(((ImagePreviewEvent) event).getPhoto());
                        }
                    } else if (event instanceof ProgressEvent) {
                        if (getView() != null) {
                            getView().changeUploadingState(((ProgressEvent) event).getPair());
                        }
                    } else if (event instanceof SuccessEvent) {
                        if (getView() != null) {
                            getView().goDone();
                        }
                    }
                }
                ));
    }

    @Override
    public void onError(Throwable t) {
        if (getView() != null) {
            getView().showError(t);
        }
    }
}
