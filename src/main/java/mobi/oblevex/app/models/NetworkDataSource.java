/*
 * Loads the user's photos page by page for the paging library by POSTing search requests, with a
 * bearer token, to GooglePhotosUtils.BASE_URL. The factory gives every source the same client,
 * token and preOrderData, and posts each new source to sourceLiveData so observers can follow that
 * source's networkState. Each page request is enqueued on OkHttp. Its callback reads the whole
 * body, parses it with Gson into ImageActions, and marks items against preOrderData through
 * ImagesProvider.checkChecked. It then hands the items to the paging callback with the reply's
 * nextPageToken as the key for the next page. Only forward loading is done.
 */
package mobi.oblevex.app.models;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.NetworkStatus;
import mobi.oblevex.app.beans.PreOrderContainer;
import mobi.oblevex.app.beans.json.GooglePhotoJson;
import mobi.oblevex.app.utils.GooglePhotosUtils;
import mobi.oblevex.app.utils.ImagesProvider;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkDataSource extends DataSource.Factory<String, ImageActions> {

    /**
     * This field is package-private so the repository can switchMap over it. A new value arrives
     * each time create() runs, for instance after invalidation, which moves observers to the new
     * source's state.
     */
    MutableLiveData<NetworkImageDataSource> sourceLiveData = new MutableLiveData<>();

    private OkHttpClient client;

    private String googleAuthToken;

    private List<PreOrderContainer> preOrderData;

    NetworkDataSource(OkHttpClient client, List<PreOrderContainer> preOrderData, String googleAuthToken) {
        this.client = client;
        this.googleAuthToken = googleAuthToken;
        this.preOrderData = preOrderData;
    }

    @Override
    public DataSource<String, ImageActions> create() {
        NetworkImageDataSource imageDataSource = new NetworkImageDataSource(client, googleAuthToken, preOrderData);
        sourceLiveData.postValue(imageDataSource);
        return imageDataSource;
    }

    public static class NetworkImageDataSource extends PageKeyedDataSource<String, ImageActions> {

        private OkHttpClient client;

        private String googleAuthToken;

        private List<PreOrderContainer> preOrderData;

        /**
         * Holds LOADING before the first request, then LOADED, EMPTY or an error status. Values
         * are posted from OkHttp callback threads.
         */
        MutableLiveData<NetworkStatus> networkState = new MutableLiveData<>();

        NetworkImageDataSource(OkHttpClient client, String googleAuthToken, List<PreOrderContainer> preOrderData) {
            this.client = client;
            this.googleAuthToken = googleAuthToken;
            this.preOrderData = preOrderData;
        }



        @Override
        public void loadInitial(@NonNull LoadInitialParams<String> params,
                                @NonNull LoadInitialCallback<String, ImageActions> callback) {
            // update network states.
            // we also provide an initial load state to the listeners so that the UI can know when the
            // very first list is loaded.
            networkState.postValue(NetworkStatus.LOADING);

            JsonObject requestJson = new JsonObject();
            // The page size is sent as a string; the initial request size comes from the
            // repository's initial load hint.
            requestJson.addProperty("pageSize", String.valueOf(params.requestedLoadSize));
            requestJson.add("filters", GooglePhotosUtils.Filter.createFilterPhoto().toJson());

            Request request = new Request.Builder().
                    addHeader("Authorization", "Bearer " + googleAuthToken).
                    post(RequestBody.create(GooglePhotosUtils.JSON, requestJson.toString())).
                    url(GooglePhotosUtils.BASE_URL).build();


            // The request is enqueued, so this method returns at once, and the paging callback is
            // called later from an OkHttp thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("OOO", "Init Exception during photos load: " + e);
                    // On a transport failure only the error state is posted, and the paging
                    // callback is never called for this load.
                    networkState.postValue(NetworkStatus.error(e.getMessage() != null ? e.getMessage() : "unknown error"));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // This response is not covered by the try below, so it is closed here. A 401
                    // reply, for example, posts the error "error code: 401".
                    if (!response.isSuccessful()) {
                        Log.e("OOO", "Init Bad response code: " + response);
                        Crashlytics.log("Interrupting fetching google photos because of: " + response);
                        networkState.postValue(NetworkStatus.error("error code: " + response.code()));
                        response.close();
                        return;
                    }
                    // Try-with-resources on the existing response variable closes it when the
                    // block ends, including when reading throws an IOException.
                    try (response) {
                        StringBuilder stringBuilder = new StringBuilder();
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(response.body().byteStream()));
                        String line;
                        // Every line is read and joined without separators, so the full JSON
                        // reaches Gson.
                        while ((line = in.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        String responseBody = stringBuilder.toString();
                        Gson gson = new Gson();
                        GooglePhotoJson googlePhotoJson = gson.fromJson(responseBody, GooglePhotoJson.class);

                        List<ImageActions> items = GooglePhotosUtils.
                                getPhotosFromJson(googlePhotoJson);

                        // An empty first page posts EMPTY instead of LOADED, but the callback
                        // below still runs, which completes the initial load with an empty list.
                        if (items.size() == 0) {
                            networkState.postValue(NetworkStatus.EMPTY);
                        } else {
                            ImagesProvider.checkChecked(items, preOrderData);
                            networkState.postValue(NetworkStatus.LOADED);
                        }

                        // The previous key is null because nothing is loaded backwards. The next
                        // page token becomes params.key in loadAfter, and a null token tells the
                        // paging library that no more pages follow.
                        callback.onResult(items, null, googlePhotoJson.nextPageToken);

                    } catch (IOException e) {
                        // A read failure posts an error state and leaves the callback uncalled.
                        Log.e("OOO", "Init Exception during photos load: " + e);
                        Crashlytics.log("Exception during google photos parsing: " + e.toString());
                        networkState.postValue(NetworkStatus.error("error parsing: " + e.toString()));
                    }
                }
            });

        }

        @Override
        public void loadAfter(@NonNull LoadParams<String> params,
                              @NonNull LoadCallback<String, ImageActions> callback) {

            JsonObject requestJson = new JsonObject();
            requestJson.addProperty("pageSize", String.valueOf(params.requestedLoadSize));
            // pageToken is added only when the key is non-empty.
            if (!TextUtils.isEmpty(params.key)) {
                requestJson.addProperty("pageToken", params.key);
            }
            requestJson.add("filters", GooglePhotosUtils.Filter.createFilterPhoto().toJson());

            Request request = new Request.Builder().
                    addHeader("Authorization", "Bearer " + googleAuthToken).
                    post(RequestBody.create(GooglePhotosUtils.JSON, requestJson.toString())).
                    url(GooglePhotosUtils.BASE_URL).build();


            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("OOO", "Exception during photos load: " + e);
                    networkState.postValue(NetworkStatus.error(e.getMessage() != null ? e.getMessage() : "unknown error"));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (!response.isSuccessful()) {
                        Log.e("OOO", "Bad response code: " + response);
                        Crashlytics.log("Interrupting fetching google photos because of: " + response);
                        networkState.postValue(NetworkStatus.error("error code: " + response.code()));
                        response.close();
                        return;
                    }
                    try (response) {
                        StringBuilder stringBuilder = new StringBuilder();
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(response.body().byteStream()));
                        String line;
                        while ((line = in.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        String responseBody = stringBuilder.toString();
                        Gson gson = new Gson();
                        GooglePhotoJson googlePhotoJson = gson.fromJson(responseBody, GooglePhotoJson.class);

                        List<ImageActions> items = GooglePhotosUtils.
                                getPhotosFromJson(googlePhotoJson);

                       // Unlike the initial load, a later page posts LOADED even when it has no
                       // items.
                       networkState.postValue(NetworkStatus.LOADED);

                        if (items.size() > 0) {
                            // Items are marked against the pre-order data before they are handed
                            // to the list.
                            ImagesProvider.checkChecked(items, preOrderData);
                        }

                        // Passes the new token on, so the next loadAfter continues from it.
                        callback.onResult(items, googlePhotoJson.nextPageToken);

                    } catch (IOException e) {
                        Log.e("OOO", "Exception during photos load: " + e);
                        Crashlytics.log("Exception during google photos parsing: " + e.toString());
                        networkState.postValue(NetworkStatus.error("error parsing: " + e.toString()));
                    }
                }
            });

        }

        /**
         * Nothing is loaded here, so the list only grows from the initial page onward.
         */
        @Override
        public void loadBefore(@NonNull LoadParams<String> params, @NonNull LoadCallback<String, ImageActions> callback) {
            //ignored, since we only ever append to our initial load
        }
    }

}
