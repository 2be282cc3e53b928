package mobi.oblevex.app.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import mobi.oblevex.app.ui.activities.SplashActivity;
import mobi.oblevex.app.ui.activities.UploadActivity;
import mobi.oblevex.stubs.BackendStub;
import mobi.oblevex.stubs.CognitoStub;
import mobi.oblevex.stubs.S3Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's run (see README): the backend stand-ins on loopback, then the launcher in
 * Robolectric, the storage permission granted as a user would, the start-up, and the screen it
 * lands on. System properties: "host.link" opens the app from a link, "host.postPurchase" relaunches
 * after a paid order (its upload runs, then the screen it ends on), "host.open" then opens a screen
 * that no other screen starts (e.g. GalleryActivity) as an explicit intent would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        BackendStub.start();
        S3Stub.start();
        AppDriver.provideIntroVideo();
        CognitoStub.install();
        DevicePhotos.addSome();
        System.out.println("[host] the device holds 4 photos in the albums Camera and Trip");
        System.out.println("[host] a friend's install has the referral code " + BackendStub.start().referralCode("friend-install"));
        if (Boolean.getBoolean("host.postPurchase")) {
            System.out.println("[host] left by a paid order: order " + PaidOrder.leave("[{uploadingName:'tile-1', imageData:'"
                    + PaidOrder.photo("IMG_0001.jpg", Color.RED) + "'}]") + " of one photo, not uploaded yet");
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String link = System.getProperty("host.link", "");
        if (!link.isEmpty()) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity splash = AppDriver.launch(SplashActivity.class, intent);
        System.out.println("[host] launched " + splash.getClass().getSimpleName());
        AppDriver.grantStorage(splash);
        System.out.println("[host] storage permission granted");
        Intent next = AppDriver.nextScreen();
        System.out.println("[host] the app opens " + next.getComponent().getShortClassName());
        Activity screen = AppDriver.follow(next);
        if (screen instanceof UploadActivity) {
            AppDriver.serveUntil("the upload", screen::isFinishing);
            for (String text : AppDriver.texts(screen)) System.out.println("[host]   " + text);
            System.out.println("[host] the S3 stand-in holds " + S3Stub.start().keys(PaidOrder.BUCKET));
            System.out.println("[host] the backend's tile reports " + BackendStub.start().tileReports());
            screen = AppDriver.follow(AppDriver.nextScreen());
        }
        AppDriver.waitUntil("the screen to settle", () -> true);
        System.out.println("[host] landed on " + screen.getClass().getSimpleName());
        for (String text : AppDriver.texts(screen)) System.out.println("[host]   " + text);
        String open = System.getProperty("host.open", "");
        if (!open.isEmpty()) {
            screen = AppDriver.launch(Class.forName("mobi.oblevex.app.ui.activities." + open).asSubclass(Activity.class), new Intent());
            AppDriver.waitUntil("the screen to settle", () -> true);
            System.out.println("[host] opened " + open);
            for (String text : AppDriver.texts(screen)) System.out.println("[host]   " + text);
        }
    }
}
