/*
 * Pages through a list already held in memory for the paging library. Each create() call wraps the
 * same list in a new positional source and also posts that source to sourceLiveData. The initial
 * load lets PositionalDataSource's helpers choose a start and size that fit inside the list. Later
 * ranges are plain subList slices.
 */
package mobi.oblevex.app.models;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;
import androidx.paging.PositionalDataSource;

import java.util.List;

/**
 * Pagination for in device memory lists
 */
public class ListDataSource<T> extends DataSource.Factory<Integer, T> {

    /**
     * Every source that create() makes is posted here with postValue, so an observer gets the
     * value on the main thread.
     */
    private MutableLiveData<ImageDataSource<T>> sourceLiveData = new MutableLiveData<>();

    private List<T> items;

    public ListDataSource(List<T> items) {
        this.items = items;
    }

    @Override
    public DataSource<Integer, T> create() {
        ImageDataSource<T> imageDataSource = new ImageDataSource<>(items);
        sourceLiveData.postValue(imageDataSource);
        return imageDataSource;
    }

    private static class ImageDataSource<T> extends PositionalDataSource<T> {

        private List<T> items;

        ImageDataSource(List<T> items) {
            this.items = items;
        }

        @Override
        public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<T> callback) {
            int totalCount = items.size();
            // The helpers keep the start position and load size inside totalCount, so the subList
            // on the next line stays within the list.
            int position = computeInitialLoadPosition(params, totalCount);
            int loadSize = computeInitialLoadSize(params, position, totalCount);
            callback.onResult(items.subList(position, position + loadSize), position, totalCount);
        }

        @Override
        public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<T> callback) {
            // The range is sliced directly. The paging library derives it from the totalCount
            // reported in loadInitial.
            callback.onResult(items.subList(params.startPosition, params.startPosition + params.loadSize));
        }

    }
}
