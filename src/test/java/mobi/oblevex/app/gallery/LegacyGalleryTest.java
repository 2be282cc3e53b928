/*
 * Drives the gallery screen under Robolectric through its device-folder tabs and its cloud library
 * tab. Before each test the backend and photo-library stubs are reset and the cached device albums
 * are cleared. Every test enters through open(), which passes Home first and waits until the
 * camera tab shows its three photos. The helpers reach a tab's page by the fragment tag the
 * pager's adapter gives it, then its grid, then a tile whose image data contains a given text.
 * Cloud sign-in is played out by connect(), asked() and reply(): click the button, take the next
 * implicit intent the screen started for a result, and hand a result back to it.
 */
package mobi.oblevex.app.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.DbImage;
import mobi.oblevex.app.beans.ImageActions;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.app.ui.activities.GalleryActivity;
import mobi.oblevex.app.ui.activities.ReviewImagesActivity;
import mobi.oblevex.app.ui.adapters.BasePhotoAdapter;
import mobi.oblevex.app.utils.ImagesProvider;
import mobi.oblevex.stubs.BackendStub;
import mobi.oblevex.stubs.CognitoStub;
import mobi.oblevex.stubs.PhotosStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J08 the legacy gallery of device folders, J09 its cloud photo library tab. */
@RunWith(RobolectricTestRunner.class)
public class LegacyGalleryTest {

    /**
     * Token type under which the tests store the account's token. A token granted by the library
     * stub lets the app read photos, while the revoked string in the error test ends in the
     * expected 401 toast.
     */
    private static final String SCOPE = "oauth2:profile email https://www.googleapis.com/auth/photoslibrary.readonly";
    /**
     * The device account the tests add and name in the chooser reply; it holds a token only where
     * a test sets one.
     */
    private static final Account ANN = new Account("ann@example.com", "com.google");
    /**
     * Index of the cloud library tab, the fourth after ALL PHOTOS, CAMERA and TRIP. It is used to
     * select the tab, to find its page and as the album_source extra that opens the gallery on it.
     */
    private static final int CLOUD = 3;

    /**
     * Fresh for each test from setUp. addPhoto returns the id the app lists, grant() returns a
     * token the stub accepts, and photo(id) returns the bytes a download must match.
     */
    private PhotosStub library;
    /**
     * The app's account manager; only accounts added here can be named successfully in a chooser
     * reply.
     */
    private AccountManager accounts;

    @Before
    public void setUp() {
        // Each stub is started and then reset, so no photo, token or pricing from an earlier test
        // carries over.
        BackendStub.start().reset();
        library = PhotosStub.start().reset();
        CognitoStub.install();
        ImagesProvider.getInstance().setDeviceAlbums(null); // a new process has read no albums
        accounts = AccountManager.get(AppDriver.app());
    }

    @After
    public void tearDown() {
        // Closes every screen the test opened, so the next test's launches start without them.
        AppDriver.closeScreens();
    }

    @Test
    public void picksDevicePhotosByFolderSavesThePreOrderAndBackGoesToReviewWithIt() {
        GalleryActivity gallery = open(new Intent());
        TabLayout tabs = gallery.findViewById(R.id.tabs);
        // The four tab labels joined by spaces: the two device folders follow ALL PHOTOS, and the
        // cloud tab comes last.
        assertEquals("ALL PHOTOS CAMERA TRIP Google Photos", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());
        // The gallery opens on the camera folder at index 1, not on ALL PHOTOS.
        assertEquals(1, tabs.getSelectedTabPosition());
        // ALL PHOTOS holds both folders: the camera's three photos and the Trip folder's one give
        // 4.
        assertEquals(4, grid(gallery, 0).getAdapter().getItemCount());
        assertEquals(1, grid(gallery, 2).getAdapter().getItemCount());
        // The Trip page already has its tile laid out although its tab is not selected, so tile()
        // can find it.
        assertTrue(tile(gallery, 2, "/DCIM/Trip/tower") != null);
        assertEquals("Get $5 off your order", AppDriver.text(gallery, R.id.coupon_text));
        // The countdown shows hours, minutes and seconds, e.g. 23 : 59 : 58.
        assertTrue(AppDriver.text(gallery, R.id.coupon_date).matches("\\d+ : \\d\\d : \\d\\d"));
        // Closing the coupon and tapping the got-it hint leave both the coupon notice and the
        // camera button hidden.
        gallery.findViewById(R.id.coupon_close).performClick();
        gallery.findViewById(R.id.got_it).performClick();
        assertEquals(View.GONE, gallery.findViewById(R.id.coupon_notice).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.camera_click).getVisibility());

