/*
 * Checks two selection rules of the gallery reached from Setup. Under package pricing, the count
 * line asks for the first pack, and Next is refused with a toast naming how many more photos are
 * needed. Once three are picked, Next opens review. A low-resolution photo is selected only when
 * the question is answered yes: no leaves it unselected, and tapping it again once selected
 * deselects it without asking.
 */
package mobi.oblevex.app.gallery;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import mobi.oblevex.app.R;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.app.ui.activities.ReviewImagesActivity;
import mobi.oblevex.stubs.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The gallery's rules: the minimum quantity of package pricing and the low-resolution question. */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    @Test
    public void packagePricingNeedsTheFirstPackBeforeReview() {
        BackendStub.start().reset();
        // Switches the stub to package pricing before Setup opens, so the gallery starts with the
        // pack texts.
        BackendStub.start().setPricingModel(1, "PKG");
        Activity media = GalleryFlow.openGallery(GalleryFlow.openSetup(null).get());
        assertEquals("Pick 3 photos to start", AppDriver.text(media, R.id.selected_count));
        assertEquals("3 tiles for $20", AppDriver.text(media, R.id.selected_count_2));

        // The refusal counts down with the picks: three, then two, then one more needed.
        assertEquals("Pick at least three photos.", GalleryFlow.next(media));
        GalleryFlow.tap(media, "beach");
        assertEquals("Pick 2 more", AppDriver.text(media, R.id.selected_count));
        assertEquals("Pick at least two more photos.", GalleryFlow.next(media));
        GalleryFlow.tap(media, "garden");
        assertEquals("Pick at least one more photo.", GalleryFlow.next(media));
        // The third photo is the low-resolution one, so the pack is completed only after the
        // positive answer.
        GalleryFlow.tap(media, "small");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the selection", () -> true);
        assertEquals("3 tiles selected", AppDriver.text(media, R.id.selected_count));
        // Past the first pack, the second line prices each extra tile.
        assertEquals("Each extra tile $7", AppDriver.text(media, R.id.selected_count_2));
        media.findViewById(R.id.btn_next).performClick();
        assertEquals(ReviewImagesActivity.class.getName(), AppDriver.nextScreen().getComponent().getClassName());
    }

    @Test
    public void lowResolutionPhotoAsksBeforeItIsSelected() {
        BackendStub.start().reset();
        Activity media = GalleryFlow.openGallery(GalleryFlow.openSetup(null).get());
        GalleryFlow.tap(media, "small");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Low quality photo", GalleryFlow.dialogTitle());
        // Answering no leaves the tile unmarked and the count unchanged.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.waitUntil("the answer", () -> true);
        assertEquals(View.GONE, GalleryFlow.tile(media, "small").findViewById(R.id.wrapper_selected).getVisibility());
        assertEquals("No tiles selected", AppDriver.text(media, R.id.selected_count));

        GalleryFlow.tap(media, "small");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the answer", () -> true);
        assertEquals(View.VISIBLE, GalleryFlow.tile(media, "small").findViewById(R.id.wrapper_selected).getVisibility());
        assertEquals("1 tile selected", AppDriver.text(media, R.id.selected_count));
        // Deselecting needs no question, and the count drops right after the tap.
        GalleryFlow.tap(media, "small");
        assertEquals("No tiles selected", AppDriver.text(media, R.id.selected_count));
    }
}
