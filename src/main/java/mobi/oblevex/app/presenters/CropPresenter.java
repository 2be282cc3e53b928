package mobi.oblevex.app.presenters;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import mobi.oblevex.app.actions.models.CropModelActions;
import mobi.oblevex.app.actions.presenters.CropPresenterActions;
import mobi.oblevex.app.actions.views.CropViewActions;
import mobi.oblevex.app.beans.ImageReplica;
import mobi.oblevex.app.beans.ModifiedState;
import mobi.oblevex.app.models.CropModelController;

/**
 * Crop screen presenter: loads the tile's photo, stores a crop as the tile's cropped image, or
 * removes the tile. View calls are posted to the main thread.
 */
public class CropPresenter extends BasePresenter<CropViewActions, CropModelActions>
        implements CropPresenterActions.ViewActions, CropPresenterActions.ModelActions {

    private final Handler main = new Handler(Looper.getMainLooper());
    private ImageReplica replica;
    private String orderId;
    private int position;

    public CropPresenter(CropViewActions view) {
        super(view);
    }

    @Override
    CropModelActions createModelInstance() {
        return new CropModelController(this);
    }

    @Override
    public void onCreate() {
        if (getView() == null) return;
        replica = getView().getImage();
        orderId = getView().getOrderId();
        position = getView().getPosition();
        if (replica == null || orderId == null) {
            getView().cancelCropping();
        } else {
            getModel().requestBitmap(replica.getImageData(), true);
        }
    }

    @Override
    public void onDowngradedBitmapCreated(Bitmap bitmap) {
        if (getView() != null) getView().showBitmap(bitmap, replica);
    }

    /**
     * Nothing shows the full-size image: the crop is rendered from the file (cropAndSave).
     */
    @Override
    public void onOriginalQualityBitmapCreated(Bitmap bitmap) {
    }

    /**
     * The older view has placed the image; showing it again would place it again, endlessly.
     */
    @Override
    public void onImagePlaced() {
    }

    /**
     * The view has written the crop to the file: it becomes the tile's cropped image.
     */
    @Override
    public void saveNewCrop(Uri uri) {
        replica.setCroppedImageData(uri.getPath());
        replica.setStatus(ModifiedState.MODIFIED);
        getModel().saveImage(orderId, replica, position);
    }

    @Override
    public void onRotateClick() {
        if (getView() != null) getView().rotateImage();
    }

    @Override
    public void onCancelClick() {
        if (getView() != null) getView().cancelCropping();
    }

    @Override
    public void onDoneClick() {
        if (getView() != null) getView().showProgress(false);
        getModel().cropAndSave(orderId, replica, position);
    }

    @Override
    public void onRemoveClick() {
        if (getView() != null) getView().showProgress(true);
        getModel().delete(orderId, replica, position);
    }

    @Override
    public void onImageCropped() {
        main.post(() -> {
            if (getView() != null) getView().confirmCropping();
        });
    }

    @Override
    public void onErrorCropped(ImageReplica replica, Throwable e) {
        onError(e);
    }

    @Override
    public void onImageDeleted() {
        main.post(() -> {
            if (getView() != null) getView().confirmDeleting();
        });
    }

    @Override
    public void onErrorDeleted(Throwable e) {
        onError(e);
    }

    @Override
    public void onPreOrderDeleted() {
        main.post(() -> {
            if (getView() != null) getView().goMain();
        });
    }

    @Override
    public void onError(Throwable throwable) {
        main.post(() -> super.onError(throwable));
    }
}
