/*
 * Checks the peek-and-pop preview of a gallery tile. A long press shows an overlay with a bitmap
 * background, the photo and a Select action. Releasing over the action hides the overlay and
 * selects the tile. For the low-resolution photo, it raises the quality question and leaves the
 * tile unselected.
 */
package mobi.oblevex.app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
        // The overlay is the preview's parent, and it is the view that shows and hides.
        View overlay = (View) peek.getParent();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(overlay.getBackground() instanceof BitmapDrawable);
        assertNotNull(((ImageView) peek.findViewById(R.id.image_pop)).getDrawable());
        assertEquals("Select", ((TextView) peek.findViewById(R.id.action_pop)).getText().toString());
        GalleryFlow.holdOnActionAndRelease(media, peek);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, GalleryFlow.tile(media, "beach").findViewById(R.id.wrapper_selected).getVisibility());
        assertEquals("1 tile selected", AppDriver.text(media, R.id.selected_count));

        // Popping the low-resolution photo goes through the same question as a tap, and the tile
        // stays unselected until it is answered.
        GalleryFlow.holdOnActionAndRelease(media, press(media, "small"));
        assertEquals("Low quality photo", GalleryFlow.dialogTitle());
        assertEquals(View.GONE, GalleryFlow.tile(media, "small").findViewById(R.id.wrapper_selected).getVisibility());
    }

    /**
     * Returns the preview view that GalleryFlow opens from the tile's click view.
     */
    private static View press(Activity media, String name) {
        return GalleryFlow.press(media, GalleryFlow.tile(media, name).findViewById(R.id.click));
    }
}
