/*
 * Gets an OAuth token for read-only Google Photos access, and converts a media-items search reply
 * into NetworkImage entries. fetchToken runs the token request in an AsyncTask and reports either
 * the token or the exception to the listener on the main thread. The public constants and Filter
 * hold the parts of a search request: its URL, bearer header, JSON media type and a photos-only
 * filter body.
 */
package mobi.oblevex.app.utils;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.NetworkImage;
import mobi.oblevex.app.beans.json.GooglePhotoJson;
import mobi.oblevex.app.beans.json.GooglePhotoMediaItemJson;

import okhttp3.MediaType;

public class GooglePhotosUtils {
    /**
     * The base is read from the oblevex.photos.base system property once, when the class loads,
     * with a local address as fallback.
     */
    public static final String BASE_URL = System.getProperty("oblevex.photos.base", "http://127.0.0.1:8093/") + "v1/mediaItems:search";
    public static final String HEADER_NAME_AUTH = "Authorization";
    public static final String HEADER_AUTH_VAL_PREFIX = "Bearer ";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * GoogleAuthUtil takes an "oauth2:" prefix followed by space-separated scopes: here profile,
     * email and read-only library access.
     */
    private static final String PHOTOS_SCOPE = "oauth2:profile email https://www.googleapis.com/auth/photoslibrary.readonly";
    private static GooglePhotosUtils instance = null;

    /**
     * Created on the first call and shared after that; the instance holds no state.
     */
    public static GooglePhotosUtils getInstance() {
        if (instance == null) {
            instance = new GooglePhotosUtils();
        }
        return instance;
    }

    public void fetchToken(Context activity, String account, GooglePhotosUtilsCallback listener) {
        new GetToken(account, listener).execute(activity);
    }

    /**
     * Each item's baseUrl is used as both the full and the thumbnail URL. Height and width strings
     * go through Integer.parseInt, which throws NumberFormatException on a non-numeric value and
     * stops the whole conversion. A reply with no mediaItems yields an empty list.
     */
    public static List<ImageActions> getPhotosFromJson(GooglePhotoJson result) {
        final List<ImageActions> photos = new ArrayList<>();

        if (result.mediaItems != null) {
            for (GooglePhotoMediaItemJson googlePhoto :
                    result.mediaItems) {
                NetworkImage image = new NetworkImage(googlePhoto.id,
                        "GooglePhotos",
                        googlePhoto.baseUrl,
                        googlePhoto.baseUrl,
                        Integer.parseInt(googlePhoto.mediaMetadata.height),
                        Integer.parseInt(googlePhoto.mediaMetadata.width),
                        ImagesProvider.getInstance().googlePhotosAlbum);

                photos.add(image);
            }
        }
        return photos;
    }

    public interface GooglePhotosUtilsCallback {
        void onGooglePhotosFetched(String token);

        void onGooglePhotosFetchingError(Exception error);
    }

    private static class GetToken extends AsyncTask<Context, Void, Result> {
        private String account;
        private GooglePhotosUtilsCallback listener;

        GetToken(String account, GooglePhotosUtilsCallback listener) {
            this.account = account;
            this.listener = listener;
        }

        @Override
        protected Result doInBackground(Context... contexts) {
            Context context = contexts[0];

            try {
                String accessToken = GoogleAuthUtil.getToken(context, new Account(this.account, "com.google"), PHOTOS_SCOPE);
                return new Result(accessToken);
            } catch (IOException | GoogleAuthException ex) {
                Crashlytics.log("Exception during getting google token: " + ex.toString());
                return new Result(ex);
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            // Runs on the main thread, so the listener's methods can touch the UI.
            if (result.isSuccess()) {
                listener.onGooglePhotosFetched(result.getToken());
            } else {
                listener.onGooglePhotosFetchingError(result.getError());
            }
        }
    }

    private static class Result {
        private String token;
        private Exception error;

        Result(String token) {
            this.token = token;
        }

        Result(Exception error) {
            this.error = error;
        }

        String getToken() {
            return token;
        }

        Exception getError() {
            return error;
        }

        /**
         * Success depends only on a non-empty token. A Result built from an exception is a
         * failure, and so is a null or empty token, in which case getError returns null.
         */
        boolean isSuccess() {
            return !TextUtils.isEmpty(token);
        }
    }

    public static class Filter {
        @SerializedName("mediaTypeFilter")
        MediaFilter mediaTypeFilter;

        /**
         * The filter serializes to {"mediaTypeFilter":{"mediaTypes":["PHOTO"]}}.
         */
        public static Filter createFilterPhoto() {
            Filter filter = new Filter();
            filter.mediaTypeFilter = MediaFilter.createPhotosFilter();
            return filter;
        }

        /**
         * Returns a JsonElement tree, which can be added to a larger request object before it is
         * serialized.
         */
        public JsonElement toJson() {
            return new Gson().toJsonTree(this);
        }
    }

    private static class MediaFilter {
        @SerializedName("mediaTypes")
        List<String> mediaTypes = new ArrayList<>();

        static MediaFilter createPhotosFilter() {
            MediaFilter filter = new MediaFilter();
            filter.mediaTypes.add("PHOTO");
            return filter;
        }
    }
}
