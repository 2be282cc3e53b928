/*
 * Crops the second tile of a freshly stored order and checks where the result lands. Each test
 * stores two 300x200 JPEGs under a new order id, opens a crop screen on tile 1 and waits for the
 * photo to show. croppedTile then checks the result code, the cropped file's name and folder, that
 * the original path is unchanged, that tile 0 is untouched, and reads the output size. The
 * remaining tests cover Back, the older screen and a dragged corner, and the dialogs shown when
 * decoding fails.
 */
package mobi.oblevex.app.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.DbImage;
import mobi.oblevex.app.beans.ImageReplica;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.app.ui.activities.CropActivity;
import mobi.oblevex.app.ui.activities.NewCropActivity;
import mobi.oblevex.app.ui.views.NewCropView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

/**
 * J15: the second tile (a 300x200 photo) of a stored order is cropped on the crop screen, opened
 * with the extras Review's "Adjust" puts (Setup's "Crop" puts the same without list_position).
 */
@RunWith(RobolectricTestRunner.class)
public class CropJobTest {

    /**
     * A new UUID per run keeps each test's order apart from orders stored by earlier tests.
     */
    private String orderId;
    private File photo;
    /**
     * Kept so openOlder can wait on the same replica object it passed in the intent.
     */
    private ImageReplica replica;

    @Before
    public void storeOrder() throws Exception {
        photo = new File(AppDriver.app().getCacheDir(), "photo.jpg");
        File other = new File(AppDriver.app().getCacheDir(), "other.jpg");
        for (File file : new File[]{photo, other}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Both files are 300x200, so a square crop of the full height is 200x200.
                Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        orderId = UUID.randomUUID().toString();
        Realm.getDefaultInstance().executeTransaction(r -> {
            PreOrder order = r.createObject(PreOrder.class, orderId);
            // "other" is added first, so the photo under test is tile 1 and tile 0 must stay
            // uncropped.
            for (File file : new File[]{other, photo}) {
                DbImage image = r.createObject(DbImage.class);
                image.setData(new ImageReplica(null, file.getPath(), null, file.getPath(), false));
                order.getImages().add(image);
            }
        });
    }

    private <T extends Activity> T open(Class<T> screen) {
        // The replica is built from tile 1 as it is stored now, so it must be read after
        // storeOrder.
        replica = new ImageReplica(tile(1));
        return AppDriver.launch(screen, new Intent(AppDriver.app(), screen)
                .putExtra("file_uri", replica)
                .putExtra("image_position", 1)
                .putExtra("pre_order", orderId)
                .putExtra("list_position", new Bundle()));
    }

    private NewCropActivity openWithPhoto() {
        NewCropActivity crop = open(NewCropActivity.class);
        NewCropView view = crop.findViewById(R.id.crop_view);
        // The frame's first child is its ImageView; a drawable there means the photo has loaded.
        AppDriver.waitUntil("the photo in the frame", () -> ((ImageView) view.getChildAt(0)).getDrawable() != null);
        return crop;
    }

    private DbImage tile(int position) {
        // Queries Realm on each call, so values written by the crop screen are seen.
        return Realm.getDefaultInstance().where(PreOrder.class).equalTo("id", orderId).findFirst().getImages().get(position);
    }

    /** Closed with RESULT_OK and list_position; the tile now uses the cropped file; returns its size. */
    private BitmapFactory.Options croppedTile(Activity crop) {
        AppDriver.waitUntil("the crop screen to close", crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(shadowOf(crop).getResultIntent().hasExtra("list_position"));
        String cropped = tile(1).getCroppedImageData();
        // The name must be digits, "-null-cropped.jpg", in the app's external Pictures folder; the
        // path is the failure message.
        assertTrue(cropped, new File(cropped).getName().matches("\\d+-null-cropped\\.jpg")
                && new File(cropped).getParentFile().equals(AppDriver.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES)));
        assertEquals(photo.getPath(), tile(1).getImageData());
        assertNull(tile(0).getCroppedImageData());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only outWidth and outHeight without decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped, bounds);
        return bounds;
    }

    @Test
    public void doneWritesTheFramedSquareAndTheTileUsesIt() {
        NewCropActivity crop = openWithPhoto();
        crop.findViewById(R.id.menu_click).performClick();

        BitmapFactory.Options size = croppedTile(crop);
        // The framed square of a 300x200 photo is 200 on each side.
        assertEquals(200, size.outWidth);
        assertEquals(200, size.outHeight);
    }

