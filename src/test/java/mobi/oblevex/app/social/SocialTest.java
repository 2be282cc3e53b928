/*
 * Robolectric tests of SocialActivity's two account blocks. The Instagram block logs in through a
 * WebView on the screen; the Facebook block goes through the Facebook SDK's login activity and its
 * web dialog. AppDriver.browse serves those pages from SocialStub, which setUp resets. After each
 * login and log-out the tests check titles, visibility and the stored credentials or access token.
 */
package mobi.oblevex.app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;

import mobi.oblevex.app.R;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.app.ui.activities.SocialActivity;
import mobi.oblevex.app.utils.InstagramUtils;
import mobi.oblevex.stubs.SocialStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Social accounts (job J12): Facebook through its SDK's login, Instagram through its web login. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Before
    public void setUp() {
        SocialStub.start().reset();
        // an install-time permission; the device has no Facebook app and no custom-tab browser
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.INTERNET);
        // With activity checking on, starting an activity that no installed app handles fails, so
        // the SDK must use its web login.
        shadowOf(AppDriver.app()).checkActivities(true);
    }

    @After
    public void tearDown() {
        AppDriver.closeScreens();
    }

    /** As the drawer's "Social accounts" item opens it. */
    private static SocialActivity open() {
        return AppDriver.launch(SocialActivity.class, new Intent(AppDriver.app(), SocialActivity.class));
    }

    @Test
    public void instagramConnectsThroughItsWebLoginAndLogsOut() {
        SocialActivity social = open();
        WebView page = social.findViewById(R.id.instagram_login_page);
        assertEquals("Connect Instagram", AppDriver.text(social, R.id.instagram_title));

        // Loading the URL the WebView last requested lets SocialStub complete the login.
        AppDriver.browse(page, shadowOf(page).getLastLoadedUrl());
        AppDriver.waitUntil("the account block", () -> AppDriver.text(social, R.id.instagram_title).equals("Disconnect Instagram"));
        // Once connected, the login page is hidden and the credentials are kept.
        assertEquals(View.GONE, page.getVisibility());
        assertTrue(InstagramUtils.getInstance().hasCredentials(social));

        social.findViewById(R.id.instagram_logout).performClick();
        AppDriver.waitUntil("the login page", () -> page.getVisibility() == View.VISIBLE);
        assertEquals("Connect Instagram", AppDriver.text(social, R.id.instagram_title));
        // After log-out the logout button is INVISIBLE, which keeps its space, rather than GONE.
        assertEquals(View.INVISIBLE, social.findViewById(R.id.instagram_logout).getVisibility());
        assertFalse(InstagramUtils.getInstance().hasCredentials(social));
    }

    @Test
    public void facebookLogsInThroughItsSdkAndOut() {
        SocialActivity social = open();
        assertEquals("Connect Facebook", AppDriver.text(social, R.id.fb_title));

        social.findViewById(R.id.authButton).performClick();
        // The SDK starts its login activity for a result; AppDriver follows it so the login dialog
        // opens.
        Activity login = AppDriver.followForResult(social);
        // The login WebView sits somewhere inside the dialog's window, so the decor view is
        // searched.
        WebView dialog = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Uri page = Uri.parse(shadowOf(dialog).getLastLoadedUrl());
        // the SDK's login page is on facebook.com: the stand-in serves it
        AppDriver.browse(dialog, SocialStub.GRAPH_BASE + page.getEncodedPath().substring(1) + "?" + page.getEncodedQuery());
        // Hands the login activity's result back to the social screen, which then shows the
        // connected state.
        AppDriver.returnResult(login, social);
        assertEquals("Disconnect Facebook", AppDriver.text(social, R.id.fb_title));
        assertNotNull(AccessToken.getCurrentAccessToken());

        social.findViewById(R.id.authButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the log-out", () -> AccessToken.getCurrentAccessToken() == null);
        // A freshly opened screen also shows the logged-out state.
        assertEquals("Connect Facebook", AppDriver.text(open(), R.id.fb_title));
    }

    private static WebView webView(View view) {
        // Depth-first search: first the view itself, then each child of a ViewGroup in order. The
        // first WebView found wins, and null means there is none.
        if (view instanceof WebView) return (WebView) view;
        // The instanceof test in the loop condition makes the loop run zero times for a view that
        // is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
