/*
 * Lets the user connect or disconnect Facebook and Instagram from a drawer screen, with a
 * SocialPresenter doing the account work. Facebook login runs through the SDK's LoginButton: its
 * result arrives in onActivityResult, passes into the CallbackManager and reaches the registered
 * callback. Instagram login runs in an embedded WebView, where reaching the redirect URI hands the
 * code query parameter to the presenter. The presenter later calls showInstagramBlock to switch
 * between the logged-in view and the login page. Every presenter call is skipped while
 * getPresenter returns null.
 */
package mobi.oblevex.app.ui.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Collections;

import mobi.oblevex.app.R;
import mobi.oblevex.app.actions.views.SocialViewActions;
import mobi.oblevex.app.presenters.SocialPresenter;

public class SocialActivity extends BaseActivity<SocialPresenter>
        implements SocialViewActions {

    private static final String TAG = SocialActivity.class.getSimpleName();

    @BindView(R.id.authButton)
    LoginButton authButton;
    @BindView(R.id.instagram_login_page)
    WebView instagramLoginPage;
    @BindView(R.id.instagram_logout)
    TextView instagramLogout;
    @BindView(R.id.instagram_title)
    TextView instagramTitle;
    @BindView(R.id.fb_title)
    TextView fbTitle;

    /**
     * Created in onCreate and fed each activity result, so the LoginButton callback can only fire
     * once it exists.
     */
    private CallbackManager callbackManager;

    @Override
    protected SocialPresenter createPresenter() {
        return new SocialPresenter(this);
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    protected void resetView() {
        if (getPresenter() != null) {
            getPresenter().setView(this);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_social;
    }

    @Override
    protected int getCheckedMenuItem() {
        return R.id.nav_social;
    }

    @Override
    protected boolean isDrawer() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The bound view fields are used right after this call, so they must be set by the time it
        // returns.
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.social_title));
        changeDrawerIcon(R.drawable.arrow_back);

        callbackManager = CallbackManager.Factory.create();
        // Sets the Facebook title for the current login state on entry, which also fires a login
        // or logout analytics event each time the screen is created.
        renameFb();
        authButton.setReadPermissions(Collections.singletonList("user_photos"));
        authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                renameFb();
            }

            @Override
            public void onCancel() {
                if (!isFinishing()) {
                    Toast.makeText(SocialActivity.this, R.string.fb_login_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (!isFinishing()) {
                    Toast.makeText(SocialActivity.this, R.string.fb_login_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        instagramLogout.setOnClickListener(view -> {
            if (getPresenter() != null) {
                getPresenter().onInstagramLogoutClick();
            }
        });

        // Both overloads apply the same rule and always return true, so this client handles every
        // navigation itself: URLs under the redirect URI are consumed, and any other URL is loaded
        // again in the same WebView.
        instagramLoginPage.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Prefix match on the redirect URI. For example, redirect + "?code=ab12" yields
                // code "ab12", which hides the page and passes the code to the presenter.
                if (url.startsWith(instagramLoginPage.getContext().getString(R.string.instagram_redirect_uri))) {
                    Uri uri = Uri.parse(url);
                    String code = uri.getQueryParameter("code");

                    // With no presenter the code is dropped and the page stays visible.
                    if (!TextUtils.isEmpty(code)) {
                        if (getPresenter() != null) {
                            instagramLoginPage.setVisibility(View.GONE);

                            getPresenter().onCodeGot(code);
                        }
                    } else {
                        // A redirect whose code is missing or empty clears cookies and shows the
                        // authorization page again.
                        reloadInstagramPage();
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            // Used from API 24 on, where WebView passes a WebResourceRequest; the String overload
            // above serves older releases.
            @TargetApi(Build.VERSION_CODES.N)
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();

                if (uri.toString().startsWith(instagramLoginPage.getContext().getString(R.string.instagram_redirect_uri))) {
                    String code = uri.getQueryParameter("code");

                    if (!TextUtils.isEmpty(code)) {
                        if (getPresenter() != null) {
                            instagramLoginPage.setVisibility(View.GONE);

                            getPresenter().onCodeGot(code);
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

        if (getPresenter() != null) {
            getPresenter().onCreate();
        }
    }

    @Override
    public void onBackPressed() {
        // isDrawer always returns true here, so back closes an open drawer first and otherwise
        // finishes the activity.
        if (isDrawer() && drawer != null) {
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The null check covers a result arriving before onCreate has created the manager.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);

        findCounter(menu);

        return true;
    }

    /**
     * Picks the Facebook title from whether the SDK holds a current token with a non-empty token
     * string. For example, a present token gives the logout title and the fb_login and
     * social_btn_fb_login events, while no token gives the login title and the two logout events.
     */
    private void renameFb() {
        if (AccessToken.getCurrentAccessToken() != null && !TextUtils.isEmpty(AccessToken.getCurrentAccessToken().getToken())) {
            fbTitle.setText(R.string.social_logout_fb);

            Bundle bundle = new Bundle();
            bundle.putString("content_type", "social_activity");
            trackFirebase("fb_login", bundle);
            trackFirebase("social_btn_fb_login", new Bundle());
        } else {
            fbTitle.setText(R.string.social_login_fb);

            Bundle bundle = new Bundle();
            bundle.putString("content_type", "social_activity");
            trackFirebase("fb_logout", bundle);
            trackFirebase("social_btn_fb_logout", new Bundle());
        }
    }

    /**
     * Cookies are wiped first so that a stored Instagram session is not reused by the reloaded
     * page. API 21 and later use removeAllCookies with no callback, and older releases use the
     * deprecated removeAllCookie.
     */
    private void reloadInstagramPage() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }

        // Builds the OAuth authorize URL with response_type=code, so the flow returns to the
        // redirect URI carrying a code parameter that the WebViewClient above picks up.
        instagramLoginPage.loadUrl(mobi.oblevex.app.utils.InstagramUtils.BASE_URL + "oauth/authorize/?client_id="
                + getContext().getString(R.string.instagram_client_id)
                + "&response_type=code&redirect_uri="
                + getContext().getString(R.string.instagram_redirect_uri));
    }

    @Override
    public void showError(Throwable throwable) {

    }

    /**
     * Posted to the UI thread, so the presenter may call it from any thread. When add is true the
     * page is hidden and logout is shown; when false the login page is shown and reloaded. The
     * logout text becomes INVISIBLE rather than GONE, so it keeps its layout space.
     */
    @Override
    public void showInstagramBlock(boolean add) {
        runOnUiThread(() -> {
            // Any NullPointerException inside the block is swallowed, and the remaining updates
            // and tracking calls are then silently skipped.
            try {
                instagramLoginPage.setVisibility(add ? View.GONE : View.VISIBLE);
                instagramLogout.setVisibility(add ? View.VISIBLE : View.INVISIBLE);
                instagramTitle.setText(add ? R.string.social_logout_instagram : R.string.social_login_instagram);

                Bundle bundle = new Bundle();
                bundle.putString("content_type", "social_activity");
                trackFirebase(add ? "instagram_login" : "instagram_logout", bundle);
                trackFirebase(add ? "social_btn_instagram_login" : "social_btn_instagram_logout", new Bundle());

                if (!add) {
                    reloadInstagramPage();
                }
            } catch (NullPointerException npe) {
            }
        });
    }
}
