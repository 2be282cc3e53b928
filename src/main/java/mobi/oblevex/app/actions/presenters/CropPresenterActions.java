/*
 * Defines the crop presenter's callbacks: ModelActions delivers a downgraded and an
 * original-quality Bitmap plus crop, delete and pre-order-delete outcomes, and ViewActions
 * receives rotate, cancel, done, remove and new-crop actions.
 */
package mobi.oblevex.app.actions.presenters;

import android.graphics.Bitmap;
import android.net.Uri;

import mobi.oblevex.app.beans.ImageReplica;

public interface CropPresenterActions {

    interface ModelActions extends BasePresenterActions.ModelActions {
        void onDowngradedBitmapCreated(Bitmap bitmap);

        void onOriginalQualityBitmapCreated(Bitmap bitmap);

        void onImageCropped();

        /**
         * Unlike onErrorDeleted, the crop failure also carries the ImageReplica involved.
         */
        void onErrorCropped(ImageReplica replica, Throwable e);

        void onImageDeleted();

        void onErrorDeleted(Throwable e);

        void onPreOrderDeleted();
    }

    interface ViewActions extends BasePresenterActions.ViewActions {
        void onImagePlaced();

        void saveNewCrop(Uri uri);

        void onRotateClick();

        void onCancelClick();

        void onDoneClick();

        void onRemoveClick();
    }
}
