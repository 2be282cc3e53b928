/*
 * Shows the currently selected device photos as a grid and keeps that grid in step with selection
 * changes made elsewhere. onCreate subscribes to the app-wide RxBus and reloads on any SelectEvent
 * not tagged -2. onViewCreated sets up the grid and calls preLoad(true) for the first load.
 * preLoad asks ImagesProvider for the selected photos and hands them to deviceAlbumLoaded, which
 * builds a new GridPhotosAdapter or shows the empty text. Tapping a photo notifies the host and
 * posts a SelectEvent tagged -2.
 */
package mobi.oblevex.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.bus.RxBus;
import mobi.oblevex.app.bus.events.SelectEvent;
import mobi.oblevex.app.ui.activities.GalleryActivity;
import mobi.oblevex.app.ui.adapters.BasePhotoAdapter;
import mobi.oblevex.app.ui.adapters.GridPhotosAdapter;
import mobi.oblevex.app.ui.decorators.GridItemOffset;
import mobi.oblevex.app.ui.decorators.peekpop.PeekAndPop;
import mobi.oblevex.app.utils.DisplayUtils;
import mobi.oblevex.app.utils.ImagesProvider;

public class MyOrderFragment extends Fragment {
    /**
     * Host activity, if it implements the interface; every call through it is null-checked, and
     * preLoad does nothing while it is null.
     */
    private FragmentEventsListener fragmentEventsListener;
    @BindView(R.id.albums)
    RecyclerView albums;
    @BindView(R.id.text_empty)
    TextView textEmpty;
    @BindView(R.id.progress)
    View progress;
    /**
     * Long-press preview helper, built in onViewCreated and passed to each new adapter.
     */
    private PeekAndPop peekAndPop;
    /**
     * Grid column count; the 3 is replaced from DisplayUtils in onViewCreated before any adapter
     * uses it.
     */
    private int spanCount = 3;
    /**
     * Holds the bus subscription made in onCreate so that onDestroy can end it.
     */
    private CompositeDisposable compositeDisposable;

    public static MyOrderFragment newInstance() {
        return new MyOrderFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();
        // Subscribed in onCreate rather than with the view, so the subscription stays active while
        // the view is recreated, until onDestroy clears it.
        compositeDisposable.add(RxBus.getInstance()
                .toObservable()
                .subscribe((Object event) -> {
                    if (event instanceof SelectEvent) {
                        // reload unless the selection came from this tab itself
                        if (((SelectEvent) event).getTab() != -2) {
                            preLoad(false);
                        }
                    }
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_albums_grid, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        peekAndPop = new PeekAndPop.Builder(getActivity())
                .blurBackground(true)
                .vibrateOnHold(true)
                .peekLayout(R.layout.peek_view)
                .parentViewGroupToDisallowTouchEvents(albums)
                .build();
        // The column count must be known first because the offset decoration and the layout
        // manager both take it.
        spanCount = DisplayUtils.getAlbumGridSpanCount(getActivity());
        final GridItemOffset offset = new GridItemOffset(getContext(), R.dimen.album_grid_offset, R.dimen.album_grid_offset_all, spanCount);
        albums.addItemDecoration(offset);
        final GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
        albums.setLayoutManager(manager);
        albums.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll step is forwarded to the host.
                if (fragmentEventsListener != null) fragmentEventsListener.onScrollEvent();
            }
        });
        // The first load passes true, so a non-empty result also asks the host to move to this
        // tab; reloads triggered from the bus pass false.
        preLoad(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that does not implement the interface leaves the listener null, which also
        // turns off loading.
        if (context instanceof FragmentEventsListener)
            fragmentEventsListener = (FragmentEventsListener) context;
    }

    @Override
    public void onDetach() {
        fragmentEventsListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // clear() disposes the bus subscription, so no reload runs after destroy.
        compositeDisposable.clear();
        super.onDestroy();
    }

    private void preLoad(boolean scroll) {
        if (fragmentEventsListener != null) {
            progress.setVisibility(View.VISIBLE);
            // Any exception from the provider ends in the empty text instead of propagating.
            try {
                deviceAlbumLoaded(ImagesProvider.getInstance().getAllDeviceSelectedPhotos(), scroll);
            } catch (Exception e) {
                showEmptyText(true);
            }
        }
    }

    private void deviceAlbumLoaded(List<ImageActions> images, boolean scroll) {
        // isAdded stops a result from touching views after the fragment has left its activity.
        if (isAdded()) {
            if (images.size() > 0) {
                // Each load builds a new adapter instead of updating the old one; the cell width
                // is derived from spanCount, so spanCount must already be set.
                final GridPhotosAdapter adapter = new GridPhotosAdapter(peekAndPop, DisplayUtils.getAlbumGridSpanWidth(spanCount, getActivity()), new BasePhotoAdapter.Listener() {
                    @Override
                    public void onPhotoClick(ImageActions image) {
                        if (fragmentEventsListener != null)
                            fragmentEventsListener.onPhotoClick(image, GalleryActivity.DEVICE);
                        // Tag -2 marks the event as coming from this tab, so the subscription in
                        // onCreate does not reload for it.
                        RxBus.getInstance().send(new SelectEvent(image, -2));
                    }

                    @Override
                    public void onLowClick(ImageActions image, BasePhotoAdapter.ViewHolder holder) {
                    }
                });
                albums.setAdapter(adapter);
                showEmptyText(false);
                // Only the first load moves the host to this tab, and only when photos were found.
                if (scroll && fragmentEventsListener != null)
                    fragmentEventsListener.moveToMy();
            } else
                showEmptyText(true);
        }
    }

    /**
     * Hides the progress view in both cases; a NullPointerException from an unbound view is
     * swallowed.
     */
    private void showEmptyText(boolean show) {
        try {
            textEmpty.setText(R.string.empty_album_order);
            albums.setVisibility(show ? View.GONE : View.VISIBLE);
            progress.setVisibility(View.GONE);
            textEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
        } catch (NullPointerException ignored) {
        }
    }

    public interface FragmentEventsListener {
        void onPhotoClick(ImageActions image, int source);

        void onScrollEvent();

        void moveToMy();
    }
}
