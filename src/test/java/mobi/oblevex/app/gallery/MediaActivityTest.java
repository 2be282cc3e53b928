/*
 * Runs the device gallery reached from Setup through one picking session. It checks the tabs, the
 * coupon and the count texts, refuses Next with nothing picked, and toggles a photo off with a
 * second tap. It then follows Next to the review screen and reads the saved pre-order by the id
 * the review intent carries. The closing check makes sure the left-behind gallery's coupon
 * countdown stops once the screens are closed.
 */
package mobi.oblevex.app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import io.realm.Realm;

import java.time.Duration;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.app.ui.activities.ReviewImagesActivity;
import mobi.oblevex.stubs.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J06: picking the device's photos in the gallery and going on to the review with them. */
@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    @Test
    public void picksScannedPhotosAndSavesThemAsThePreOrderForReview() {
        BackendStub.start().reset();
        // openSetup returns a controller, and its activity is what openGallery starts the gallery
        // from.
        Activity media = GalleryFlow.openGallery(GalleryFlow.openSetup("oblevex://open?coupon_code=WELCOME5").get());

        TabLayout tabs = media.findViewById(R.id.tabs);
        // This gallery has three tabs, the device folders only, and opens on CAMERA at index 1.
        assertEquals(3, tabs.getTabCount());
        assertEquals("ALL PHOTOS", tabs.getTabAt(0).getText().toString());
        assertEquals("CAMERA", tabs.getTabAt(1).getText().toString());
        assertEquals("TRIP", tabs.getTabAt(2).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());
        // The camera grid shows its three photos, and the small one is flagged as low resolution.
        assertEquals(3, GalleryFlow.grid(media).getChildCount());
        assertEquals(View.VISIBLE, GalleryFlow.tile(media, "small").findViewById(R.id.wrapper_low_resolution).getVisibility());
        assertEquals("Get $5 off your order", AppDriver.text(media, R.id.coupon_type));
        assertTrue(AppDriver.text(media, R.id.coupon_date), AppDriver.text(media, R.id.coupon_date).matches("\\d+ : \\d\\d : \\d\\d"));
        assertEquals("No tiles selected", AppDriver.text(media, R.id.selected_count));

        // With no selection, Next is refused, and next() returns the toast text.
        assertEquals("Pick at least one more photo.", GalleryFlow.next(media));

        GalleryFlow.tap(media, "beach");
        assertEquals("1 tile selected", AppDriver.text(media, R.id.selected_count));
        GalleryFlow.tap(media, "garden");
        // A second tap on the same photo deselects it, leaving only beach and the count at one.
        GalleryFlow.tap(media, "garden");
        assertEquals(View.GONE, GalleryFlow.tile(media, "garden").findViewById(R.id.wrapper_selected).getVisibility());
        assertEquals(View.VISIBLE, GalleryFlow.tile(media, "beach").findViewById(R.id.wrapper_selected).getVisibility());
        assertEquals("1 tile selected", AppDriver.text(media, R.id.selected_count));
        // Below the count, the second and third lines show the price per tile and the shipping
        // note.
        assertEquals("$8 per tile", AppDriver.text(media, R.id.selected_count_2));
        assertEquals("Free shipping over $50", AppDriver.text(media, R.id.selected_count_3));

        media.findViewById(R.id.btn_next).performClick();
        Intent review = AppDriver.nextScreen();
        assertEquals(ReviewImagesActivity.class.getName(), review.getComponent().getClassName());
        // The order is read by the id in the review intent rather than taken as the first one
        // stored.
        PreOrder order = Realm.getDefaultInstance().where(PreOrder.class)
                .equalTo("id", review.getStringExtra("pre_order")).findFirst();
        assertEquals(1, order.getImages().size());
        assertTrue(order.getImages().get(0).getImageData().contains("/DCIM/Camera/beach"));
        // The stored image keeps its pixel width, 1200 for this photo.
        assertEquals(1200, order.getImages().get(0).getImageWidth());

        // the gallery left behind is destroyed with its coupon's countdown
        String left = AppDriver.text(media, R.id.coupon_date);
        AppDriver.closeScreens();
        // Two seconds would tick a running countdown, so the text must stay as it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(left, AppDriver.text(media, R.id.coupon_date));
    }
}
