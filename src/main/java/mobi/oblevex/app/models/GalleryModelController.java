/*
 * Loads gallery images from the device, Facebook and Instagram, and records chosen images in
 * PreOrder rows in Realm. Device albums come from a MediaStore query in LoadImages. Facebook and
 * Instagram results come back through the three callback interfaces this class implements, and
 * each result is forwarded only when a presenter is attached. downloadSelected copies network
 * images that are not yet loaded into the app's external pictures folder. The file names it gives
 * them are what updatePreOrder later uses to recognise those images. savePreOrder creates an order
 * under a random UUID, and updatePreOrder adds and removes images in an existing one, deleting the
 * files of removed images.
 */
package mobi.oblevex.app.models;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.actions.models.GalleryModelActions;
import mobi.oblevex.app.actions.presenters.GalleryPresenterActions;
import mobi.oblevex.app.beans.AlbumActions;
import mobi.oblevex.app.beans.DbImage;
import mobi.oblevex.app.beans.DeviceAlbum;
import mobi.oblevex.app.beans.DownloadResult;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.NetworkImage;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.utils.CursorHelperKt;
import mobi.oblevex.app.utils.FacebookUtils;
import mobi.oblevex.app.utils.ImagesProvider;
import mobi.oblevex.app.utils.InstagramUtils;

import org.apache.commons.io.FileUtils;

public class GalleryModelController extends BaseModelController<GalleryPresenterActions.ModelActions> implements GalleryModelActions, FacebookUtils.FacebookUtilsCallback, InstagramUtils.LoadCallback, InstagramUtils.TokenCallback {

    public GalleryModelController(GalleryPresenterActions.ModelActions presenter) {
        super(presenter);
    }

    @Override
    public void loadDeviceAlbums(ImagesProvider provider, Context context) {
        new LoadImages(provider, deviceAlbums -> {
            if (getPresenter() != null) {
                getPresenter().deviceAlbumLoaded(deviceAlbums);
            }
        }).execute(context);
    }

    @Override
    public void loadFbAlbums() {
        FacebookUtils utils = new FacebookUtils();
        // resetUrl is called on the fresh instance before the fetch; the albums arrive in
        // onFacebookAlbumsLoaded.
        utils.resetUrl();
        utils.getMoreFbAlbums(this);
    }

    @Override
    public void loadInstagramAlbums(Context context) {
        // The outcome comes back only as a flag in onInstagramAlbumsLoaded, not as a list.
        InstagramUtils.getInstance().loadImages(context, this);
    }

    @Override
    public void requestInstagramToken(Context context, String code) {
        // The code is handed to InstagramUtils, and whether a token was saved arrives in
        // onTokenSaved.
        InstagramUtils.getInstance().requestToken(context, code, this);
    }

    @Override
    public void downloadSelected(List<ImageActions> selectedImages) {
        // Images come back in selection order, minus any that failed to download.
        new LoadImagesNet(selectedImages, images -> {
            if (getPresenter() != null) {
                getPresenter().imagesLoaded(images);
            }
        }).execute();
    }

    @Override
    public void updatePreOrder(String orderId, List<ImageActions> addedImages, List<ImageActions> removedImages) {
        realm.executeTransactionAsync(realm -> {

            // If no order has this id, nothing changes, yet the success callback still reports
            // orderId.
            PreOrder dbOrder = realm.where(PreOrder.class).equalTo("id", orderId).findFirst();
            if (dbOrder!=null){
                // Each added image is inserted only when no stored image matches it, so adding an
                // image already present does nothing. Each check scans every stored image.
                for (ImageActions image: addedImages){
                    boolean contains = false;
                    for (DbImage dbImage: dbOrder.getImages()){
                        // Device images match on their imageData path. Network images match when
                        // the stored upload file name ends with their id, as LoadImagesNet builds
                        // it: "<millis>-<id>.jpg".
                        if ((!image.isNetwork() && image.getImageData().equals(dbImage.getImageData()))||(image.isNetwork() && dbImage.getImageFileForUpload().endsWith("-" + image.getId() + ".jpg"))){
                            contains = true;
                        }
                    }
                    if (!contains){
                        DbImage dbImage = realm.createObject(DbImage.class);
                        dbImage.setData(image);
                        dbOrder.getImages().add(dbImage);
                    }
                }
                // Matches are collected first and removed afterwards, so dbOrder.getImages() is
                // never changed while the loop below iterates over it. The loop uses the same test
                // as the add loop.
                List<DbImage> itemsForRemove = new ArrayList<>();
                for (ImageActions image: removedImages){
                    for (DbImage dbImage: dbOrder.getImages()){
                        if (((!image.isNetwork() && image.getImageData().equals(dbImage.getImageData()))||(image.isNetwork() && dbImage.getImageFileForUpload().endsWith("-" + image.getId() + ".jpg")))){
                            itemsForRemove.add(dbImage);
                        }
                    }
                }
                if (itemsForRemove.size()>0){
                    for (DbImage dbImage:  itemsForRemove){
                        dbOrder.getImages().remove(dbImage);
                        // The imageData file is deleted only for network images, so a device
                        // image's own file stays in place. Delete failures are ignored, and the
                        // list change still stands.
                        if (dbImage.isNetwork()){
                            try {
                                new File(dbImage.getImageData()).delete();
                            } catch (Exception ignore){}
                        }
                        // A cropped copy is deleted for either kind of image whenever a path is
                        // recorded.
                        if (!TextUtils.isEmpty(dbImage.getCroppedImageData())){
                            try {
                                new File(dbImage.getCroppedImageData()).delete();
                            } catch (Exception ignore){}
                        }
                    }
                }
            }
        }, () -> {
            if (getPresenter() != null) getPresenter().onPreOrderSaved(orderId);
        }, error -> {
            if (getPresenter() != null)
                getPresenter().onError(error);
        });
    }

