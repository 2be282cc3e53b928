package mobi.oblevex.app.host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The photos on the device: each is saved through the media store as a camera or another app saves
 * one (a row, then the JPEG written through the store), into the media provider that Robolectric
 * installs for the "media" authority.
 */
public final class DevicePhotos {

    private DevicePhotos() {
    }

    /**
     * Saves a width x height photo of one colour in the album (DCIM/album) and returns its file,
     * whose name the store may lengthen to keep it unique.
     */
    public static File add(String album, String name, int width, int height, int color) {
        ContentResolver resolver = AppDriver.app().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + album + "/");
        row.put(MediaStore.Images.Media.WIDTH, width);
        row.put(MediaStore.Images.Media.HEIGHT, height);
        row.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        File file;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        // the store names a folder as its file system does and keys it by the hash of its
        // lower-cased path (Robolectric's store takes the first segment and leaves the key out)
        ContentValues bucket = new ContentValues();
        bucket.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        bucket.put(MediaStore.Images.Media.BUCKET_ID, file.getParent().toLowerCase(Locale.ROOT).hashCode());
        resolver.update(uri, bucket, null, null);
        return file;
    }

    /**
     * A few photos of different sizes in two albums; "small.jpg" is under the 800 px floor.
     */
    public static void addSome() {
        add("Camera", "beach.jpg", 1200, 900, Color.rgb(40, 120, 200));
        add("Camera", "small.jpg", 640, 480, Color.rgb(200, 60, 60));
        add("Camera", "garden.jpg", 1000, 1000, Color.rgb(60, 160, 60));
        add("Trip", "tower.jpg", 900, 1600, Color.rgb(220, 180, 40));
    }
}