    @Test
    public void backLeavesTheTileAsItWas() {
        NewCropActivity crop = openWithPhoto();
        crop.onBackPressed();

        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // Back gives RESULT_CANCELED and writes no cropped path.
        assertNull(tile(1).getCroppedImageData());
    }

    /** An unreadable photo fails the presenter's decode: memory dialog; one gone by Done fails the crop: general dialog. */
    @Test
    public void decodingFailuresShowTheErrorDialogs() throws Exception {
        // With invalid data no longer allowed, decoding an empty file fails instead of giving a
        // bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Truncates the photo to zero bytes.
        new FileOutputStream(photo).close();
        open(NewCropActivity.class);
        AppDriver.waitUntil("the memory dialog", () -> shows(R.string.error_memory));

        // Rewrites both photos and stores a new order, so the second half starts from a readable
        // photo.
        storeOrder();
        NewCropActivity crop = openWithPhoto();
        // Deleted after the frame shows, so only the crop on Done fails.
        photo.delete();
        crop.findViewById(R.id.menu_click).performClick();
        AppDriver.waitUntil("the general dialog", () -> shows(R.string.error_general));
        // After the failed crop the screen stays open.
        assertFalse(crop.isFinishing());
    }

    /** Review opens the older screen below API 16; started here directly, as Review starts it. */
    private CropActivity openOlder() {
        CropActivity crop = open(CropActivity.class);
        // The older screen sets the replica's initial position once the photo is placed.
        AppDriver.waitUntil("the photo placed under the crop window", () -> replica.getInitialPosition() != null);
        return crop;
    }

    @Test
    public void olderScreenCropsItsSquareWindow() {
        CropActivity crop = openOlder();
        crop.findViewById(R.id.btn_done).performClick();

        BitmapFactory.Options size = croppedTile(crop);
        // The output is square within one pixel and between 151 and 200 on a side, since the older
        // window may be a little smaller than the 200 frame.
        assertTrue(size.outWidth + "x" + size.outHeight, Math.abs(size.outWidth - size.outHeight) <= 1
                && size.outHeight > 150 && size.outHeight <= 200);
    }

    /**
     * A corner dragged inwards leaves a smaller window; the screen shows that window again when the
     * system opens it anew from the same intent, as after a turn of the device.
     */
    @Test
    public void olderScreenShowsADraggedWindowAgain() {
        CropActivity crop = openOlder();
        // The corner handle is found by its view tag.
        View corner = crop.findViewById(R.id.crop_view).findViewWithTag("bottom.right");
        float x = corner.getX();
        float y = corner.getY();
        int[] at = new int[2];
        corner.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // Down 12 px inside the corner, then move to 28 px outside: a 40 px drag on each axis, so
        // the corner must end 40 px up and left.
        touch(crop, MotionEvent.ACTION_DOWN, now, 0, at[0] + 12, at[1] + 12);
        touch(crop, MotionEvent.ACTION_MOVE, now, 100, at[0] - 28, at[1] - 28);
        touch(crop, MotionEvent.ACTION_UP, now, 200, at[0] - 28, at[1] - 28);
        assertEquals(x - 40, corner.getX(), 0.5f);
        assertEquals(y - 40, corner.getY(), 0.5f);

        // Relaunches from the same intent, with no other state from the first instance.
        CropActivity again = AppDriver.launch(CropActivity.class, crop.getIntent());
        View shown = again.findViewById(R.id.crop_view).findViewWithTag("bottom.right");
        // The corner becomes visible once placed, so its position is read only then.
        AppDriver.waitUntil("the corners placed", () -> shown.getVisibility() == View.VISIBLE);
        assertEquals(x - 40, shown.getX(), 0.5f);
        assertEquals(y - 40, shown.getY(), 0.5f);
    }

    /** A finger at a point of the screen, through the screen's window as the finger gives it. */
    private static void touch(Activity screen, int action, long down, long after, float x, float y) {
        // Down time is fixed and event time advances by the offset, so down, move and up form one
        // gesture.
        MotionEvent event = MotionEvent.obtain(down, down + after, action, x, y, 0);
        // Dispatching through the decor view lets the hierarchy route the event to the view under
        // the point.
        screen.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    private static boolean shows(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing or dismissed dialog counts as no message.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return text != null && text.getText().toString().equals(AppDriver.app().getString(message));
    }
}
