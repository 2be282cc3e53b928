/*
 * Each album queries only its own bucket, newest-modified first, and turns every row into a
 * DeviceImage. getImages is synchronized, so a second caller arriving during the first load waits
 * and gets the same list.
 */
package mobi.oblevex.app.beans;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import mobi.oblevex.app.utils.ImagesProvider;

/**
 * One media-store bucket of the device. Cheap to create: its images are read from the media store
 * on the first getImages() and kept.
 */
public class DeviceAlbum extends Album {

    private final String bucketId;
    private final String bucketDisplayName;
    private final Context context;
    private boolean loaded;

    public DeviceAlbum(String bucketId, String bucketDisplayName, Context context) {
        super(bucketDisplayName);
        this.bucketId = bucketId;
        this.bucketDisplayName = bucketDisplayName;
        // Holding the application context keeps the album from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public synchronized List<ImageActions> getImages() {
        if (!loaded) {
            // The flag is set before the query, so if loadImages throws, later calls skip loading
            // and return images as it was.
            loaded = true;
            images = loadImages();
        }
        return images;
    }

    private List<ImageActions> loadImages() {
        List<ImageActions> result = new ArrayList<>();
        // The column order fixes the cursor indexes below: 0 id, 1 file path, 2 size, 3 width, 4
        // height.
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT};
        try (Cursor cursor = context.getContentResolver().query(ImagesProvider.IMAGES_URI, projection,
                MediaStore.MediaColumns.BUCKET_ID + " = ?", new String[]{bucketId},
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            // A null cursor from the resolver gives an empty list instead of an exception.
            while (cursor != null && cursor.moveToNext()) {
                result.add(new DeviceImage(cursor.getString(0), cursor.getString(1), null, bucketDisplayName,
                        cursor.getInt(2), cursor.getInt(3), cursor.getInt(4)));
            }
        }
        return result;
    }
}
