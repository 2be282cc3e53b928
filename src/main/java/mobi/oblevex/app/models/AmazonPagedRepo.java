/*
 * Builds S3-backed image feeds in two forms. postsOfSource wraps an AmazonDataSource factory in a
 * LivePagedList fetched on a five-thread pool, and pairs it with the network status of the current
 * source. loadDecors lists several folder prefixes in one AsyncTask and flattens them into one
 * list, where each folder name is followed by its images. It posts that list and a status to
 * LiveData the caller passes in. Both paths use the S3 client and preorder data given to the
 * constructor.
 */
package mobi.oblevex.app.models;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.Listing;
import mobi.oblevex.app.beans.NetworkStatus;
import mobi.oblevex.app.beans.PreOrderContainer;
import mobi.oblevex.app.utils.AmazonUtils;
import mobi.oblevex.app.utils.ImagesProvider;

public class AmazonPagedRepo  {
    private AmazonS3Client s3;
    private List<PreOrderContainer> preOrderData;
    /**
     * Fetch executor shared by every LivePagedList this repo builds.
     */
    private ExecutorService networkIo = Executors.newFixedThreadPool(5);

    public AmazonPagedRepo(AmazonS3Client s3, List<PreOrderContainer> preOrder) {
        this.s3 = s3;
        this.preOrderData = preOrder;
    }

    public Listing<ImageActions> postsOfSource(String bucket, String folder,
                                              int pagingConst) {
        // Null is returned only when bucket and folder are both empty, so a single empty value
        // still builds a listing.
        if (TextUtils.isEmpty(bucket) && TextUtils.isEmpty(folder)) return null;

        // create a data source factory for the S3 listing
        AmazonDataSource source = new AmazonDataSource(s3, preOrderData, bucket, folder);

        // get paged images
        LiveData<PagedList<ImageActions>> pagedData =
                new LivePagedListBuilder<>(source,
                        new PagedList.Config.Builder()
                                .setPageSize(pagingConst)
                                .setPrefetchDistance(pagingConst) //The distance the PagedList should load ahead of what is currently accessed.
                                .setInitialLoadSizeHint(pagingConst)
                                .setEnablePlaceholders(true)
                                .build())
                        .setFetchExecutor(networkIo)
                        .build();

        // The status follows whichever source is current: switchMap subscribes again to the
        // networkState of each source that create() posts, so after the paged list makes a new
        // source the status comes from that new source.
        return new Listing<>(pagedData,
                Transformations.switchMap(source.sourceLiveData, dataSource -> dataSource.networkState));
    }

    public void loadDecors(MutableLiveData<List<Object>> posts,  MutableLiveData<NetworkStatus> network, String bucket, List<String> folders) {
        // LOADING is posted at once, before the task starts, and the outcome arrives later through
        // the listener.
        network.postValue(NetworkStatus.LOADING);

        // The catch covers only creating and starting the task; a listing that fails in the task
        // comes back as null.
        try {
            new NetworkAmazon(s3, preOrderData, bucket, folders, res -> {
                // A null result means a listing threw, and an empty one means no folder had
                // images. Only a non-empty list is posted to posts, so on an error or an empty
                // result the previous posts value stays.
                if (res == null) network.postValue(NetworkStatus.error("s3 error"));
                else if (res.isEmpty()) network.postValue(NetworkStatus.EMPTY);
                else {
                    posts.postValue(res);
                    network.postValue(NetworkStatus.LOADED);
                }
            }).execute();
        } catch (Exception e) {
            Log.d("FFF", e.toString());
            Crashlytics.log("Interrupting fetching amazon decor photos because of: " + e.toString());
            network.postValue(NetworkStatus.error(e.getMessage() != null ? e.getMessage() : "s3 error"));
        }
    }

    /**
     * Lists each folder in order on a background thread and returns the combined list, or null as
     * soon as any listing fails.
     */
    private static class NetworkAmazon extends AsyncTask<Void, Void, List<Object>> {
        AmazonS3Client s3;
        private List<PreOrderContainer> preOrderData;
        private String bucket;
        private List<String> cats;
        private NetworkAmazon.Listener listener;

        public interface Listener {
            void onResult(List<Object> res);
        }

        NetworkAmazon(AmazonS3Client s3, List<PreOrderContainer> preOrder, String bucket, List<String> cats, NetworkAmazon.Listener listener) {
            this.s3 = s3;
            this.preOrderData = preOrder;
            this.bucket = bucket;
            this.cats = cats;
            this.listener = listener;
        }

        @Override
        protected List<Object> doInBackground(Void... voids) {
            List<Object> res = new ArrayList<>();

            for (String cat : cats) {
                Log.d("FFF", bucket);
                Log.d("FFF", cat);
                // Each folder gets a single request of at most 50 keys, and no further markers are
                // followed, so objects past the first 50 are not listed.
                final ListObjectsRequest listObjectsRequest = new ListObjectsRequest(bucket, cat, null, null, 50).withEncodingType("url");
                ObjectListing objectListing;
                try {
                    objectListing = s3.listObjects(listObjectsRequest);
                } catch (Exception e) {
                    // One failing folder throws away the results of the folders already listed.
                    return null;
                }

                if (objectListing != null) {
                    List<ImageActions> items = AmazonUtils.getDecorPhotosFromJson(objectListing);
                    // A folder with no objects, or with none that convert to items, is left out
                    // entirely, its name included.
                    if (!objectListing.getObjectSummaries().isEmpty() && !items.isEmpty()) {
                        ImagesProvider.checkChecked(items, preOrderData);
                        // Example: folders [a, b] with two images in a and one in b give [a, a1,
                        // a2, b, b1], where the String entries mark where each group starts.
                        res.add(cat);
                        res.addAll(items);
                    }
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(List<Object> res) {
            // Runs on the main thread, and the listener receives null, an empty list or the
            // flattened result.
            if (listener != null) listener.onResult(res);
        }
    }
}
