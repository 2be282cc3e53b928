/*
 * Pairs a LiveData of paged items with a LiveData of their network status, so one object gives
 * observers both the list and its loading state.
 */
package mobi.oblevex.app.beans;

import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

public class Listing<T> {
    public Listing(LiveData<PagedList<T>> pagedList, LiveData<NetworkStatus> networkState) {
        this.pagedList = pagedList;
        this.networkState = networkState;
    }
    public LiveData<PagedList<T>> pagedList;
    public LiveData<NetworkStatus> networkState;
}