    @Override
    public void savePreOrder(List<ImageActions> images) {
        // The id is created outside the transaction so the success callback can report it. For
        // example, three images give one PreOrder with three new DbImage rows in list order, with
        // no duplicate check here.
        String id = UUID.randomUUID().toString();
        realm.executeTransactionAsync(realm -> {
            PreOrder preOrder = realm.createObject(PreOrder.class, id);
            for (ImageActions imageActions : images) {
                DbImage dbImage = realm.createObject(DbImage.class);
                dbImage.setData(imageActions);
                preOrder.getImages().add(dbImage);
            }
        }, () -> {
            if (getPresenter() != null) getPresenter().onPreOrderSaved(id);
        }, error -> {
            if (getPresenter() != null)
                getPresenter().onError(error);
        });
    }

    @Override
    public void onFacebookAlbumsLoaded(List<AlbumActions> albums) {
        if (getPresenter() != null) {
            getPresenter().onFbAlbumsLoaded(albums);
        }
    }

    @Override
    public void onInstagramAlbumsLoaded(boolean loaded) {
        if (getPresenter() != null) {
            getPresenter().onInstagramAlbumsLoaded(loaded);
        }
    }

    @Override
    public void onTokenSaved(boolean saved) {
        if (getPresenter() != null) {
            getPresenter().onInstagramTokenSaved(saved);
        }
    }

    /**
     * Queries MediaStore for image buckets, turns each into a DeviceAlbum, and sets the bucket
     * imagesProvider displays. That is the one named "camera" in any letter case, otherwise the
     * first album.
     */
    public static class LoadImages extends AsyncTask<Context, Void, List<AlbumActions>> {
        private ImagesProvider imagesProvider;
        private Listener listener;

        public interface Listener {
            void onResult(List<AlbumActions> deviceAlbums);
        }

        public LoadImages(ImagesProvider imagesProvider, Listener listener) {
            this.imagesProvider = imagesProvider;
            this.listener = listener;
        }

        @Override
        protected List<AlbumActions> doInBackground(Context... contexts) {
            // A context must be passed to execute; only the first one is used.
            Context context = contexts[0];

            // From M upward, missing read permission returns null, which onPostExecute passes on
            // as the album list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Log.d("andr10logs","request stopped by permission");
                    return null;
                }
            }

            // isAndr10 is true from API level P upward. Those versions use the query built by
            // CursorHelperKt, and older ones use the "distinct" projection below.
            boolean isAndr10 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

