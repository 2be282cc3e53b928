/*
 * View side of cropping: shows a Bitmap with its ImageReplica, runs rotate, cancel, confirm and
 * delete steps, and exposes the order id, image and position that the presenter reads.
 */
package mobi.oblevex.app.actions.views;

import android.graphics.Bitmap;

import mobi.oblevex.app.beans.ImageReplica;

@SuppressWarnings("AndroidApiChecker")
public interface CropViewActions extends BaseViewActions {

    void goMain();

    void showBitmap(Bitmap bitmap, ImageReplica replica);

    void rotateImage();

    void cancelCropping();

    void confirmCropping();

    void confirmDeleting();

    void showProgress(boolean delete);

    void finish();

    String getOrderId();

    ImageReplica getImage();

    int getPosition();
}
