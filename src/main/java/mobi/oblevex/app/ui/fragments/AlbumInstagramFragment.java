/*
 * Shows the user's Instagram photos in a grid, or an in-app WebView login page when no credentials
 * are stored. onViewCreated sets up the peek preview and the grid, then either asks the host to
 * load albums or opens the login page. A WebViewClient watches for the redirect URL, reads its
 * "code" parameter and hands it to the host through onCodeGot. The host, attached as
 * FragmentEventsListener in onAttach, reports back through instagramTokenSaved and
 * instagramAlbumsLoaded. Each step sets the four bound views so that the login page, progress,
 * grid or empty text is the one shown.
 */
package mobi.oblevex.app.ui.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.AlbumActions;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.ui.activities.GalleryActivity;
import mobi.oblevex.app.ui.adapters.BasePhotoAdapter;
import mobi.oblevex.app.ui.adapters.InstagramPhotoAdapter;
import mobi.oblevex.app.ui.decorators.GridItemOffset;
import mobi.oblevex.app.ui.decorators.peekpop.PeekAndPop;
import mobi.oblevex.app.utils.DisplayUtils;
import mobi.oblevex.app.utils.ImagesProvider;
import mobi.oblevex.app.utils.InstagramUtils;

/**
 * The host activity must implement FragmentEventsListener; otherwise codes, album loads and photo
 * taps go nowhere, because every call to the listener is guarded by a null check.
 */
public class AlbumInstagramFragment extends Fragment {

    @BindView(R.id.albums)
    RecyclerView albums;
    @BindView(R.id.instagram_login_page)
    WebView instagramLoginPage;
    @BindView(R.id.text_empty)
    TextView textEmpty;
    @BindView(R.id.progress)
    View progress;

    /**
     * The default of 3 is replaced from the display in onViewCreated; the same value later sizes
     * each cell in instagramAlbumsLoaded.
     */
    int spanCount = 3;

    /**
     * Built in onViewCreated and destroyed in onDestroyView, so it lives only as long as the view;
     * it is also handed to the photo adapter.
     */
    private PeekAndPop peekAndPop;

