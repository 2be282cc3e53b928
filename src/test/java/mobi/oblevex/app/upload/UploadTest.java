/*
 * Robolectric tests of the post-purchase upload and thank-you screens. order() leaves a paid order
 * of two tiles through PaidOrder. The upload tests then open UploadActivity, either directly or
 * through AppDriver.start, and serve it until it finishes. They then check what reached the S3
 * stub bucket, the backend stub's tile reports, the post_purchase_flag preference and the Realm
 * PreOrder table. setUp resets both stubs and installs CognitoStub before every test, and tearDown
 * closes the screens after it.
 */
package mobi.oblevex.app.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;

import com.google.gson.JsonObject;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.app.host.PaidOrder;
import mobi.oblevex.app.ui.activities.HomeActivity;
import mobi.oblevex.app.ui.activities.MediaActivity;
import mobi.oblevex.app.ui.activities.SuccessActivity;
import mobi.oblevex.app.ui.activities.UploadActivity;
import mobi.oblevex.stubs.BackendStub;
import mobi.oblevex.stubs.CognitoStub;
import mobi.oblevex.stubs.S3Stub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J27 upload of the paid order's tiles, J04 its resumption on relaunch, J28 the thank-you screen. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private SharedPreferences prefs;
    /**
     * Written by order() and read afterwards to compare uploaded bytes; the retry test deletes
     * photo and then writes it back.
     */
    private File photo;
    private File cropped;

    @Before
    public void setUp() {
        // Both stubs are reset before every test, so bucket key lists and report counts only hold
        // what the current test produced.
        BackendStub.start().reset();
        S3Stub.start().reset();
        CognitoStub.install();
        // The tests write this preferences file to steer where a launch goes, and read it to check
        // the post-purchase flag.
        prefs = AppDriver.app().getSharedPreferences("pref_file", 0);
    }

    @After
    public void tearDown() {
        AppDriver.closeScreens();
    }

    @Test
    public void afterTheOrderEachTileGoesUpWithProgressThenThanks() throws Exception {
        // With false, neither tile is marked uploaded, so both must go up.
        int orderId = order(false);
        UploadActivity upload = AppDriver.launch(UploadActivity.class, new Intent());
        AppDriver.serveUntil("the upload", upload::isFinishing);

        assertEquals(SuccessActivity.class.getName(), AppDriver.nextScreen().getComponent().getClassName());
        // The last progress text counts both tiles.
        assertTrue(AppDriver.texts(upload).contains("Uploading 2 of 2"));
        // Keys are the order id, a slash, the tile name, a dash and the file name, in tile order.
        // For t2 the cropped file is sent, not b.jpg.
        assertEquals(Arrays.asList(orderId + "/t1-a.jpg", orderId + "/t2-b-crop.jpg"), S3Stub.start().keys(PaidOrder.BUCKET));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), S3Stub.start().getObject(PaidOrder.BUCKET, orderId + "/t1-a.jpg"));
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), S3Stub.start().getObject(PaidOrder.BUCKET, orderId + "/t2-b-crop.jpg"));
        List<JsonObject> reports = BackendStub.start().tileReports();
        assertEquals(2, reports.size());
        assertEquals("t1", reports.get(0).get("tile_uuid").getAsString());
        // Only the report for the last tile marks the whole upload complete.
        assertFalse(reports.get(0).get("tiles_upload_completed").getAsBoolean());
        assertTrue(reports.get(1).get("tiles_upload_completed").getAsBoolean());
        assertEquals(orderId, reports.get(1).get("order_id").getAsInt());
        // The default is true, so false here means the flag was stored as false after the upload.
        assertFalse(prefs.getBoolean("post_purchase_flag", true));
        assertEquals(0, Realm.getDefaultInstance().where(PreOrder.class).findAll().size());
    }

    @Test
    public void aRelaunchAfterThePurchaseResumesWithTheTilesLeft() throws Exception {
        // The first tile is already marked uploaded, so only t2 should be left.
        int orderId = order(true);
        // With a paid order left, a plain start is routed to UploadActivity rather than home.
        Activity upload = AppDriver.follow(AppDriver.start(null));
        assertTrue(upload instanceof UploadActivity);
        AppDriver.serveUntil("the upload", upload::isFinishing);

        assertEquals(SuccessActivity.class.getName(), AppDriver.nextScreen().getComponent().getClassName());
        // t1 is skipped entirely: neither its key nor a report appears.
        assertEquals(Arrays.asList(orderId + "/t2-b-crop.jpg"), S3Stub.start().keys(PaidOrder.BUCKET));
        assertEquals(1, BackendStub.start().tileReports().size());
    }

    @Test
    public void failedUploadsRestartFiveTimesThenAgainStartsAnew() throws Exception {
        order(false);
        byte[] kept = Files.readAllBytes(photo.toPath());
        // Deleting the photo makes t1 fail to upload on every try.
        assertTrue(photo.delete());
        UploadActivity upload = AppDriver.launch(UploadActivity.class, new Intent());
        View error = upload.findViewById(R.id.error_container);
        // The error screen appears after 6 serve rounds, which is the first try plus five
        // restarts.
        assertEquals(6, AppDriver.serveUntil("the error screen", () -> error.getVisibility() == View.VISIBLE));
        // No tile reaches the bucket, so a failing t1 also keeps t2 from going up.
        assertTrue(S3Stub.start().keys(PaidOrder.BUCKET).isEmpty());

        Files.write(photo.toPath(), kept);
        upload.findViewById(R.id.again_btn).performClick();
        // With the photo restored, the again button starts a new run that finishes in one round.
        assertEquals(1, AppDriver.serveUntil("the upload", upload::isFinishing));
        assertEquals(SuccessActivity.class.getName(), AppDriver.nextScreen().getComponent().getClassName());
        assertEquals(2, S3Stub.start().keys(PaidOrder.BUCKET).size());
    }

    @Test
    public void withNothingToUploadTheGalleryOpensAndTheNextLaunchGoesHome() {
        // The flag is set but no order is left, so the upload screen has nothing to send.
        prefs.edit().putBoolean("post_purchase_flag", true).apply();
        Activity upload = AppDriver.follow(AppDriver.start(null));
        assertTrue(upload instanceof UploadActivity);
        AppDriver.serveUntil("the upload", upload::isFinishing);
        assertEquals(MediaActivity.class.getName(), AppDriver.nextScreen().getComponent().getClassName());
        assertTrue(S3Stub.start().keys(PaidOrder.BUCKET).isEmpty());

        // This start goes home, so the empty upload run has cleared the flag.
        assertEquals(HomeActivity.class.getName(), AppDriver.start(null).getComponent().getClassName());
    }

    @Test
    public void theThankYouScreenThanksByNameRatesMailsAndGoesHome() {
        // The greeting reads this stored name.
        prefs.edit().putString("last_customer_name", "Ann").apply();
        SuccessActivity success = AppDriver.launch(SuccessActivity.class, new Intent());
        assertTrue(AppDriver.texts(success).contains("Thank you, Ann!"));

        success.findViewById(R.id.click_store).performClick();
        Intent rate = shadowOf(success).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + success.getPackageName(), rate.getDataString());
        success.findViewById(R.id.mail_btn).performClick();
        // The mail intent is not started directly: it travels inside the started intent's
        // EXTRA_INTENT.
        Intent mail = shadowOf(success).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@oblevex.mobi", mail.getDataString());
        success.onBackPressed();
        assertEquals(HomeActivity.class.getName(), AppDriver.nextScreen().getComponent().getClassName());
    }

    /** A paid order of a photo and a cropped one; the first tile already went up when firstUploaded. */
    private int order(boolean firstUploaded) throws IOException {
        photo = PaidOrder.photo("a.jpg", Color.RED);
        cropped = PaidOrder.photo("b-crop.jpg", Color.BLUE);
        // The JSON uses single quotes and bare keys. t2 has no uploaded field, and its green b.jpg
        // is never sent because croppedImageData is uploaded instead. If leave returned 7, the
        // keys would be 7/t1-a.jpg and 7/t2-b-crop.jpg.
        return PaidOrder.leave("[{uploadingName:'t1', imageData:'" + photo + "', uploaded:" + firstUploaded + "}, {uploadingName:'t2', imageData:'"
                + PaidOrder.photo("b.jpg", Color.GREEN) + "', croppedImageData:'" + cropped + "'}]");
    }
}
