/*
 * Talks to the Instagram host with one shared OkHttp client. requestToken posts the login code and
 * stores the returned access token in the app's private preferences. loadImages sends that token
 * to fetch recent media, turns each entry into a NetworkImage in a single album, and puts the
 * album in ImagesProvider. Both report success or failure through a boolean callback. The stored
 * token is the state they share: hasCredentials reads it, and clearToken or a 400 or 401 from the
 * media call removes it.
 */
package mobi.oblevex.app.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.Album;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.NetworkImage;
import mobi.oblevex.app.beans.json.InstagramJson;
import mobi.oblevex.app.beans.json.InstagramJsonAccessToken;
import mobi.oblevex.app.beans.json.InstagramJsonData;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The Instagram account: exchanges the login's code for a token, keeps the token, and loads the
 * account's photos into ImagesProvider. The host is the setting "oblevex.instagram.base".
 * Callbacks run on OkHttp's threads.
 */
public class InstagramUtils {

    /**
     * Read once when the class loads; request paths are appended directly to it, so it has to end
     * with a slash.
     */
    public static final String BASE_URL = System.getProperty("oblevex.instagram.base", "http://127.0.0.1:8091/");

    private static final String PREF_TOKEN = "instagram_token";
    private static final InstagramUtils INSTANCE = new InstagramUtils();

    /**
     * One client serves every call, so requests share its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    private InstagramUtils() {
    }

    public static InstagramUtils getInstance() {
        return INSTANCE;
    }

    public boolean hasCredentials(Context context) {
        // False when no token has been saved or after it was cleared.
        return !TextUtils.isEmpty(token(context));
    }

    public void clearToken(Context context) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a read straight afterwards sees the removal.
        prefs(context).edit().remove(PREF_TOKEN).apply();
    }

    public void requestToken(Context context, String code, TokenCallback callback) {
        // The callbacks keep the application context rather than the caller's, since they may run
        // after the caller is gone.
        Context app = context.getApplicationContext();
        FormBody body = new FormBody.Builder()
                .add("client_id", app.getString(R.string.instagram_client_id))
                .add("grant_type", "authorization_code")
                .add("redirect_uri", app.getString(R.string.instagram_redirect_uri))
                .add("code", code)
                .build();
        client.newCall(new Request.Builder().url(BASE_URL + "oauth/access_token").post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reports false and leaves any stored token in place.
                callback.onTokenSaved(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status skips parsing; a body that parses to null or carries no
                // access token also counts as failure.
                InstagramJsonAccessToken token = response.isSuccessful()
                        ? gson.fromJson(response.body().string(), InstagramJsonAccessToken.class) : null;
                boolean saved = token != null && !TextUtils.isEmpty(token.accessToken);
                // Stored before the callback runs, so hasCredentials already returns true inside
                // onTokenSaved(true).
                if (saved) prefs(app).edit().putString(PREF_TOKEN, token.accessToken).apply();
                callback.onTokenSaved(saved);
            }
        });
    }

    /**
     * Loads the account's recent photos as one album. A refused token is dropped, so the login
     * shows again.
     */
    public void loadImages(Context context, LoadCallback callback) {
        Context app = context.getApplicationContext();
        // The token is read when the URL is built, so a token saved after this call is not used by
        // this request.
        String url = BASE_URL + "v1/users/self/media/recent/?access_token=" + token(app);
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onInstagramAlbumsLoaded(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Only 400 and 401 remove the token; other errors, such as 500, report failure
                    // and keep it for the next try.
                    if (response.code() == 400 || response.code() == 401) clearToken(app);
                    callback.onInstagramAlbumsLoaded(false);
                    return;
                }
                InstagramJson json = gson.fromJson(response.body().string(), InstagramJson.class);
                Album album = new Album("Instagram");
                List<ImageActions> images = new ArrayList<>();
                // An empty or missing data list still produces an album, with no images, and
                // reports success.
                if (json != null && json.data != null) {
                    for (InstagramJsonData data : json.data) {
                        // Arguments are the id, source name, full URL, thumbnail URL, height,
                        // width and album; the size and full URL come from the standard
                        // resolution.
                        images.add(new NetworkImage(data.id, "Instagram", data.images.standard_resolution.url,
                                data.images.thumbnail.url, data.images.standard_resolution.height,
                                data.images.standard_resolution.width, album));
                    }
                }
                album.setImages(images);
                // Replaces any earlier Instagram albums with this single one; setInstagramAlbums
                // stores a copy of the list.
                ImagesProvider.getInstance().setInstagramAlbums(Collections.singletonList(album));
                callback.onInstagramAlbumsLoaded(true);
            }
        });
    }

    private static String token(Context context) {
        return prefs(context).getString(PREF_TOKEN, "");
    }

    private static android.content.SharedPreferences prefs(Context context) {
        // The same private preferences file on every call, so the token is kept across app
        // restarts.
        return context.getSharedPreferences("pref_file", Context.MODE_PRIVATE);
    }

    public interface TokenCallback {
        void onTokenSaved(boolean saved);
    }

    public interface LoadCallback {
        void onInstagramAlbumsLoaded(boolean loaded);
    }
}
