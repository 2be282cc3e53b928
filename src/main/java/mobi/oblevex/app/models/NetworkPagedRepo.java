/*
 * Builds the paged list of the user's photos for a given token, together with the list's loading
 * state. It wraps NetworkDataSource in a LivePagedListBuilder and uses pageSize for the page size,
 * prefetch distance and initial load hint, with placeholders enabled. Page fetches run on a shared
 * pool of five threads. The returned Listing pairs the live paged list with the networkState of
 * whichever source the factory created most recently.
 */
package mobi.oblevex.app.models;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.Listing;
import mobi.oblevex.app.beans.PreOrderContainer;

import okhttp3.OkHttpClient;

/**
 * Repository for google photos implemented using the paging library
 */
public class NetworkPagedRepo  {

    private OkHttpClient client;
    private List<PreOrderContainer> preOrderData;

    public NetworkPagedRepo(OkHttpClient client, List<PreOrderContainer> preOrderData) {
        this.client = client;
        this.preOrderData = preOrderData;
    }



    public Listing<ImageActions> postsOfSource(String googleAuthToken, int pageSize) {
        if (TextUtils.isEmpty(googleAuthToken)) {
            // Callers get null, not a Listing, when the token is null or empty.
            return null;
        }

        NetworkDataSource sourceFactory =
                new NetworkDataSource(client, preOrderData, googleAuthToken);


        LiveData<PagedList<ImageActions>> livePagedList = new LivePagedListBuilder<>(sourceFactory,
                new PagedList.Config.Builder()
                        .setPageSize(pageSize)
                        .setPrefetchDistance(pageSize)
                        .setInitialLoadSizeHint(pageSize)
                        .setEnablePlaceholders(true)
                        .build())
                .setFetchExecutor(networkIO)
                .build();

        return  new Listing<>(
                livePagedList,
                Transformations.switchMap(sourceFactory.sourceLiveData, source -> source.networkState));
    }


    /**
     * Field initializers run during construction, so this pool exists before postsOfSource can use
     * it. Every Listing from this repository shares the same pool.
     */
    private ExecutorService networkIO =  Executors.newFixedThreadPool(5);

}
