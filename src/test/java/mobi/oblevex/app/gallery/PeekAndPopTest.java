package mobi.oblevex.app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import mobi.oblevex.app.R;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.stubs.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J07: a long press on a photo previews it; releasing the finger over its action selects as a tap does. */
@RunWith(RobolectricTestRunner.class)
public class PeekAndPopTest {

    @Test
    public void longPressPreviewsAndReleaseOverTheActionSelects() {
        BackendStub.start().reset();
        Activity media = GalleryFlow.openGallery(GalleryFlow.openSetup(null).get());
        media.findViewById(R.id.btn_got_it).performClick();

        View peek = press(media, "beach");
        View overlay = (View) peek.getParent();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(overlay.getBackground() instanceof BitmapDrawable);
        assertNotNull(((ImageView) peek.findViewById(R.id.image_pop)).getDrawable());
        assertEquals("Select", ((TextView) peek.findViewById(R.id.action_pop)).getText().toString());
        holdOnActionAndRelease(media, peek);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, GalleryFlow.tile(media, "beach").findViewById(R.id.wrapper_selected).getVisibility());
        assertEquals("1 tile selected", GalleryFlow.text(media, R.id.selected_count));

        holdOnActionAndRelease(media, press(media, "small"));
        assertEquals("Low quality photo", GalleryFlow.dialogTitle());
        assertEquals(View.GONE, GalleryFlow.tile(media, "small").findViewById(R.id.wrapper_selected).getVisibility());
    }

    /** Puts a finger on the photo until the long press shows the preview; returns the preview. */
    private static View press(Activity media, String name) {
        View cell = GalleryFlow.tile(media, name).findViewById(R.id.click);
        touch(media, MotionEvent.ACTION_DOWN, cell);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        ViewGroup content = media.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View overlay = content.getChildAt(i);
            if (overlay.getVisibility() == View.VISIBLE && overlay.findViewById(R.id.image_pop) != null) {
                return ((ViewGroup) overlay).getChildAt(0);
            }
        }
        throw new AssertionError("no preview");
    }

    private static void holdOnActionAndRelease(Activity media, View peek) {
        View action = peek.findViewById(R.id.action_pop);
        touch(media, MotionEvent.ACTION_MOVE, action);
        View icon = peek.findViewById(R.id.icon_wrapper);
        AppDriver.waitUntil("the hold", () -> icon.getVisibility() == View.VISIBLE);
        touch(media, MotionEvent.ACTION_UP, action);
        AppDriver.waitUntil("the release", () -> true);
    }

    /** A touch event at the middle of the view, through the screen's window as the finger gives it. */
    private static void touch(Activity media, int action, View at) {
        int[] xy = new int[2];
        at.getLocationOnScreen(xy);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, xy[0] + at.getWidth() / 2f, xy[1] + at.getHeight() / 2f, 0);
        media.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }
}