        // Cleared so that toast() below matches only a toast shown after this point.
        ShadowToast.reset();
        gallery.findViewById(R.id.btn_next).performClick();
        // With nothing selected, Next is refused and the gallery stays open.
        toast("Pick at least one more photo.");
        tap(gallery, 1, "beach");
        assertEquals("1 tile selected", AppDriver.text(gallery, R.id.text_count));
        // A long press on the tile, released over the preview's action, selects the photo and
        // counts the same as a tap.
        GalleryFlow.holdOnActionAndRelease(gallery, GalleryFlow.press(gallery, tile(gallery, 1, "garden").findViewById(R.id.click)));
        assertEquals("2 tiles selected", AppDriver.text(gallery, R.id.text_count));
        // The low-resolution photo is not selected by the tap; the quality question comes first.
        tap(gallery, 1, "small");
        AlertDialog lowRes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Low quality photo", GalleryFlow.dialogTitle());
        lowRes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polled because the third selection lands only once the positive answer has been handled.
        AppDriver.waitUntil("the count", () -> "3 tiles selected".equals(AppDriver.text(gallery, R.id.text_count)));

        gallery.findViewById(R.id.btn_next).performClick();
        // With three photos, Next stores the pre-order and finishes the gallery, so the finish
        // marks the save as done.
        AppDriver.waitUntil("the saved pre-order", gallery::isFinishing);
        // The first stored pre-order is the one just saved, since this test has saved no other.
        PreOrder order = Realm.getDefaultInstance().where(PreOrder.class).findFirst();
        assertEquals(3, order.getImages().size());
        // Each path doubles as the failure message, so a wrong folder shows which file was stored.
        for (DbImage image : order.getImages()) assertTrue(image.getImageData(), image.getImageData().contains("/DCIM/Camera/"));

        // Opening the gallery with the pre-order's id marks its photos selected again. The wait
        // needs the page, its three tiles and all three marks.
        GalleryActivity again = AppDriver.launch(GalleryActivity.class, new Intent().putExtra("pre_order", order.getId()));
        AppDriver.waitUntil("the order's photos", () -> grid(again, 1) != null && grid(again, 1).getChildCount() == 3
                && selected(again, 1, "beach") && selected(again, 1, "garden") && selected(again, 1, "small"));
        // A photo outside the order stays unselected.
        assertFalse(selected(again, 2, "tower"));
        ShadowToast.reset();
        // Tapping each selected photo deselects it, leaving zero.
        for (String photo : new String[]{"beach", "garden", "small"}) tap(again, 1, photo);
        assertEquals("No tiles selected", AppDriver.text(again, R.id.text_count));
        again.findViewById(R.id.btn_next).performClick();
        toast("Pick at least one more photo.");
        // Refused with zero, the gallery stays open and the stored order still holds its three
        // images, so deselecting alone does not change the saved order.
        assertFalse(again.isFinishing());
        assertEquals(3, Realm.getDefaultInstance().where(PreOrder.class).findFirst().getImages().size());
        // Back from a gallery opened on an order goes to review with that order's id and
        // album_source 1, the camera tab's index.
        again.onBackPressed();
        Intent review = AppDriver.nextScreen();
        assertEquals(ReviewImagesActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(order.getId(), review.getStringExtra("pre_order"));
        assertEquals(1, review.getIntExtra("album_source", -1));
    }

    @Test
    public void signsInToTheCloudLibraryPagesItAndDownloadsItsPhotosIntoAMixedPreOrder() throws Exception {
        // The library gets 33 photos in all: IMG_1 first, 31 more in the loop, and IMG_33 last
        // with its own size and color.
        String oldest = library.addPhoto("IMG_1.jpg", 1000, 800, 0x204080);
        for (int i = 2; i <= 32; i++) library.addPhoto("IMG_" + i + ".jpg", 1000, 800, 0x204080 + i);
        String newest = library.addPhoto("IMG_33.jpg", 1200, 900, 0xC04020);
        // The account exists and already holds a token the stub accepts, so the listing can follow
        // straight after the chooser reply.
        accounts.addAccountExplicitly(ANN, null, null);
        accounts.setAuthToken(ANN, SCOPE, library.grant());
        GalleryActivity gallery = open(new Intent());
        ((TabLayout) gallery.findViewById(R.id.tabs)).getTabAt(CLOUD).select();

        // connect() returns the first implicit intent the screen started, which must be the
        // account chooser.
        Intent picker = connect(gallery, Activity.RESULT_OK, ANN.name);
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.getAction());
        // A count of 33 means every photo the stub holds has been listed, across both pages.
        AppDriver.waitUntil("both pages", () -> grid(gallery, CLOUD).getAdapter().getItemCount() == 33);
        List<ImageActions> shown = ((BasePhotoAdapter) grid(gallery, CLOUD).getAdapter()).getCurrentList();
        // Newest first: IMG_33 tops the list, and IMG_1, added first, ends it at index 32.
        assertEquals(newest, shown.get(0).getId());
        assertEquals(oldest, shown.get(32).getId());

