package mobi.oblevex.app.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.PhotoMedia;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.app.host.DevicePhotos;
import mobi.oblevex.app.ui.adapters.LocalMediaAdapter;
import mobi.oblevex.app.ui.activities.SetupActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The way to the wall set-up and the gallery as a user goes: photos on the device, the launch
 * (whose scan indexes them), Home, its next button, and the set-up's add cell.
 */
final class GalleryFlow {

    private GalleryFlow() {
    }

    /** Launches the app (from the link, when not null) with photos on the device; returns Home. */
    static Activity openHome(String link) {
        AppDriver.provideIntroVideo();
        DevicePhotos.addSome();
        return AppDriver.follow(AppDriver.start(link));
    }

    /** Launches the app (from the link, when not null) and goes from Home to the wall set-up. */
    static ActivityController<SetupActivity> openSetup(String link) {
        openHome(link).findViewById(R.id.btn_next).performClick();
        return Robolectric.buildActivity(SetupActivity.class, AppDriver.nextScreen()).setup();
    }

    /** Taps the set-up's first add cell and opens the gallery it starts. */
    static Activity openGallery(Activity setup) {
        RecyclerView tiles = setup.findViewById(R.id.tiles);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View add = tiles.getChildAt(i).findViewById(R.id.add_click);
            if (add != null) {
                add.performClick();
                break;
            }
        }
        Activity media = AppDriver.follow(AppDriver.nextScreen());
        AppDriver.waitUntil("the photos", () -> grid(media) != null && grid(media).getChildCount() > 0);
        return media;
    }

    /** The grid of the album tab that is shown. */
    static RecyclerView grid(Activity media) {
        ViewPager pager = media.findViewById(R.id.viewpager_gallery);
        Fragment page = ((AppCompatActivity) media).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager_gallery + ":" + pager.getCurrentItem());
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.album_list);
    }

    /** The grid cell of the photo saved under that name (the store may add to a name to keep it unique). */
    static View tile(Activity media, String name) {
        RecyclerView grid = grid(media);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            PhotoMedia photo = ((LocalMediaAdapter) grid.getAdapter()).getCurrentList().get(grid.getChildAdapterPosition(cell));
            if (photo.getName().startsWith(name)) return cell;
        }
        throw new AssertionError(name + " is not in the grid");
    }

    static void tap(Activity media, String name) {
        tile(media, name).findViewById(R.id.click).performClick();
        AppDriver.waitUntil("the tap", () -> true);
    }

    /** The title of the dialog that shows last. */
    static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    /** Taps Next where the gallery answers with a toast; returns its text. */
    static String next(Activity media) {
        ShadowToast.reset();
        media.findViewById(R.id.btn_next).performClick();
        AppDriver.waitUntil("the toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }


    /** Puts a finger on the photo's cell until the long press shows the preview; returns the preview. */
    static View press(Activity screen, View cell) {
        touch(screen, MotionEvent.ACTION_DOWN, cell);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View overlay = content.getChildAt(i);
            if (overlay.getVisibility() == View.VISIBLE && overlay.findViewById(R.id.image_pop) != null) {
                return ((ViewGroup) overlay).getChildAt(0);
            }
        }
        throw new AssertionError("no preview");
    }

    /** Moves the finger onto the preview's action, holds it there until the hold shows, and lifts it. */
    static void holdOnActionAndRelease(Activity screen, View peek) {
        View action = peek.findViewById(R.id.action_pop);
        touch(screen, MotionEvent.ACTION_MOVE, action);
        View icon = peek.findViewById(R.id.icon_wrapper);
        AppDriver.waitUntil("the hold", () -> icon.getVisibility() == View.VISIBLE);
        touch(screen, MotionEvent.ACTION_UP, action);
        AppDriver.waitUntil("the release", () -> true);
    }

    /** A touch event at the middle of the view, through the screen's window as the finger gives it. */
    private static void touch(Activity screen, int action, View at) {
        int[] xy = new int[2];
        at.getLocationOnScreen(xy);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, xy[0] + at.getWidth() / 2f, xy[1] + at.getHeight() / 2f, 0);
        screen.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }
}
