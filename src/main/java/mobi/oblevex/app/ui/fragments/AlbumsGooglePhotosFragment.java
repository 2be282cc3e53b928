/*
 * Shows the Google Photos tab of the gallery as a grid, driven by the activity-scoped
 * GalleryViewModel. onViewCreated builds the grid and adapter, observes four model streams (paged
 * photos, sign-in button flag, network status, auth errors) and then starts loading with only the
 * progress view visible. Those observers decide which of the grid, empty text, sign-in button or
 * progress is shown. Sign-in goes through the account picker, and onActivityResult hands the
 * chosen account name back to the model. Clicks, scrolls and analytics go to the host activity
 * when it implements FragmentEventsListener, and an RxBus subscription held from onCreate to
 * onDestroy redraws the grid on some selection events.
 */
package mobi.oblevex.app.ui.fragments;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.common.AccountPicker;

import io.reactivex.disposables.CompositeDisposable;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.GoogleErrorContainer;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.NetworkStatus;
import mobi.oblevex.app.beans.Status;
import mobi.oblevex.app.bus.RxBus;
import mobi.oblevex.app.bus.events.SelectEvent;
import mobi.oblevex.app.models.wm.GalleryViewModel;
import mobi.oblevex.app.ui.activities.GalleryActivity;
import mobi.oblevex.app.ui.adapters.BasePhotoAdapter;
import mobi.oblevex.app.ui.adapters.InstagramPhotoAdapter;
import mobi.oblevex.app.ui.decorators.GridItemOffset;
import mobi.oblevex.app.ui.decorators.peekpop.PeekAndPop;
import mobi.oblevex.app.utils.DisplayUtils;

public class AlbumsGooglePhotosFragment extends Fragment {

    /**
     * Request code for the account picker, which onActivityResult matches on; the auth recovery
     * intent uses 102 instead, so the two results never mix.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 111;

    /**
     * These views are set by ButterKnife.bind in onCreateView and set back to null by unbind in
     * onDestroyView, so they can only be used between those two calls.
     */
    @BindView(R.id.albums)
    RecyclerView albums;
    @BindView(R.id.textEmpty)
    TextView textEmpty;
    @BindView(R.id.progress)
    View progress;
    @BindView(R.id.googleButton)
    Button googleButton;
    @BindView(R.id.googleButtonWrapper)
    View googleWrapper;

    /**
     * Holds the RxBus subscription; it is created in onCreate and cleared in onDestroy, so it
     * outlives any recreation of the view.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Set in onAttach only when the host implements the interface and cleared in onDetach; every
     * use checks for null, so a host without the interface simply gets no callbacks.
     */
    private FragmentEventsListener fragmentEventsListener;
    private InstagramPhotoAdapter adapter;
    /**
     * Replaced in onViewCreated by DisplayUtils.getAlbumGridSpanCount; the same value feeds the
     * item decoration, the layout manager and the cell width, so all three agree on the column
     * count.
     */
    private int spanCount = 3;
    private GalleryViewModel model;
    private PeekAndPop peekAndPop;
    private Unbinder unbinder;

    public AlbumsGooglePhotosFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing here keeps one subscription for the fragment's whole life, which is why the
        // event handler checks albums for null: events can arrive while no view is bound.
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
        // Rebuilt for each new view and destroyed in onDestroyView; it is handed to the adapter
        // and keeps albums from taking touches while a peek is held.
        peekAndPop = new PeekAndPop.Builder(getActivity())
                .blurBackground(true)
                .vibrateOnHold(true)
                .peekLayout(R.layout.peek_view)
                .parentViewGroupToDisallowTouchEvents(albums)
                .build();
        // Scoped to the activity, so the same GalleryViewModel instance is shared with
        // AlbumsGridFragment and survives this fragment's view being recreated.
        model = ViewModelProviders.of(getActivity()).get(GalleryViewModel.class);
        spanCount = DisplayUtils.getAlbumGridSpanCount(getActivity());
        GridItemOffset decoration = new GridItemOffset(getContext(), R.dimen.album_grid_offset, R.dimen.album_grid_offset_all, spanCount);
        albums.addItemDecoration(decoration);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        albums.setLayoutManager(layoutManager);
        // Every scroll callback, in any direction and by any amount, is passed on to the host.
        albums.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (fragmentEventsListener != null) {
                    fragmentEventsListener.onScrollEvent();
                }
            }
        });
        adapter = new InstagramPhotoAdapter(peekAndPop, DisplayUtils.getAlbumGridSpanWidth(spanCount, getActivity()), new BasePhotoAdapter.Listener() {
            @Override
            public void onPhotoClick(ImageActions image) {
                if (fragmentEventsListener != null) {
                    // GOOGLE is the tab index this fragment reports. AlbumsGridFragment reports
                    // DEVICE.
                    fragmentEventsListener.onPhotoClick(image, GalleryActivity.GOOGLE);
                }
            }

            @Override
            public void onLowClick(ImageActions image, BasePhotoAdapter.ViewHolder holder) {
                if (fragmentEventsListener != null) {
                    fragmentEventsListener.onLowClick(image, holder, GalleryActivity.GOOGLE);
                }
            }
        });
        albums.setAdapter(adapter);
        // Observers are tied to getViewLifecycleOwner, so they are removed with the view and the
        // next onViewCreated does not stack a second set on the shared model.
        model.photosState.observe(getViewLifecycleOwner(), new Observer<PagedList<ImageActions>>() {
            @Override
            public void onChanged(PagedList<ImageActions> images) {
                // submitList only hands the paged data to the adapter; the grid itself becomes
                // visible through showEmptyText(false) when a SUCCESS network status arrives.
                adapter.submitList(images);
            }
        });
        model.googleBtn.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Only true shows the sign-in button; false or null leaves the current views
                // unchanged.
                if (aBoolean != null && aBoolean) {
                    showBtn();
                }
            }
        });
        model.networkState.observe(getViewLifecycleOwner(), new Observer<NetworkStatus>() {
            @Override
            public void onChanged(NetworkStatus networkStatus) {
                if (networkStatus != null) {
                    // Progress visibility follows RUNNING on every status before any branch below
                    // runs.
                    progress.setVisibility(networkStatus.status == Status.RUNNING ? View.VISIBLE : View.GONE);
                    // A FAILED status with an empty message matches none of the branches, so it
                    // only hides the progress. For example, FAILED with msg "" shows no toast and
                    // leaves the other views as they are.
                    if (networkStatus.status == Status.FAILED && !TextUtils.isEmpty(networkStatus.msg)) {
                        Toast.makeText(getContext(), networkStatus.msg, Toast.LENGTH_SHORT).show();
                    } else if (networkStatus.status == Status.EMPTY){
                        showEmptyText(true);
                    } else if (networkStatus.status == Status.SUCCESS) {
                        // On SUCCESS the model gets reloadBottom with the GOOGLE tab, then the
                        // grid replaces the empty text.
                        if (model != null) {
                            model.reloadBottom(GalleryActivity.GOOGLE);
                        }
                        showEmptyText(false);
                    }
                }
            }
        });
        model.errorGoogleAuth.observe(getViewLifecycleOwner(), new Observer<GoogleErrorContainer>() {
            @Override
            public void onChanged(GoogleErrorContainer googleErrorContainer) {
                if (googleErrorContainer != null) {
                    // A recoverable error wins over a fatal one in the same container; its intent
                    // is started with request code 102, and onActivityResult reloads albums on
                    // RESULT_OK or falls back to the sign-in button otherwise.
                    if (googleErrorContainer.errorRecover != null) {
                        startActivityForResult(googleErrorContainer.errorRecover.getIntent(), 102);
                    } else if (googleErrorContainer.errorFatal != null) {
                        if (model != null) {
                            // A fatal error brings back the sign-in button so the user can choose
                            // an account again, and its text is shown in a toast.
                            model.showGoogleBtn();
                        }
                        Toast.makeText(getContext(), googleErrorContainer.errorFatal != null ? googleErrorContainer.errorFatal.toString() : "Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Starts with only the progress visible; the observers above switch to the grid, the empty
        // text or the button once the model reports.
        albums.setVisibility(View.GONE);
        textEmpty.setVisibility(View.GONE);
        googleWrapper.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // Loading starts only after every observer is registered.
        model.loadGoogleAlbums();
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
        // Clears the bus subscription here rather than in onDestroyView, matching where it was
        // made in onCreate.
        compositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // PeekAndPop is destroyed before unbind sets to null the albums view it was given.
        peekAndPop.destroy();
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the auth recovery intent started by the errorGoogleAuth observer.
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                if (model != null) {
                    model.loadGoogleAlbums();
                }
            } else {
                if (model != null) {
                    model.showGoogleBtn();
                }
            }
        }
        // Only RESULT_OK with extras counts as a sign-in: the screen goes back to progress only
        // and the account name goes to model.onAuthProceed. Any other result, including a cancel,
        // only reports the dismiss events.
        if (requestCode == REQUEST_ACCOUNT_PICKER) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                albums.setVisibility(View.GONE);
                textEmpty.setVisibility(View.GONE);
                googleWrapper.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                if (model != null) {
                    model.onAuthProceed(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                }
                if (fragmentEventsListener != null) {
                    fragmentEventsListener.trackMixPanel("P2_Gallery_T_gphotos_logged_in");
                    fragmentEventsListener.trackFirebase("P2_Gallery_T_gphotos_logged_in", new Bundle());
                }
            } else {
                if (fragmentEventsListener != null) {
                    fragmentEventsListener.trackMixPanel("P2_Gallery_T_gphotos_dismiss");
                    fragmentEventsListener.trackFirebase("P2_Gallery_T_gphotos_dismiss", new Bundle());
                }
            }
        }
    }

    private void subscribeToEvents() {
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxBus.getInstance().toObservable()
                .subscribe(o -> {
                    if (o instanceof SelectEvent) {
                        int tab = ((SelectEvent) o).getTab();
                        // Only SelectEvents whose tab is -3 trigger a redraw here; other tabs and
                        // other event types are ignored. notifyDataSetChanged rebinds every
                        // visible cell.
                        if (tab == -3) {
                            if (albums != null && albums.getAdapter() != null) {
                                albums.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                }));

    }

    /**
     * Shows only the sign-in wrapper. The click listener is set again on each call, replacing the
     * previous one, so repeated calls don't pile up listeners.
     */
    private void showBtn() {
        albums.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        textEmpty.setVisibility(View.GONE);
        googleWrapper.setVisibility(View.VISIBLE);
        googleButton.setOnClickListener(view -> {
            if (fragmentEventsListener != null) {
                fragmentEventsListener.trackMixPanel("P2_Gallery_B_gphotos_login");
                fragmentEventsListener.trackFirebase("P2_Gallery_B_gphotos_login", new Bundle());
            }
            // The picker lists accounts of type "com.google" only; the true argument makes it
            // always show the chooser, even when one account exists.
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                    true, null, null, null, null);
            // If the intent cannot be started, the exception is printed and the button stays on
            // screen for another try.
            try {
                startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * show true leaves only the empty text visible, false leaves only the grid; both hide the
     * progress and the sign-in wrapper. The catch covers calls made after unbind has set the views
     * to null.
     */
    private void showEmptyText(boolean show) {
        try {
            albums.setVisibility(show ? View.GONE : View.VISIBLE);
            progress.setVisibility(View.GONE);
            googleWrapper.setVisibility(View.GONE);
            textEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
        } catch (NullPointerException e){
        }
    }

    /**
     * Callbacks the host activity implements; the tab argument tells the host which gallery tab
     * the click came from, and the two tracking methods receive the event name.
     */
    public interface FragmentEventsListener {

        void onPhotoClick(ImageActions imageActions, int currentFragmentTab);
        void onLowClick(ImageActions imageActions, BasePhotoAdapter.ViewHolder view, int currentFragmentTab);
        void onScrollEvent();
        void trackMixPanel(String name);
        void trackFirebase(String name, Bundle bundle);

    }
}
