/*
 * Model layer for the album screen. It stores a set of picked images as a PreOrder in Realm and
 * downloads selected network images to local files. Realm writes go through
 * executeTransactionAsync on the inherited realm. Results and errors reach the presenter only
 * while getPresenter() is non-null, which ends when onDestroy clears it. downloadSelected copies
 * remote images into the app's external pictures folder on an AsyncTask, and updatePreOrder later
 * matches network images by those local file names.
 */
package mobi.oblevex.app.models;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.actions.models.AlbumModelActions;
import mobi.oblevex.app.actions.presenters.AlbumPresenterActions;
import mobi.oblevex.app.beans.DbImage;
import mobi.oblevex.app.beans.DownloadResult;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.NetworkImage;
import mobi.oblevex.app.beans.PreOrder;

import org.apache.commons.io.FileUtils;

public class AlbumModelController extends BaseModelController<AlbumPresenterActions.ModelActions> implements AlbumModelActions {
    public AlbumModelController(AlbumPresenterActions.ModelActions presenter) {
        super(presenter);
    }

    @Override
    public void savePreOrder(List<ImageActions> images) {
        // The id is made before the transaction so that the write and the success callback use the
        // same value.
        String id = UUID.randomUUID().toString();
        realm.executeTransactionAsync(r -> {
            // Each ImageActions becomes a new DbImage row attached to the PreOrder. Duplicates in
            // the input are not filtered here, unlike in updatePreOrder.
            PreOrder pOrder = r.createObject(PreOrder.class, id);
            for (ImageActions im : images) {
                DbImage img = r.createObject(DbImage.class);
                img.setData(im);
                pOrder.getImages().add(img);
            }
        }, () -> {
            // Runs after the transaction commits, and the id lets the presenter refer to the
            // stored PreOrder.
            if (getPresenter() != null) getPresenter().onPreOrderSaved(id);
        }, e -> {
            if (getPresenter() != null) getPresenter().onError(e);
        });
    }

    @Override
    public void updatePreOrder(String id, List<ImageActions> images, List<ImageActions> removed) {
        realm.executeTransactionAsync(r -> {
            // If no PreOrder has this id, the transaction changes nothing, but the success
            // callback below still reports the id.
            PreOrder pOrder = r.where(PreOrder.class).equalTo("id", id).findFirst();
            if (pOrder != null) {
                for (ImageActions im : images) {
                    // The inner loop keeps scanning after a match, and a single match is enough to
                    // skip adding this image.
                    boolean already = false;
                    for (DbImage img : pOrder.getImages()) {
                        // Local images match on identical image data. Network images match when
                        // the upload path ends with the id, e.g. id 42 matches "<millis>-42.jpg".
                        if ((!im.isNetwork() && im.getImageData().equals(img.getImageData())) || (im.isNetwork() && img.getImageFileForUpload().endsWith("-" + im.getId() + ".jpg")))  {
                            already = true;
                        }
                    }
                    if (!already) {
                        DbImage img = r.createObject(DbImage.class);
                        img.setData(im);
                        pOrder.getImages().add(img);
                    }
                }
                // Matches are collected first and removed afterwards, so the list is not changed
                // under a running loop over it. A DbImage that matches several removed entries is
                // collected more than once.
                List<DbImage> toRemove = new ArrayList<>();
                for (ImageActions a : removed) {
                    for (DbImage img : pOrder.getImages()) {
                        if ((!a.isNetwork() && a.getImageData().equals(img.getImageData())) || (a.isNetwork() && img.getImageFileForUpload().endsWith("-" + a.getId() + ".jpg"))) {
                            toRemove.add(img);
                        }
                    }
                }
                // Removing from the list only unlinks the image from the PreOrder, and the DbImage
                // row itself stays in Realm.
                if (toRemove.size() > 0) {
                    for (DbImage dbImage : toRemove) {
                        pOrder.getImages().remove(dbImage);
                        // A network image's data is the path of its downloaded local copy, so that
                        // file is deleted, while a local image's own file is kept. Delete failures
                        // are ignored.
                        if (dbImage.isNetwork()) {
                            try {
                                new File(dbImage.getImageData()).delete();
                            } catch (Exception ex) {
                            }
                        }
                        // A cropped copy is deleted whenever one exists, for local and network
                        // images alike.
                        if (!TextUtils.isEmpty(dbImage.getCroppedImageData())) {
                            try {
                                new File(dbImage.getCroppedImageData()).delete();
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
        }, () -> {
            // Reports the id that was passed in, whether or not any image was added or removed.
            if (getPresenter() != null) getPresenter().onPreOrderSaved(id);
        }, e -> {
            if (getPresenter() != null) getPresenter().onError(e);
        });
    }

    @Override
    public void downloadSelected(List<ImageActions> selected) {
        // The result arrives on the main thread, and the presenter check covers a controller that
        // was destroyed while the task ran.
        new LoadImages(selected, i -> {
            if (getPresenter() != null) getPresenter().imagesLoaded(i);
        }).execute();
    }

    /**
     * Static nested task whose only link back to the controller is the listener. It keeps the
     * order of the selection.
     */
    private static class LoadImages extends AsyncTask<Void, Void, List<ImageActions>> {

        private List<ImageActions> selectedImages;
        private DownloadResult listener;

        LoadImages(List<ImageActions> selected, DownloadResult listener) {
            this.selectedImages = selected;
            this.listener = listener;
        }
        @Override
        protected List<ImageActions> doInBackground(Void... voids) {
            List<ImageActions> images = new ArrayList<>();
            for (ImageActions imageActions : selectedImages) {
                // There are three cases: a network image that is not yet loaded is downloaded,
                // while a loaded network image and any local image pass through unchanged.
                if (imageActions.isNetwork()) {
                    if (!imageActions.isLoaded()) {
                        File folder = MyApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        // The name is "<current millis>-<id>.jpg". updatePreOrder finds network
                        // images by the id at the end of this path.
                        File file = new File(folder, System.currentTimeMillis() + "-" + imageActions.getId() + ".jpg");
                        try {
                            // Blocking copy of the URL into the file, which runs in doInBackground
                            // and so off the main thread.
                            FileUtils.copyURLToFile(new URL(imageActions.getImageData()), file);
                            // The new NetworkImage keeps the id, name, size and album, and gets
                            // the local path for both of its path arguments in place of the URL.
                            images.add(new NetworkImage(imageActions.getId(), imageActions.getAlbumDisplayName(), file.getAbsolutePath(), file.getAbsolutePath(), imageActions.getImageHeight(), imageActions.getImageWidth(), imageActions.getAlbum()));
                        } catch (IOException ignored) {

                        }
                    } else {
                        // An image already loaded is passed on unchanged, so no new file is made
                        // for it.
                        images.add(imageActions);
                    }
                } else {
                    images.add(imageActions);
                }
            }
            return images;
        }

        @Override
        protected void onPostExecute(List<ImageActions> res) {
            // onPostExecute runs on the main thread, and with a null listener the result is
            // dropped.
            if (listener != null) {
                listener.onDownloaded(res);
            }
        }
    }
}
