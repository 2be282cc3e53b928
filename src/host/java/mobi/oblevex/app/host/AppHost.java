package mobi.oblevex.app.host;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import mobi.oblevex.app.ui.activities.SplashActivity;
import mobi.oblevex.stubs.BackendStub;
import mobi.oblevex.stubs.S3Stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's run (see README): the backend stand-ins on loopback, then the launcher in
 * Robolectric, the storage permission granted as a user would, the start-up, and the screen it
 * lands on. System properties: "host.link" opens the app from a link, "host.postPurchase" relaunches
 * after a paid order.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() {
        BackendStub.start();
        S3Stub.start();
        AppDriver.provideIntroVideo();
        if (Boolean.getBoolean("host.postPurchase")) {
            AppDriver.app().getSharedPreferences("pref_file", 0).edit().putBoolean("post_purchase_flag", true).apply();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String link = System.getProperty("host.link", "");
        if (!link.isEmpty()) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Activity splash = AppDriver.launch(SplashActivity.class, intent);
        System.out.println("[host] launched " + splash.getClass().getSimpleName());
        if (!Boolean.getBoolean("host.postPurchase")) {
            AppDriver.grantStorage(splash);
            System.out.println("[host] storage permission granted");
        }
        Intent next = AppDriver.nextScreen();
        System.out.println("[host] the app opens " + next.getComponent().getShortClassName());
        Activity screen = AppDriver.follow(next);
        AppDriver.waitUntil("the screen to settle", () -> true);
        System.out.println("[host] landed on " + screen.getClass().getSimpleName());
        for (String text : AppDriver.texts(screen)) System.out.println("[host]   " + text);
    }
}
