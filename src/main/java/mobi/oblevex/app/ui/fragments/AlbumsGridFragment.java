/*
 * Shows the photos of one album, picked by the position passed to newInstance. onCreate reads that
 * position and subscribes to RxBus. onViewCreated sets up the grid, then preLoad attaches the
 * adapter, asks the model to load the album and observes the model's list for that position. A
 * photo click goes to the host and also onto RxBus as a SelectEvent carrying the album position,
 * which makes every grid fragment with a different position redraw its cells.
 */
package mobi.oblevex.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.disposables.CompositeDisposable;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.bus.RxBus;
import mobi.oblevex.app.bus.events.SelectEvent;
import mobi.oblevex.app.models.wm.GalleryViewModel;
import mobi.oblevex.app.ui.activities.GalleryActivity;
import mobi.oblevex.app.ui.adapters.BasePhotoAdapter;
import mobi.oblevex.app.ui.adapters.GridPhotosAdapter;
import mobi.oblevex.app.ui.decorators.GridItemOffset;
import mobi.oblevex.app.ui.decorators.peekpop.PeekAndPop;
import mobi.oblevex.app.utils.DisplayUtils;

/**
 * Grid of a single album's photos, picked by its position. It shares the activity-scoped
 * GalleryViewModel and reports clicks with tab DEVICE.
 */
public class AlbumsGridFragment extends Fragment {

    @BindView(R.id.albums)
    RecyclerView albums;
    @BindView(R.id.textEmpty)
    TextView textEmpty;
    @BindView(R.id.progress)
    View progress;

    private int spanCount = 3;
    /**
     * -1 marks a missing position; it stays when there are no arguments or the key is absent.
     */
    private int pos = -1;
    private CompositeDisposable compositeDisposable;
    private FragmentEventsListener fragmentEventsListener;

    private GalleryViewModel model;
    private PeekAndPop peekAndPop;
    private Unbinder unbinder;

    /**
     * The position travels in the arguments Bundle under "album_position" and is read back in
     * onCreate, so it is still there when the system recreates the fragment through the empty
     * constructor.
     */
    public static AlbumsGridFragment newInstance(int pos) {

        Bundle args = new Bundle();
        args.putInt("album_position", pos);
        AlbumsGridFragment fragment = new AlbumsGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public AlbumsGridFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pos = getArguments().getInt("album_position", -1);
        }
        // Subscribed once per fragment instance, so the bus handler must check albums for null
        // while no view is bound.
        subscribeToEvents();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums_grid, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        peekAndPop = new PeekAndPop.Builder(requireActivity())
                .blurBackground(true)
                .vibrateOnHold(true)
                .peekLayout(R.layout.peek_view)
                .parentViewGroupToDisallowTouchEvents(albums)
                .build();
        // The same activity-scoped GalleryViewModel that AlbumsGooglePhotosFragment uses, so all
        // album grids read from one model.
        model = new ViewModelProvider(requireActivity()).get(GalleryViewModel.class);
        spanCount = DisplayUtils.getAlbumGridSpanCount(getActivity());
        GridItemOffset decoration = new GridItemOffset(requireContext(), R.dimen.album_grid_offset, R.dimen.album_grid_offset_all, spanCount);
        albums.addItemDecoration(decoration);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        albums.setLayoutManager(layoutManager);
        albums.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (fragmentEventsListener != null) {
                    fragmentEventsListener.onScrollEvent();
                }
            }
        });
        // preLoad needs model, spanCount and peekAndPop, so it must run after they are set above.
        preLoad();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentEventsListener) {
            this.fragmentEventsListener = (FragmentEventsListener) context;
        }
    }

    @Override
    public void onDetach() {
        fragmentEventsListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        compositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        peekAndPop.destroy();
        unbinder.unbind();
    }

    private void subscribeToEvents() {
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxBus.getInstance().toObservable()
            .subscribe(o -> {
                if (o instanceof SelectEvent) {
                    // Redraws only for events from other albums. For example, a click in album 2
                    // sends SelectEvent(image, 2); the fragments with pos 0 and 1 call
                    // notifyDataSetChanged, while the one with pos 2 does not.
                    if (((SelectEvent) o).getTab() != pos) {
                        if (albums != null && albums.getAdapter() != null) {
                            albums.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }));
    }

    private void preLoad() {
        // The empty text stays up until the first list arrives from the observer below.
        showEmptyText(true);
        GridPhotosAdapter adapter = new GridPhotosAdapter(peekAndPop, DisplayUtils.getAlbumGridSpanWidth(spanCount, getActivity()), new BasePhotoAdapter.Listener() {
            @Override
            public void onPhotoClick(ImageActions image) {
                if (fragmentEventsListener != null) {
                    fragmentEventsListener.onPhotoClick(image, GalleryActivity.DEVICE);
                }
                // The event carries this album's position, which lets the receiving fragments skip
                // the sender.
                RxBus.getInstance().send(new SelectEvent(image, pos));
            }

            @Override
            public void onLowClick(ImageActions image, BasePhotoAdapter.ViewHolder holder) {
                if (fragmentEventsListener != null) {
                    fragmentEventsListener.onLowClick(image, holder, GalleryActivity.DEVICE);
                }
            }
        });
        albums.setAdapter(adapter);
        // load runs for pos before photosLists is read for the same pos.
        model.load(pos);

        // Any exception while looking up or observing the list for pos, for example when pos is
        // -1, leaves the empty text showing.
        try {
            model.photosLists.get(pos).observe(getViewLifecycleOwner(), new Observer<PagedList<ImageActions>>() {
                @Override
                public void onChanged(PagedList<ImageActions> images) {
                    adapter.submitList(images);
                    // Any delivered list, even one with no items, switches to the grid.
                    showEmptyText(false);
                }
            });

        } catch (Exception e){
            showEmptyText(true);
        }
    }

    /**
     * show true leaves only the empty text visible, false leaves only the grid; both hide the
     * progress. The catch covers calls made after unbind has set the views to null.
     */
    private void showEmptyText(boolean show) {
        try {
            albums.setVisibility(show ? View.GONE : View.VISIBLE);
            progress.setVisibility(View.GONE);
            textEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
        } catch (NullPointerException e){
        }
    }

    /**
     * Callbacks the host implements; unlike the Google Photos fragment's interface it has no
     * tracking methods.
     */
    public interface FragmentEventsListener {

        void onPhotoClick(ImageActions imageActions, int currentFragmentTab);
        void onLowClick(ImageActions imageActions, BasePhotoAdapter.ViewHolder view, int currentFragmentTab);
        void onScrollEvent();

    }
}
