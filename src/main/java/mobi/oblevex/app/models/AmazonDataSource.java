/*
 * Paging source over an S3 bucket listing. The factory makes a new page-keyed source whenever the
 * paging library asks and publishes it through sourceLiveData, so observers can reach that
 * source's networkState. Each page is an S3 listing under the folder prefix, and the next marker
 * of one listing becomes the key of the following page. Items are checked against the preorder
 * data before they are handed on. On errors the failure is logged and reported only through
 * networkState, and the paging callback is not called.
 */
package mobi.oblevex.app.models;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PageKeyedDataSource;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.crashlytics.android.Crashlytics;

import java.util.List;

import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.NetworkStatus;
import mobi.oblevex.app.beans.PreOrderContainer;
import mobi.oblevex.app.utils.AmazonUtils;
import mobi.oblevex.app.utils.ImagesProvider;

public class AmazonDataSource extends DataSource.Factory<String, ImageActions> {

    private AmazonS3Client s3;
    private String bucket;
    private String folder;
    private List<PreOrderContainer> preOrderData;
    /**
     * Holds the source made most recently by create(). postValue allows create() to run off the
     * main thread.
     */
    MutableLiveData<AmazonImageDataSource> sourceLiveData = new MutableLiveData<>();

    AmazonDataSource(AmazonS3Client s3, List<PreOrderContainer> preOrder, String bucket, String folder) {
        this.s3 = s3;
        this.bucket = bucket;
        this.folder = folder;
        this.preOrderData = preOrder;
    }

    @Override
    public DataSource<String, ImageActions> create() {
        AmazonImageDataSource source = new AmazonImageDataSource(s3, bucket, folder, preOrderData);
        // Publishing the new source lets a switchMap on sourceLiveData follow its networkState,
        // also after the paging library replaces the source.
        sourceLiveData.postValue(source);
        return source;
    }
    /**
     * Keys are S3 marker strings: there is none before the first page, and after that each key is
     * the next marker of the listing before it.
     */
    public static class AmazonImageDataSource extends PageKeyedDataSource<String, ImageActions>  {
        private AmazonS3Client s3;
        private String bucket;
        private String folder;
        private List<PreOrderContainer> preOrderData;

        AmazonImageDataSource(AmazonS3Client s3, String bucket, String folder, List<PreOrderContainer> preOrderData) {
            this.s3 = s3;
            this.bucket = bucket;
            this.folder = folder;
            this.preOrderData = preOrderData;
        }
        /**
         * Load status of this one source, so a freshly created source starts with no value.
         */
        MutableLiveData<NetworkStatus> networkState = new MutableLiveData<>();

        @Override
        public void loadInitial(@NonNull LoadInitialParams<String> params, @NonNull LoadInitialCallback<String, ImageActions> callback) {

            // LOADING is posted only for the first page, while loadAfter goes straight to LOADED
            // or an error.
            networkState.postValue(NetworkStatus.LOADING);

            try {

                Log.d("FFF", bucket);
                Log.d("FFF", folder);

                // Start S3 Listing task
                final ListObjectsRequest listObjectsRequest = new ListObjectsRequest(bucket, folder, null, null, params.requestedLoadSize).withEncodingType("url");
                // listObjects is a blocking network call, so this method has to run off the main
                // thread.
                ObjectListing objectListing = s3.listObjects(listObjectsRequest);

                if (objectListing != null) {
                    List<ImageActions> items = AmazonUtils.getPhotosFromJson(objectListing);
                    // EMPTY is decided from the raw object summaries rather than from items, and
                    // in both cases the callback below still receives items.
                    if (objectListing.getObjectSummaries().isEmpty()) networkState.postValue(NetworkStatus.EMPTY);
                    else {
                        ImagesProvider.checkChecked(items, preOrderData);
                        networkState.postValue(NetworkStatus.LOADED);

                        Log.d("OOO", "next " + items.size());
                    }

                    // No previous key is given, so pages are only loaded forward. The next marker
                    // becomes the key for loadAfter, and a null marker ends paging.
                    callback.onResult(items, null, objectListing.getNextMarker());
                }

            } catch (Exception e) {
                Log.d("OOO", e.toString());
                Crashlytics.log("Interrupting fetching amazon photos because of: " + e.toString());
                // A null exception message is replaced by a fixed text, so the error status always
                // carries a message.
                networkState.postValue(NetworkStatus.error(e.getMessage() != null ? e.getMessage() : "s3 error"));
            }

        }

        /**
         * Left empty because pages are only loaded forward from the first listing.
         */
        @Override
        public void loadBefore(@NonNull LoadParams<String> params, @NonNull LoadCallback<String, ImageActions> callback) {

        }

        @Override
        public void loadAfter(@NonNull LoadParams<String> params, @NonNull LoadCallback<String, ImageActions> callback) {
            try {
                // params.key is the marker from the page before, so S3 lists the objects that come
                // after it.
                ListObjectsRequest listObjectsRequest = new ListObjectsRequest(bucket, folder, params.key, null, params.requestedLoadSize).withEncodingType("url");
                ObjectListing objectListing = s3.listObjects(listObjectsRequest);

                if (objectListing != null) {
                    List<ImageActions> items = AmazonUtils.getPhotosFromJson(objectListing);

                    // LOADED is posted before items are checked, so an empty later page still
                    // reports LOADED rather than EMPTY.
                    networkState.postValue(NetworkStatus.LOADED);
                    if (items.size() > 0) {
                        ImagesProvider.checkChecked(items, preOrderData);
                    }
                    callback.onResult(items, objectListing.getNextMarker());
                }


            } catch (Exception e) {
                Log.d("OOO", e.toString());
                Crashlytics.log("Interrupting fetching amazon photos because of: " + e.toString());
                // The callback is not called on failure, so this page stays unloaded and only
                // networkState shows the error.
                networkState.postValue(NetworkStatus.error(e.getMessage() != null ? e.getMessage() : "s3 error"));
            }
        }
    }
}