            List<AlbumActions> dAlbums = new ArrayList<>();
            if (isAndr10){
                try {
                    List<AlbumActions> deviceAlbums = new ArrayList<>();
                    // The map keyed by bucket id keeps one album per bucket, and a later row with
                    // the same id replaces the earlier one. The final list follows HashMap order,
                    // not the BUCKET_ID sort of the query.
                    HashMap<String, AlbumActions> map = new HashMap<>();

                    String[] projection = CursorHelperKt.getProjection();
                    String selection = CursorHelperKt.getSelection();
                    String[] selectionArgs = CursorHelperKt.getArgs();

                    Cursor cursor = context.getContentResolver().query(
                            ImagesProvider.IMAGES_URI,
                            projection,
                            selection,
                            selectionArgs,
                            MediaStore.MediaColumns.BUCKET_ID
                    );

                    if (cursor != null) {
                        Log.d("andr10logs","cursor ready");
                        int namePosition = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
                        int idPosition = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.BUCKET_ID);
                        if (cursor.getCount() > 0) {
                            Log.d("andr10logs","cursor items " + cursor.getCount());
                            while (cursor.moveToNext()) {
                                if (!cursor.isAfterLast()) {
                                    try {
                                        String id = cursor.getString(idPosition);
                                        String name = cursor.getString(namePosition);
                                        DeviceAlbum album = new DeviceAlbum(id, name, context);
                                        Log.d("andr10logs","cursor bucket " + name + "," + cursor.getPosition());
                                        map.put(id, album);
                                        if (name.equalsIgnoreCase("camera")) {
                                            Log.d("andr10logs","set bucket camera");
                                            imagesProvider.setDisplayedBucket(album);
                                        }
                                    } catch (Exception e){
                                        // A failing row is logged and skipped, so one bad bucket
                                        // does not drop the others.
                                        Log.d("andr10logs","cursor ex " + e.toString());
                                    }
                                } else {
                                    Log.d("andr10logs","last row");
                                    break;
                                }
                            }
                            Log.d("andr10logs","cursor close");
                            deviceAlbums.addAll(map.values());
                            Log.d("andr10logs","got size " + deviceAlbums.size());
                            // Fallback when no camera bucket was found. For example, with buckets
                            // "Downloads" and "Screenshots", whichever the map yields first
                            // becomes the displayed one.
                            if (imagesProvider.getDisplayedBucket() == null && deviceAlbums.size() > 0) {
                                imagesProvider.setDisplayedBucket(deviceAlbums.get(0));
                            }
                            Log.d("andr10logs","finish loop");
                        }
                        cursor.close();
                    }
                    Log.d("andr10logs","request completed, size " + deviceAlbums.size());
                    dAlbums = deviceAlbums;
                } catch (Exception ex) {
                    // A failure anywhere in the query returns null instead of a partial list.
                    Log.d("andr10logs","request error " + ex.toString());
                    ex.printStackTrace();
                    return null;
                }
            } else {
                // The "distinct" prefix sits inside the single projection string so each name and
                // id pair comes back once.
                String[] projection = new String[] {"distinct " + MediaStore.MediaColumns.BUCKET_DISPLAY_NAME + "," + MediaStore.MediaColumns.BUCKET_ID};

                Cursor cursor = context.getContentResolver().query(ImagesProvider.IMAGES_URI,
                        projection,
                        null,
                        null,
                        MediaStore.MediaColumns.BUCKET_ID
                );
                // A null or empty cursor leaves dAlbums empty and the displayed bucket unchanged.
                if (cursor!=null && cursor.moveToFirst()){
                    do{
                        String id = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID));
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME));
                        DeviceAlbum album = new DeviceAlbum(id, name, context);
                        dAlbums.add(album);
                        if ("camera".equalsIgnoreCase(name)){
                            imagesProvider.setDisplayedBucket(album);
                        }
                    }while (cursor.moveToNext());
                    cursor.close();
                    if (imagesProvider.getDisplayedBucket() == null && dAlbums.size() > 0) {
                        imagesProvider.setDisplayedBucket(dAlbums.get(0));
                    }
                }
            }
            return dAlbums;
        }

        @Override
        protected void onPostExecute(List<AlbumActions> deviceAlbums) {
            // The provider stores the list before the listener runs, so the listener can read it
            // back from there. A null result is stored and passed on as it is.
            imagesProvider.setDeviceAlbums(deviceAlbums);
            listener.onResult(deviceAlbums);
        }
    }

    /**
     * Turns selected images into local ones. Device images and network images already loaded pass
     * through unchanged; the others are downloaded and replaced by a NetworkImage pointing at the
     * local file.
     */
    public static class LoadImagesNet extends AsyncTask<Void, Void, List<ImageActions>> {
        private List<ImageActions> selectedImages;
        private DownloadResult listener;

        public LoadImagesNet(List<ImageActions> selectedImages, DownloadResult listener) {
            this.selectedImages = selectedImages;
            this.listener = listener;
        }

        @Override
        protected List<ImageActions> doInBackground(Void... voids) {
            List<ImageActions> images = new ArrayList<>();
            for (ImageActions imageActions : selectedImages) {
                if (!imageActions.isNetwork()) {
                    images.add(imageActions);
                } else {
                    if (imageActions.isLoaded()) {
                        images.add(imageActions);
                    } else {
                        File storageDir = MyApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        // The millisecond prefix keeps repeated downloads of one id apart. For
                        // example, id 42 at time 1000 gives "1000-42.jpg", which updatePreOrder
                        // recognises by its "-42.jpg" ending.
                        String imageFileName = System.currentTimeMillis() + "-" + imageActions.getId() + ".jpg";
                        File loadFile = new File(storageDir, imageFileName);

                        try {
                            FileUtils.copyURLToFile(new URL(imageActions.getImageData()), loadFile);
                            // Both path arguments receive the local file's absolute path, so the
                            // new image no longer refers to the remote URL it was copied from.
                            images.add(new NetworkImage(
                                    imageActions.getId(),
                                    imageActions.getAlbumDisplayName(),
                                    loadFile.getAbsolutePath(),
                                    loadFile.getAbsolutePath(),
                                    imageActions.getImageHeight(),
                                    imageActions.getImageWidth(),
                                    imageActions.getAlbum()
                            ));
                        } catch (IOException e) {
                            // images that fail to download are left out of the result
                        }
                    }

                }
            }
            return images;
        }

        @Override
        protected void onPostExecute(List<ImageActions> images) {
            // The list handed on is never null here, though it may be empty if every download
            // failed.
            if (listener != null) {
                listener.onDownloaded(images);
            }
        }

    }
}