        // A cloud tile is found by its id, which its image data contains, and the camera photo
        // joins it in one selection.
        tap(gallery, CLOUD, newest);
        tap(gallery, 1, "beach");
        assertEquals("2 tiles selected", AppDriver.text(gallery, R.id.text_count));
        gallery.findViewById(R.id.btn_next).performClick();
        // Next downloads the cloud photo before saving, so the wait covers both. The last dialog
        // is the progress dialog, and it is already dismissed.
        AppDriver.waitUntil("the download and the saved pre-order", gallery::isFinishing);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        PreOrder order = Realm.getDefaultInstance().where(PreOrder.class).findFirst();
        assertEquals(2, order.getImages().size());
        // The images may come in either order, so the network one is picked by its flag.
        DbImage cloud = order.getImages().get(0).isNetwork() ? order.getImages().get(0) : order.getImages().get(1);
        // The download is stored as a local file whose name ends with the library id, and its
        // bytes equal the stub's photo exactly.
        assertTrue(cloud.getImageData().endsWith("-" + newest + ".jpg"));
        assertArrayEquals(library.photo(newest), Files.readAllBytes(new File(cloud.getImageData()).toPath()));

        // the finished gallery is destroyed with its coupon's countdown
        String left = AppDriver.text(gallery, R.id.coupon_date);
        AppDriver.closeScreens();
        // Two seconds would tick a live countdown at least once, so unchanged text shows it
        // stopped with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(left, AppDriver.text(gallery, R.id.coupon_date));
    }

    @Test
    public void cloudTabAnswersCancelAuthErrorConsentHttpErrorAndAnEmptyLibraryAsCoded() {
        GalleryActivity gallery = open(new Intent());
        ((TabLayout) gallery.findViewById(R.id.tabs)).getTabAt(CLOUD).select();
        // The wrapper around the connect button, checked after each failed attempt.
        View button = page(gallery, CLOUD).findViewById(R.id.googleButtonWrapper);

        // Cancelling the chooser returns no data and leaves the button shown.
        connect(gallery, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, button.getVisibility());

        ShadowToast.reset();
        // An account name the device does not hold fails in the auth library, and the app toasts
        // that exception's text.
        connect(gallery, Activity.RESULT_OK, "bob@example.com");
        toast("com.google.android.gms.auth.GoogleAuthException: BadUsername");
        assertEquals(View.VISIBLE, button.getVisibility());

        // The account now exists but holds no token, so the app opens a consent screen, and
        // cancelling it brings the button back.
        accounts.addAccountExplicitly(ANN, null, null);
        connect(gallery, Activity.RESULT_OK, ANN.name);
        reply(gallery, asked(gallery), Activity.RESULT_CANCELED, null); // the consent screen
        AppDriver.waitUntil("the button", () -> button.getVisibility() == View.VISIBLE);

        // The consent is asked again. Before it is accepted, the stored token is swapped for a
        // revoked one, so the library call that follows is refused and the app toasts the HTTP
        // code.
        connect(gallery, Activity.RESULT_OK, ANN.name);
        Intent consent = asked(gallery);
        accounts.setAuthToken(ANN, SCOPE, "ya29.revoked");
        ShadowToast.reset();
        reply(gallery, consent, Activity.RESULT_OK, null);
        toast("error code: 401");

        // With a valid token and no photos added, a gallery launched on the cloud tab ends on its
        // empty text rather than a grid.
        accounts.setAuthToken(ANN, SCOPE, library.grant());
        GalleryActivity again = AppDriver.launch(GalleryActivity.class, new Intent().putExtra("album_source", CLOUD));
        AppDriver.waitUntil("the empty library", () -> page(again, CLOUD) != null
                && page(again, CLOUD).findViewById(R.id.textEmpty).getVisibility() == View.VISIBLE);
    }

    /** The app opened again from a link while the gallery is open makes the cloud tab's view anew; it still asks once. */
    @Test
    public void cloudTabAsksForConsentOnceAfterTheAppIsOpenedAgain() {
        GalleryActivity gallery = open(new Intent());
        AppDriver.start("oblevex://open?coupon_code=WELCOME5");
        ((TabLayout) gallery.findViewById(R.id.tabs)).getTabAt(CLOUD).select();
        accounts.addAccountExplicitly(ANN, null, null);
        connect(gallery, Activity.RESULT_OK, ANN.name);
        Intent consent = asked(gallery);
        // asked() has already consumed the intents up to the consent screen; none of the ones left
        // may be a second consent.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(gallery).getNextStartedActivityForResult()) != null; ) {
            assertFalse(consent.getAction().equals(next.intent.getAction()));
        }
    }

    /** Photos on the device, the launch that indexes them, Home, then the gallery. */
    private static GalleryActivity open(Intent intent) {
        GalleryFlow.openHome("oblevex://open?coupon_code=WELCOME5");
        GalleryActivity gallery = AppDriver.launch(GalleryActivity.class, intent);
        // The page and its grid may not exist yet, so both are checked before counting the three
        // camera tiles.
        AppDriver.waitUntil("the device photos", () -> grid(gallery, 1) != null && grid(gallery, 1).getChildCount() == 3);
        return gallery;
    }

    /** Waits for the app's toast with that text (the device grid toasts each thumbnail it loads meanwhile). */
    private static void toast(String text) {
        AppDriver.waitUntil("the toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** Taps "Connect Google Photos" and answers the account chooser; returns what the app asked. */
    private static Intent connect(GalleryActivity gallery, int result, String account) {
        // The button sits on the cloud page, so the tab must already be selected and its page
        // built.
        page(gallery, CLOUD).findViewById(R.id.googleButton).performClick();
        Intent picker = asked(gallery);
        // A null account plays a cancelled chooser that returns no data; otherwise the data names
        // the account the way the chooser would.
        reply(gallery, picker, result, account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        return picker;
    }

    /** The device's screen that the app opens next for a result (the chooser, the consent screen). */
    private static Intent asked(Activity screen) {
        // A one-slot array lets the lambda hand back the intent it found.
        Intent[] asked = new Intent[1];
        AppDriver.waitUntil("the screen asked for", () -> {
            // Each poll takes one started intent off the shadow's queue. Intents with a component
            // are dropped, and only an implicit one, such as the chooser or the consent screen, is
            // kept.
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() == null) asked[0] = next.intent;
            return asked[0] != null;
        });
        return asked[0];
    }

    private static void reply(Activity screen, Intent asked, int result, Intent data) {
        // Delivers the result to the screen as if the asked screen had finished with it.
        shadowOf(screen).receiveResult(asked, result, data);
        AppDriver.waitUntil("the answer", () -> true);
    }

    private static View page(GalleryActivity gallery, int tab) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<item id>, and the
        // default item id is the position. A page not yet created, or one without a view, gives
        // null.
        Fragment page = gallery.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
        return page == null ? null : page.getView();
    }

    private static RecyclerView grid(GalleryActivity gallery, int tab) {
        View page = page(gallery, tab);
        return page == null ? null : page.findViewById(R.id.albums);
    }

    /** The shown photo whose file or address holds the text, or null. */
    private static View tile(GalleryActivity gallery, int tab, String part) {
        // Only laid-out children are searched, each mapped through its adapter position to its
        // item. A device item matches by its file path, and a cloud item by the id its address
        // holds.
        RecyclerView grid = grid(gallery, tab);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            ImageActions image = ((BasePhotoAdapter) grid.getAdapter()).getCurrentList().get(grid.getChildAdapterPosition(cell));
            if (image.getImageData().contains(part)) return cell;
        }
        return null;
    }

    private static void tap(GalleryActivity gallery, int tab, String part) {
        tile(gallery, tab, part).findViewById(R.id.click).performClick();
        AppDriver.waitUntil("the tap", () -> true);
    }

    private static boolean selected(GalleryActivity gallery, int tab, String part) {
        View tile = tile(gallery, tab, part);
        // Also false when the tile is not laid out, which lets waits poll it before the grid
        // fills.
        return tile != null && tile.findViewById(R.id.wrapper_selected).getVisibility() == View.VISIBLE;
    }
}
