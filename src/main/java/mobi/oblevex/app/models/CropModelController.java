/*
 * Loads, transforms and persists the images of a pre-order. requestBitmap decodes a picture on an
 * io thread, sized to fit the memory MemoryUtils reports, and hands it to the presenter as a
 * preview or a full-quality bitmap. cropAndSave replays the edits recorded in an ImageReplica on a
 * full-size decode, writes the result as a JPEG under the app's external pictures directory, then
 * calls saveImage, which swaps a new DbImage into the PreOrder's list at the same position. delete
 * removes one image and its files and tells the presenter whether the pre-order is left empty. A
 * decode or transform that returns null surfaces as a Throwable whose message is "memory".
 */
package mobi.oblevex.app.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.actions.models.CropModelActions;
import mobi.oblevex.app.actions.presenters.CropPresenterActions;
import mobi.oblevex.app.beans.DbImage;
import mobi.oblevex.app.beans.ImageReplica;
import mobi.oblevex.app.beans.ModifiedState;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.ui.views.CropView;
import mobi.oblevex.app.utils.MemoryUtils;

public class CropModelController extends BaseModelController<CropPresenterActions.ModelActions>
        implements CropModelActions {

    // thresholds in bytes of an ARGB_8888 bitmap
    private static final long SMALL_SIZE = 4665600L;
    /**
     * decodeUri compares these with width * height * 4 of the image as stored on disk.
     */
    private static final long MEDIUM_SIZE = 23328000L;
    private static final long LARGE_SIZE = 46656000L;

    public CropModelController(CropPresenterActions.ModelActions presenter) {
        super(presenter);
    }

    @Override
    public void requestBitmap(String uri, boolean preview) {
        // decodeUri can return null; RxJava 2 rejects a null onNext and signals a
        // NullPointerException instead, so that case reaches the error handler and becomes
        // processBitmap(null), the memory error.
        Observable.create(observableEmitter -> {
            Bitmap bitmap = decodeUri(uri, preview);
            observableEmitter.onNext(bitmap);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(bitmap -> {
            processBitmap((Bitmap) bitmap, preview);
        }, throwable -> processBitmap(null, preview));
    }

    @Override
    public void cropAndSave(String id, ImageReplica replica, int position) {

        // r is the same object as replica; the work runs on an io thread and saveImage is called
        // on the main thread.
        Observable.just(replica)
                .subscribeOn(Schedulers.io())
                .map(r -> {

                    // Only MODIFIED replicas are decoded and redrawn; any other state passes
                    // straight to saveImage, which then writes nothing to Realm and just reports
                    // onImageCropped.
                    if (r.getStatus() == ModifiedState.MODIFIED) {
                        // The edits are applied to a full-size decode with sample size 1, so the
                        // saved crop keeps the source resolution.
                        Bitmap bitmap = decodeUri(r.getImageData(), false);
                        if (bitmap == null) {

                            // Each failure clears the replica's edit state before throwing, and
                            // the thrown message becomes the Throwable handed to onErrorCropped.
                            r.clearState();

                            throw new RuntimeException("memory");
                        }

                        bitmap = CropView.rotateAndFlip(bitmap, r);
                        if (bitmap == null) {

                            r.clearState();

                            throw new RuntimeException("memory");
                        }

                        if (r.getInitialShift() != null) {
                            bitmap = CropView.scaleAndMove(bitmap, r);
                            if (bitmap == null) {

                                r.clearState();
                                throw new RuntimeException("memory");
                            }

                        } else {
                            // Without a recorded shift, the centre of the current size is used;
                            // 800 x 600 gives 400, 300, with integer division.
                            r.setInitialShift(replica.getCurrentWidth() / 2, replica.getCurrentHeight() / 2);
                            bitmap = CropView.scaleAndMove(bitmap, r);
                            if (bitmap == null) {
                                r.clearState();

                                throw new RuntimeException("memory");
                            }
                        }

                        File dir = MyApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        File croppedImage = new File(dir, System.currentTimeMillis() + "-" +
                                replica.getId() + "-cropped.jpg");

                        try {
                            storeBitmap(croppedImage, bitmap);

                            // The path is recorded on the replica only after the JPEG has been
                            // written and closed.
                            r.setCroppedImageData(croppedImage.getAbsolutePath());
                        } catch (IOException e) {

                            r.clearState();

                            throw new RuntimeException("memory");

                        }
                    }

                    return r;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    saveImage(id, r, position);
                }, err -> {
                    if (getPresenter() != null) {
                        getPresenter().onErrorCropped(replica, new Throwable(err.getMessage()));
                    }
                });
    }

    @Override
    public void delete(String id, ImageReplica replica, int position) {
        // A one-element array lets the transaction lambda pass its result to the success callback,
        // because a lambda can't assign a local variable.
        boolean[] needClose = {false};
        realm.executeTransactionAsync(realmInstance -> {
            PreOrder preOrder = realmInstance.where(PreOrder.class)
                    .equalTo("id", id)
                    .findFirst();

            if (preOrder != null) {

                DbImage image = preOrder.getImages().get(position);
                if (image != null) {
                    // The source file is deleted only for images flagged isNetwork, while the
                    // cropped file is deleted whenever a path is stored; delete failures are
                    // ignored so the list update still happens.
                    if (image.isNetwork()) {
                        try {
                            File file = new File(image.getImageData());
                            file.delete();
                        } catch (Exception ex) {}
                    }

                    if (!TextUtils.isEmpty(image.getCroppedImageData())) {
                        try {
                            File file = new File(image.getCroppedImageData());
                            file.delete();
                        } catch (Exception ex) {}
                    }
                }

                preOrder.getImages().remove(position);

                // Removing the only image leaves size 0, so the presenter gets onPreOrderDeleted;
                // with two images it gets onImageDeleted; a missing pre-order leaves the flag
                // false.
                needClose[0] = preOrder.getImages().size() == 0;
            }
        }, () -> {
            if (getPresenter() != null) {
                if (needClose[0]) {
                    getPresenter().onPreOrderDeleted();
                } else {
                    getPresenter().onImageDeleted();
                }
            }
        }, throwable -> {
                    if (getPresenter() != null) {
                        getPresenter().onErrorDeleted(new Throwable(throwable.getMessage()));
                    }
        });

    }

    @Override
    public void saveImage(String id, ImageReplica replica, int position) {
        realm.executeTransactionAsync(realmInstance ->  {
            PreOrder preOrder = realmInstance.where(PreOrder.class)
                    .equalTo("id", id)
                    .findFirst();

            // If the pre-order is missing, nothing changes but onImageCropped still fires.
            if (preOrder != null) {
                if (replica.getStatus() == ModifiedState.MODIFIED) {
                    DbImage dbImage = realmInstance.createObject(DbImage.class);
                    dbImage.setData(replica);

                    // Removing and re-adding at the same index swaps the element in place and
                    // keeps the other images in order; the removed DbImage is only unlinked from
                    // the list, not deleted from Realm.
                    preOrder.getImages().remove(position);
                    preOrder.getImages().add(position, dbImage);

                }
            }
        }, () -> {
            if (getPresenter() != null) {
                getPresenter().onImageCropped();
            }
        }, throwable -> {
            if (getPresenter() != null) {
                getPresenter().onErrorCropped(replica, new Throwable(throwable.getMessage()));
            }
        });
    }

    /**
     * Returns a bitmap for the path inside uri, downsampled when quick is set, or null unless the
     * reported available memory exceeds the estimated size.
     */
    private Bitmap decodeUri(String uri, boolean quick) {
        Uri file = Uri.parse(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // This first pass only reads the header: with inJustDecodeBounds set, outWidth and
        // outHeight are filled and no pixels are allocated.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(file.getPath(), options);

        // Four bytes per pixel, as in ARGB_8888; 2000 x 1500 gives 12,000,000, which lies between
        // SMALL_SIZE and MEDIUM_SIZE, so a preview uses sample size 2.
        long originalSize = options.outWidth * options.outHeight * 4;
        if (quick) {
            if (originalSize < SMALL_SIZE) {
                options.inSampleSize = 1; //SMALL
            } else if (originalSize > SMALL_SIZE && originalSize < MEDIUM_SIZE) {
                options.inSampleSize = 2; //MEDIUM
            } else if (originalSize > MEDIUM_SIZE && originalSize < LARGE_SIZE) {
                options.inSampleSize = 4; //LARGE
            } else {
                options.inSampleSize = 8; //XL
            }
            // Still a bounds-only pass, now with the sample size set, so outWidth and outHeight
            // become the downsampled size; the 2000 x 1500 image reports 1000 x 750.
            BitmapFactory.decodeFile(file.getPath(), options);
        }


        // For a preview this is the downsampled byte count, 3,000,000 for 1000 x 750; for full
        // quality it equals originalSize. When memory is short, null is returned before any pixels
        // are decoded.
        long toProcess = options.outWidth * options.outHeight * 4;
        long availableMem = MemoryUtils.getAvailableMemory();
        if (availableMem > toProcess) {
            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeFile(file.getPath(), options);
        } else {
            return null;
        }
    }

    /**
     * Runs on the main thread; a null bitmap becomes onError("memory"), and otherwise the quick
     * flag picks the preview or the full-quality callback.
     */
    private void processBitmap(Bitmap bitmap, boolean quick) {
        if (getPresenter() != null) {
            if (bitmap != null) {
                if (quick) {
                    getPresenter().onDowngradedBitmapCreated(bitmap);
                } else {
                    getPresenter().onOriginalQualityBitmapCreated(bitmap);
                }
            } else {
                getPresenter().onError(new Throwable("memory"));
            }
        }
    }

    private void storeBitmap(File filePath, Bitmap processingBitmap) throws IOException {
        FileOutputStream outStream = new FileOutputStream(filePath);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outStream);
        // JPEG at quality 95; closing the buffered stream also closes the file stream, and any
        // write error propagates as an IOException to cropAndSave.
        processingBitmap.compress(Bitmap.CompressFormat.JPEG, 95, bufferedOutputStream);
        bufferedOutputStream.flush();
        bufferedOutputStream.close();
    }
}