    private FragmentEventsListener fragmentEventsListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums_grid, container, false);
        // Fills the @BindView fields through AlbumInstagramFragment_ViewBinding, which throws if
        // any of the four ids is missing from the layout.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // albums must already be bound here, which onCreateView guarantees, because the builder
        // takes it as the parent whose touch events are disallowed.
        peekAndPop = new PeekAndPop.Builder(getActivity())
                .blurBackground(true)
                .vibrateOnHold(true)
                .peekLayout(R.layout.peek_view)
                .parentViewGroupToDisallowTouchEvents(albums)
                .build();

        // The decoration and the layout manager get the same count so that the offsets line up
        // with the columns.
        spanCount = DisplayUtils.getAlbumGridSpanCount(getActivity());

        GridItemOffset decoration = new GridItemOffset(getContext(), R.dimen.album_grid_offset, R.dimen.album_grid_offset_all, spanCount);

        albums.addItemDecoration(decoration);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        albums.setLayoutManager(layoutManager);

        // Two overloads handle navigation: the String one is used before API 24 and the
        // WebResourceRequest one from API 24 on. Both return true, so the WebView never navigates
        // by itself.
        instagramLoginPage.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Example: a redirect to this prefix carrying ?code=abc yields token "abc". That
                // hides the page, shows progress and passes "abc" to onCodeGot. A redirect with no
                // code reloads a fresh login page instead.
                if (url.startsWith("http://www.redirect.example")) {
                    String token = Uri.parse(url).getQueryParameter("code");

                    if (!TextUtils.isEmpty(token)) {
                        if (fragmentEventsListener != null) {
                            instagramLoginPage.setVisibility(View.GONE);
                            progress.setVisibility(View.VISIBLE);

                            fragmentEventsListener.onCodeGot(token);
                        }
                    } else {
                        reloadInstagramPage();
                    }
                } else {
                    // Any other URL is loaded in the same WebView, which keeps the whole login
                    // flow inside the fragment.
                    view.loadUrl(url);
                }

                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();

                if (uri.toString().startsWith("http://www.redirect.example")) {
                    String token = uri.getQueryParameter("code");

                    if (!TextUtils.isEmpty(token)) {
                        if (fragmentEventsListener != null) {
                            instagramLoginPage.setVisibility(View.GONE);
                            progress.setVisibility(View.VISIBLE);

                            fragmentEventsListener.onCodeGot(token);

                            Bundle bundle = new Bundle();
                            bundle.putString("content_type", "gallery_activity");
                            // Only this API 24+ overload logs the login event to Firebase
                            // Analytics.
                            FirebaseAnalytics.getInstance(getContext()).logEvent("instagram_login", bundle);
                        }
                    } else {
                        reloadInstagramPage();
                    }
                } else {
                    view.loadUrl(uri.toString());
                }

                return true;
            }
        });

        // Stored credentials skip the login page and go straight to loading albums.
        if (InstagramUtils.getInstance().hasCredentials(getContext())) {
            loadPhotos();
        } else {
            reloadInstagramPage();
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
        // Cleared before super so that no later callback reaches the detached activity.
        fragmentEventsListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        peekAndPop.destroy();
    }

    /**
     * Shows only the login page and starts over. Every WebView cookie is cleared first, so an
     * earlier Instagram session is not picked up again.
     */
    private void reloadInstagramPage() {
        instagramLoginPage.setVisibility(View.VISIBLE);
        albums.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        textEmpty.setVisibility(View.GONE);

        CookieManager cookieManager = CookieManager.getInstance();

        // removeAllCookies exists from API 21 and runs asynchronously, here with no callback;
        // older versions use the deprecated call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }

        // The redirect_uri here must match the prefix checked in shouldOverrideUrlLoading, or the
        // code is never caught.
        instagramLoginPage.loadUrl("https://instagram.com/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&response_type=code&redirect_uri=http://www.redirect.example");
    }

    /**
     * Receives the outcome of saving the token: true loads photos and false returns to login.
     * isAdded skips all of this once the fragment has left its activity.
     */
    public void instagramTokenSaved(boolean hasToken) {
        if (isAdded()) {
            if (hasToken) {
                loadPhotos();
            } else {
                reloadInstagramPage();
            }
        }
    }

    /**
     * Only the first album's image count chooses between the grid and the empty text. With albums
     * of 0 and 5 images, the empty text shows. A missing token sends the user back to the login
     * page.
     */
    public void instagramAlbumsLoaded(boolean hasToken) {
        if (isAdded()) {
            if (hasToken) {
                if (ImagesProvider.getInstance().getInstagramAlbums().get(0).getImages().size() > 0) {
                    List<ImageActions> images = new ArrayList<>();

                    for (AlbumActions album : ImagesProvider.getInstance().getInstagramAlbums()) {
                        images.addAll(album.getImages());
                    }

                    // The cell width is derived from spanCount so that the cells fill a row; taps
                    // are forwarded to the host tagged GalleryActivity.INSTAGRAM.
                    InstagramPhotoAdapter adapter = new InstagramPhotoAdapter(peekAndPop,
                            DisplayUtils.getAlbumGridSpanWidth(spanCount, getActivity())
                            , new BasePhotoAdapter.Listener() {
                        @Override
                        public void onPhotoClick(ImageActions imageActions) {
                            if (fragmentEventsListener != null) {
                                // The flag marks Instagram as the source; the Facebook fragment
                                // passes FACEBOOK.
                                fragmentEventsListener.onPhotoClick(imageActions, GalleryActivity.INSTAGRAM);
                            }
                        }

                        @Override
                        public void onLowClick(ImageActions imageActions, BasePhotoAdapter.ViewHolder viewHolder) {
                            if (fragmentEventsListener != null) {
                                fragmentEventsListener.onLowClick(imageActions, viewHolder, GalleryActivity.INSTAGRAM);
                            }
                        }
                    });
                    albums.setAdapter(adapter);

                    showEmptyText(false);
                } else {
                    showEmptyText(true);
                }
            } else {
                reloadInstagramPage();
            }
        }
    }

    /**
     * Always hides progress and the login page, and shows either the grid or the empty text. A
     * NullPointerException from a null view field is caught, and the remaining changes are then
     * skipped.
     */
    private void showEmptyText(boolean visible) {
        try {
            albums.setVisibility(visible ? View.GONE : View.VISIBLE);

            progress.setVisibility(View.GONE);
            instagramLoginPage.setVisibility(View.GONE);
            textEmpty.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Shows only progress and asks the host to load albums; the result comes back through
     * instagramAlbumsLoaded. With no listener, nothing on screen changes.
     */
    private void loadPhotos() {
        if (fragmentEventsListener != null) {
            progress.setVisibility(View.VISIBLE);

            instagramLoginPage.setVisibility(View.GONE);
            albums.setVisibility(View.GONE);
            textEmpty.setVisibility(View.GONE);

            fragmentEventsListener.loadInstagramAlbums();
        }
    }

    public interface FragmentEventsListener {
        void onPhotoClick(ImageActions imageActions, int flag);

        void onLowClick(ImageActions imageActions, BasePhotoAdapter.ViewHolder viewHolder, int flag);

        /**
         * Receives the OAuth code from the redirect; progress stays visible until
         * instagramTokenSaved is called.
         */
        void onCodeGot(String token);

        void loadInstagramAlbums();
    }
}
