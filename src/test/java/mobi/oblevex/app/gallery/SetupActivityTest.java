/*
 * Walks the Setup wall from empty to three tiles and back. Photos are picked in galleries opened
 * from Setup and closed with the home button. The test then pauses and resumes Setup through its
 * controller and waits for the counter to follow. Next is enabled only at three tiles and sends
 * the pre-order's id to review. A tile's sheet sends the same id to crop or removes the photo from
 * the stored order.
 */
package mobi.oblevex.app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import io.realm.Realm;
import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.app.ui.activities.NewCropActivity;
import mobi.oblevex.app.ui.activities.ReviewImagesActivity;
import mobi.oblevex.app.ui.activities.SetupActivity;
import mobi.oblevex.stubs.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J14 and J16 on Setup: the wall's tiles, adding from the gallery, the 3-tile gate, crop and remove. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    @Test
    public void wallAddsPhotosFromTheGalleryOpensReviewFromThreeTilesAndRemovesOne() {
        BackendStub.start().reset();
        ActivityController<SetupActivity> controller = GalleryFlow.openSetup(null);
        SetupActivity setup = controller.get();
        // With no tiles, the counter asks for three and Next is disabled.
        assertEquals("Add at least three photos", AppDriver.text(setup, R.id.photos_counter));
        assertFalse(setup.findViewById(R.id.btn_next).isEnabled());

        Activity media = GalleryFlow.openGallery(setup);
        GalleryFlow.tap(media, "beach");
        GalleryFlow.tap(media, "garden");
        // The home button closes the gallery, and its picks are kept.
        shadowOf(media).clickMenuItem(android.R.id.home);
        AppDriver.waitUntil("the gallery to close", media::isFinishing);
        // Setup is paused and resumed before the counter is expected to show the two picks.
        controller.pause().resume();
        AppDriver.waitUntil("two tiles", () -> "Add one more photo".equals(AppDriver.text(setup, R.id.photos_counter)));
        assertFalse(setup.findViewById(R.id.btn_next).isEnabled());

        Activity more = GalleryFlow.openGallery(setup);
        // A second gallery opens with the two earlier picks already selected.
        assertEquals("2 tiles selected", AppDriver.text(more, R.id.selected_count));
        ((TabLayout) more.findViewById(R.id.tabs)).getTabAt(2).select();
        AppDriver.waitUntil("the Trip album", () -> GalleryFlow.grid(more) != null && GalleryFlow.grid(more).getChildCount() == 1);
        GalleryFlow.tap(more, "tower");
        shadowOf(more).clickMenuItem(android.R.id.home);
        AppDriver.waitUntil("the gallery to close", more::isFinishing);
        controller.pause().resume();
        AppDriver.waitUntil("three tiles", () -> "3 photos on your wall".equals(AppDriver.text(setup, R.id.photos_counter)));
        // Three tiles enable Next, and the one stored pre-order holds them.
        assertTrue(setup.findViewById(R.id.btn_next).isEnabled());
        String id = Realm.getDefaultInstance().where(PreOrder.class).findFirst().getId();

        setup.findViewById(R.id.btn_next).performClick();
        Intent review = AppDriver.nextScreen();
        assertEquals(ReviewImagesActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(id, review.getStringExtra("pre_order"));

        // The sheet's crop row opens the crop screen for the same order.
        choose(setup, 0, "Adjust crop");
        Intent crop = AppDriver.nextScreen();
        assertEquals(NewCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(id, crop.getStringExtra("pre_order"));

        // Removing tile 0, beach, leaves garden first in the stored order and drops the counter to
        // two.
        choose(setup, 0, "Remove photo");
        AppDriver.waitUntil("the tile removed", () -> "Add one more photo".equals(AppDriver.text(setup, R.id.photos_counter)));
        assertFalse(setup.findViewById(R.id.btn_next).isEnabled());
        PreOrder order = Realm.getDefaultInstance().where(PreOrder.class).equalTo("id", id).findFirst();
        assertEquals(2, order.getImages().size());
        assertTrue(order.getImages().get(0).getImageData().contains("/garden"));
        // Removing the second tile leaves one, and the counter asks for two more.
        choose(setup, 1, "Remove photo");
        AppDriver.waitUntil("one tile", () -> "Add two more photos".equals(AppDriver.text(setup, R.id.photos_counter)));
    }

    /** Taps the tile at the position and the row of the sheet that opens. */
    private static void choose(SetupActivity setup, int position, String row) {
        RecyclerView tiles = setup.findViewById(R.id.tiles);
        // The tile's photo view is what opens the sheet.
        tiles.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.photo).performClick();
        AppDriver.waitUntil("the sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Every shown row whose text equals the label is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View item = rows.getChildAt(i);
            if (row.equals(((TextView) item.findViewById(R.id.text)).getText().toString())) item.performClick();
        }
        // Waits for the sheet to close after the row's action.
        AppDriver.waitUntil("the sheet to close", () -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
