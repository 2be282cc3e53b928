/*
 * Shows the user's Facebook photos in a grid, or a Facebook login button when there is no current
 * access token. onViewCreated sets up the peek preview and the grid, then either asks the host to
 * load albums or shows the button. A successful login arrives through the CallbackManager fed from
 * onActivityResult, and it too asks the host for albums. The host, attached as
 * FragmentEventsListener in onAttach, hands the albums to facebookAlbumsLoaded. That method
 * gathers their images into one adapter or shows the empty text.
 */
package mobi.oblevex.app.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.AlbumActions;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.ui.activities.GalleryActivity;
import mobi.oblevex.app.ui.adapters.BasePhotoAdapter;
import mobi.oblevex.app.ui.adapters.FacebookPhotoAdapter;
import mobi.oblevex.app.ui.decorators.GridItemOffset;
import mobi.oblevex.app.ui.decorators.peekpop.PeekAndPop;
import mobi.oblevex.app.utils.DisplayUtils;

public class AlbumsFacebookFragment extends Fragment {

    @BindView(R.id.albums)
    RecyclerView albums;
    @BindView(R.id.authButton)
    LoginButton authButton;
    @BindView(R.id.text_empty)
    TextView textEmpty;
    @BindView(R.id.progress)
    View progress;

    int spanCount = 3;

    private PeekAndPop peekAndPop;

    private FragmentEventsListener fragmentEventsListener;

    /**
     * Created only in setAuthButton. It stays null when a token already exists, and then
     * onActivityResult forwards nothing.
     */
    private CallbackManager callbackManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums_grid, container, false);
        // Fills the @BindView fields through AlbumsFacebookFragment_ViewBinding; the layout is the
        // same one the Instagram fragment uses.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        peekAndPop = new PeekAndPop.Builder(getActivity())
                .blurBackground(true)
                .vibrateOnHold(true)
                .peekLayout(R.layout.peek_view)
                .parentViewGroupToDisallowTouchEvents(albums)
                .build();

        spanCount = DisplayUtils.getAlbumGridSpanCount(getActivity());
        GridItemOffset decoration = new GridItemOffset(getContext(), R.dimen.album_grid_offset, R.dimen.album_grid_offset_all, spanCount);

        albums.addItemDecoration(decoration);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        albums.setLayoutManager(layoutManager);


        // With a token, only progress is made visible before the host loads albums; with no
        // listener, nothing is requested.
        if (AccessToken.getCurrentAccessToken() != null) {
            if (fragmentEventsListener != null) {
                progress.setVisibility(View.VISIBLE);

                fragmentEventsListener.loadFbAlbums();
            }
        } else {
            setAuthButton();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentEventsListener) {
            fragmentEventsListener = (FragmentEventsListener) context;
        }
    }

    @Override
    public void onDetach() {
        fragmentEventsListener = null;
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        peekAndPop.destroy();
    }

    /**
     * Hides the other views and shows the login button with the user_photos read permission. A new
     * CallbackManager is created each time this runs.
     */
    private void setAuthButton() {
        albums.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        textEmpty.setVisibility(View.GONE);

        callbackManager = CallbackManager.Factory.create();

        authButton.setVisibility(View.VISIBLE);
        authButton.setFragment(this);
        authButton.setReadPermissions(Collections.singletonList("user_photos"));
        authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // With no listener, the login completes but no albums are requested and the button
                // stays visible.
                if (fragmentEventsListener != null) {
                    authButton.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);

                    fragmentEventsListener.loadFbAlbums();
                    Bundle bundle = new Bundle();
                    bundle.putString("content_type", "gallery_activity");
                    FirebaseAnalytics.getInstance(getContext()).logEvent("fb_login", bundle);
                }
            }

            @Override
            public void onCancel() {
                if (fragmentEventsListener != null) {
                    fragmentEventsListener.showFbError();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                if (fragmentEventsListener != null) {
                    fragmentEventsListener.showFbError();
                }
            }
        });
    }

    /**
     * The number of albums, not images, decides the outcome. A single album with no images gives
     * an empty grid rather than the empty text. The images of all albums are gathered in album
     * order into one list for the adapter.
     */
    public void facebookAlbumsLoaded(List<AlbumActions> serverAlbums) {
        if (isAdded()) {
            if (serverAlbums.size() > 0) {
                List<ImageActions> images = new ArrayList<>();

                for (AlbumActions album : serverAlbums) {
                    images.addAll(album.getImages());
                }

                FacebookPhotoAdapter adapter = new FacebookPhotoAdapter(peekAndPop,
                        DisplayUtils.getAlbumGridSpanWidth(spanCount, getActivity())
                        , images, new BasePhotoAdapter.Listener() {
                    @Override
                    public void onPhotoClick(ImageActions imageActions) {
                        if (fragmentEventsListener != null) {
                            // The flag marks Facebook as the source; the Instagram fragment
                            // passes INSTAGRAM.
                            fragmentEventsListener.onPhotoClick(imageActions, GalleryActivity.FACEBOOK);
                        }
                    }

                    @Override
                    public void onLowClick(ImageActions imageActions, BasePhotoAdapter.ViewHolder viewHolder) {
                        if (fragmentEventsListener != null) {
                            fragmentEventsListener.onLowClick(imageActions, viewHolder, GalleryActivity.FACEBOOK);
                        }
                    }
                });
                albums.setAdapter(adapter);

                showEmptyText(false);
            } else {
                showEmptyText(true);
            }
        }
    }

    /**
     * Always hides progress and the login button, and shows either the grid or the empty text. A
     * NullPointerException from a null view field is caught, and the remaining changes are then
     * skipped.
     */
    private void showEmptyText(boolean visible) {
        try {
            albums.setVisibility(visible ? View.GONE : View.VISIBLE);

            progress.setVisibility(View.GONE);
            authButton.setVisibility(View.GONE);
            textEmpty.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * The contract the host activity implements; the int flag tells it whether a photo came from
     * GalleryActivity.FACEBOOK or GalleryActivity.INSTAGRAM.
     */
    public interface FragmentEventsListener {
        void onPhotoClick(ImageActions imageActions, int flag);

        void onLowClick(ImageActions imageActions, BasePhotoAdapter.ViewHolder viewHolder, int flag);

        /**
         * Requested at start when a token exists and again after a successful login.
         */
        void loadFbAlbums();

        void showFbError();
    }
}
