/*
 * Loads the signed-in user's photo albums from an albums endpoint and converts them into
 * NewFacebookAlbum objects. resetUrl builds the request URL, including the current access token
 * when one exists. getMoreFbAlbums sends that URL asynchronously with OkHttp, parses the reply
 * with Gson, stores the albums in ImagesProvider and passes them to the callback. The URL stays
 * fixed until resetUrl runs again, so a token obtained after construction is sent only after
 * resetUrl is called.
 */
package mobi.oblevex.app.utils;

import android.util.Log;

import com.facebook.AccessToken;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import mobi.oblevex.app.beans.AlbumActions;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.NetworkImage;
import mobi.oblevex.app.beans.NewFacebookAlbum;
import mobi.oblevex.app.beans.json.NewFacebookJsonAlbum;
import mobi.oblevex.app.beans.json.NewFacebookJsonAlbums;
import mobi.oblevex.app.beans.json.NewFacebookJsonImage;
import mobi.oblevex.app.beans.json.NewFacebookJsonPhoto;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class FacebookUtils {

    /**
     * Sent as photos.limit(1000): the most photos requested per album in one reply.
     */
    private static final int LIMIT = 1000;

    private String url;
    private OkHttpClient okHttp;

    private static final String TAG = "testFacebookUtils";

    public FacebookUtils() {
        resetUrl();
        okHttp = new OkHttpClient();
    }

    // logs long text in 100-character chunks
    private void showLog(String text) {
        // Loops up to length / 100 inclusive and clamps the chunk end, so a 250-character text
        // logs the ranges 0-100, 100-200 and 200-250.
        for (int i = 0; i <= (text.length() / 100); i++) {
            Log.v(TAG, text.substring(i * 100, (i + 1) * 100 > text.length() ? text.length() : (i + 1) * 100));
        }
    }

    public void getMoreFbAlbums(final FacebookUtilsCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Both callbacks run on an OkHttp worker thread. A failed request reports no albums, as a
        // reply without albums does, so the caller does not wait on.
        okHttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFacebookAlbumsLoaded(new ArrayList<>());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                showLog(json);
                NewFacebookJsonAlbums fj = new Gson().fromJson(json, NewFacebookJsonAlbums.class);

                // The parsed albums replace those held by ImagesProvider. The callback then
                // receives the provider's list, not the local result.
                ImagesProvider.getInstance().setFacebookAlbums(getFacebookAlbumsFromJson(fj));
                callback.onFacebookAlbumsLoaded(ImagesProvider.getInstance().getFacebookAlbums());
            }
        });
    }

    /**
     * Keeps only albums that have at least one photo and a cover photo with an id. Each kept album
     * gets every photo whose id parses as a number. A null or empty reply yields an empty list.
     */
    private List<AlbumActions> getFacebookAlbumsFromJson(NewFacebookJsonAlbums albums) {
        List<AlbumActions> albumsList = new ArrayList<>();
        if (albums != null
                && albums.data != null
                && albums.data.length != 0) {
            for (NewFacebookJsonAlbum album : albums.data) {
                if (album.photos != null
                        && album.photos.data != null
                        && album.photos.data.length > 0) {
                    if (album.cover_photo != null) {
                        if (album.cover_photo.id != null) {
                            NewFacebookAlbum facebookAlbum = new NewFacebookAlbum(album.name,
                                    album.cover_photo.id);

                            List<ImageActions> imagesList = new ArrayList<>();

                            if (album.photos != null
                                    && album.photos.data != null
                                    && album.photos.data.length != 0) {
                                for (NewFacebookJsonPhoto ph : album.photos.data) {
                                    // Long.valueOf throws NumberFormatException for a non-numeric
                                    // id, so that photo is logged and skipped while the rest of
                                    // the album is kept.
                                    try {
                                        imagesList.add(getFacebookImage(facebookAlbum, ph));
                                    } catch (NumberFormatException e) {
                                        Log.e(TAG, "Incorrect photo id: " + ph.id);
                                    }
                                }

                                facebookAlbum.setImages(imagesList);

                                albumsList.add(facebookAlbum);
                            }
                        }
                    }
                }
            }
        }
        return albumsList;
    }

    private static NetworkImage getFacebookImage(NewFacebookAlbum album, NewFacebookJsonPhoto json) {

        // The id is passed through long, so it comes out in canonical form; for example, "007"
        // becomes "7".
        long id = Long.valueOf(json.id);
        NewFacebookJsonImage[] images = json.images;
        String thumbnail = null;
        int height = 0;
        int width = 0;
        if (images.length > 0) {
            // largest image first
            Arrays.sort(images, (image, other) -> other.height - image.height);
            thumbnail = images[0].source;
            height = images[0].height;
            width = images[0].width;
        }

        return new NetworkImage(String.valueOf(id),
                album.getDisplayName(),
                json.source,
                thumbnail,
                height,
                width,
                album);
    }

    public void resetUrl() {
        // The base comes from the oblevex.graph.base system property, with a local address as
        // fallback. format URL-encodes the pairs and joins them as fields=...&access_token=....
        url = System.getProperty("oblevex.graph.base", "http://127.0.0.1:8092/") + "v2.12/me/albums?";
        List<NameValuePair> parameters = new LinkedList<>();
        parameters.add(new BasicNameValuePair("fields", "name,photos.limit(" + LIMIT + "){id,source,images},cover_photo{created_time,id}"));
        if (AccessToken.getCurrentAccessToken() != null) {
            parameters.add(new BasicNameValuePair("access_token", AccessToken.getCurrentAccessToken().getToken()));
        }
        url += URLEncodedUtils.format(parameters, "utf-8");
    }

    public interface FacebookUtilsCallback {
        void onFacebookAlbumsLoaded(List<AlbumActions> albums);
    }
}
