/*
 * Turns an S3 object listing into NetworkImage entries for one of two albums held by
 * ImagesProvider. Each public method walks the listing's object summaries and keeps only keys with
 * an image extension. For each kept key it builds two path-style S3 URLs: the key as listed is the
 * thumbnail, and a copy with "thumbnails" swapped for another folder name is the full image. The
 * photo and decor variants differ only in that folder name, the album label and the target album.
 */
package mobi.oblevex.app.utils;

import android.util.Log;

import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.NetworkImage;

public class AmazonUtils {

    /**
     * A null listing yields an empty list. Each image's ETag becomes its id, and its width and
     * height are left at 0.
     */
    public static List<ImageActions> getPhotosFromJson(ObjectListing result) {
        final List<ImageActions> photos = new ArrayList<>();

        if (result != null) {
            Log.d("OOO", new Gson().toJson(result));
            for (S3ObjectSummary summary :
                    result.getObjectSummaries()) {
                if (isImage(summary.getKey())) {
                    String imageUrl = getFullUrl(summary.getBucketName(), summary.getKey());
                    String thumbnailUrl = getThumbUrl(summary.getBucketName(), summary.getKey());
                    NetworkImage image = new NetworkImage(summary.getETag(),
                            "iTrekPhotos",
                            imageUrl, thumbnailUrl, 0, 0,
                            ImagesProvider.getInstance().iTrekPhotosAlbum);

                    photos.add(image);
                    Log.d("OOO", new Gson().toJson(image));
                }
            }
        }
        return photos;
    }

    public static List<ImageActions> getDecorPhotosFromJson(ObjectListing result) {
        final List<ImageActions> photos = new ArrayList<>();

        if (result != null) {
            Log.d("FFF",  new Gson().toJson(result));
            for (S3ObjectSummary summary :
                    result.getObjectSummaries()) {
                if (isImage(summary.getKey())) {
                    // Decor full-size images use the folder "orig" rather than "original". The
                    // thumbnail URL is built the same way as in getPhotosFromJson.
                    String imageUrl = getFullUrlDecor(summary.getBucketName(), summary.getKey());
                    String thumbnailUrl = getThumbUrl(summary.getBucketName(), summary.getKey());
                    NetworkImage image = new NetworkImage(summary.getETag(),
                            "DecorPhotos",
                            imageUrl, thumbnailUrl, 0, 0,
                            ImagesProvider.getInstance().decorPhotosAlbum);

                    photos.add(image);
                    Log.d("FFF", new Gson().toJson(image));
                }
            }
        }
        return photos;
    }

    /**
     * Matches only all-lowercase or all-uppercase extensions: "a.jpg" and "a.JPG" pass, while
     * "a.Jpg" and "a.gif" do not. A null key is rejected.
     */
    private static boolean isImage(String key) {
        return key != null
                && (key.endsWith(".jpeg")
                || key.endsWith(".jpg")
                || key.endsWith(".bmp")
                || key.endsWith(".png")
                || key.endsWith(".JPEG")
                || key.endsWith(".JPG")
                || key.endsWith(".BMP")
                || key.endsWith(".PNG"));
    }

    private static String getFullUrl(String bucketName, String key) {
        return String.format("https://s3.amazonaws.com/%s/%s", bucketName, key)
                .replace("thumbnails", "original");
    }

    private static String getFullUrlDecor(String bucketName, String key) {
        return String.format("https://s3.amazonaws.com/%s/%s", bucketName, key)
                .replace("thumbnails", "orig");

    }


    private static String getThumbUrl(String bucketName, String key) {
        return String.format("https://s3.amazonaws.com/%s/%s", bucketName, key);
    }
}
