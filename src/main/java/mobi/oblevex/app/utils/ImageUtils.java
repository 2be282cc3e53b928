package mobi.oblevex.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Media-store lookups for one image file.
 */
public class ImageUtils {

    /**
     * The path of the media store's mini thumbnail of the image file, or null when it has none.
     */
    public String getThumbnailURL(Context context, Uri fileUri) {
        try (Cursor image = context.getContentResolver().query(ImagesProvider.IMAGES_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?",
                new String[]{fileUri.getPath()}, null)) {
            if (image == null || !image.moveToFirst()) return null;
            try (Cursor thumb = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(),
                    image.getLong(0), MediaStore.Images.Thumbnails.MINI_KIND, new String[]{MediaStore.Images.Thumbnails.DATA})) {
                return thumb != null && thumb.moveToFirst() ? thumb.getString(0) : null;
            }
        } catch (RuntimeException e) {
            return null;
        }
    }
}
