/*
 * Robolectric tests that seed Realm with price rows, launch HomeActivity through AppDriver and
 * check the price lines, the picture pager, the intro video's play and pause, and where Help and
 * Next lead. Each test stores its rows before the launch, because the screen reads prices when it
 * opens. setUp supplies the intro video first so the player has something to start.
 */
package mobi.oblevex.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import io.realm.Realm;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.ProductPrice;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.app.ui.activities.HelpActivity;
import mobi.oblevex.app.ui.activities.HomeActivity;
import mobi.oblevex.app.ui.activities.SetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen (job J05): the region's price, the intro video, the pictures, help and next. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Runs before every test and ahead of any launch, so HomeActivity finds a video to play on
        // its first run.
        AppDriver.provideIntroVideo();
    }

    /** Stores price rows as the launch stores the start-up reply's. */
    private static void storePrices(String pricingModel, String products, int shippingFrom0) {
        // The shipping row's price is the caller's value and its band runs from 0 to 49.99; a
        // shipping price of 5 makes home show the paid-shipping line, while 0 shows the free one.
        String shipping = "[{\"id\":10,\"region\":\"US\",\"currency\":\"USD\",\"type\":\"shipping\",\"pricing_model\":\"" + pricingModel
                + "\",\"price\":" + shippingFrom0 + ",\"from_price\":0,\"to_price\":49.99,\"bundle_id\":1}]";
        // Realm allows writes only inside a transaction, and both lists go in the same one so they
        // are committed together.
        Realm.getDefaultInstance().executeTransaction(r -> {
            r.createAllFromJson(ProductPrice.class, products);
            r.createAllFromJson(ProductPrice.class, shipping);
        });
    }

    @Test
    public void homeShowsTheRegionsPriceAndLeadsOn() {
        // One PPU product at 8 USD plus shipping at 5: the price line reads as a per-tile price
        // and the second line as paid shipping.
        storePrices("PPU", "[{\"id\":1,\"region\":\"US\",\"currency\":\"USD\",\"type\":\"product\",\"pricing_model\":\"PPU\",\"price\":8,\"bundle_id\":1}]", 5);
        HomeActivity home = AppDriver.launch(HomeActivity.class, new Intent().putExtra("pre_order", "order-1"));
        AppDriver.waitUntil("the price", () -> !AppDriver.text(home, R.id.price).isEmpty());
        assertEquals("Only $8 per tile", AppDriver.text(home, R.id.price));
        assertEquals(home.getString(R.string.home_shipping_paid), AppDriver.text(home, R.id.price_2));
        // The pager's adapter is expected to hold three pictures.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.images_viewpager)).getAdapter().getCount());

        // the first run plays the video; a tap pauses it for good, the next tap plays it again
        AppDriver.waitUntil("the video to play", () -> home.findViewById(R.id.play_icon).getVisibility() == View.GONE);
        home.findViewById(R.id.video_click).performClick();
        AppDriver.waitUntil("the video to pause", () -> home.findViewById(R.id.play_icon).getVisibility() == View.VISIBLE);
        // The default passed is true, so the check fails unless the tap actually stored false
        // under that key.
        assertFalse(home.getSharedPreferences("pref_file", 0).getBoolean("user_video_play_flag", true));
        home.findViewById(R.id.video_click).performClick();
        AppDriver.waitUntil("the video to play again", () -> home.findViewById(R.id.play_icon).getVisibility() == View.GONE);

        home.findViewById(R.id.help).performClick();
        Intent help = AppDriver.nextScreen();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Help learns which screen opened it through the help_source extra.
        assertEquals("Home", help.getStringExtra("help_source"));
        home.findViewById(R.id.btn_next).performClick();
        Intent setup = AppDriver.nextScreen();
        assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
        // The pre_order extra given at launch is passed on unchanged to Setup.
        assertEquals("order-1", setup.getStringExtra("pre_order"));
    }

    @Test
    public void packagePricesShowTheFirstPackAndFreeShipping() {
        // Two PKG packs are stored out of order, with the 4-to-1000 pack first. The expected "3
        // tiles for $20" comes from the 1-to-3 pack, so home picks the pack that starts at one
        // item, not the first row stored. Shipping is 0, hence the free-shipping line.
        storePrices("PKG", "[{\"id\":2,\"region\":\"US\",\"currency\":\"USD\",\"type\":\"product\",\"pricing_model\":\"PKG\",\"price\":7,\"from_item\":4,\"to_item\":1000,\"bundle_id\":2},"
                + "{\"id\":1,\"region\":\"US\",\"currency\":\"USD\",\"type\":\"product\",\"pricing_model\":\"PKG\",\"price\":20,\"from_item\":1,\"to_item\":3,\"bundle_id\":2}]", 0);
        // No pre_order extra here; only the price lines are checked.
        HomeActivity home = AppDriver.launch(HomeActivity.class, new Intent());
        AppDriver.waitUntil("the price", () -> !AppDriver.text(home, R.id.price).isEmpty());
        assertEquals("3 tiles for $20", AppDriver.text(home, R.id.price));
        assertTrue(AppDriver.text(home, R.id.price_2).equals(home.getString(R.string.home_shipping_free)));
    }
}
