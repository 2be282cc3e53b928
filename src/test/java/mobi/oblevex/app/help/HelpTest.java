/*
 * Checks the help screen and the chat. After help is reached from the first screen, help fills in
 * the price text, and the chat shows the customer name saved in preferences along with the app's
 * installation id. On the social screen, the toolbar's help badge follows the chat's unread count,
 * showing 9 for 12 and hiding at zero. Its menu opens help tagged as coming from Home.
 */
package mobi.oblevex.app.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.IntercomMessengerActivity;

import mobi.oblevex.app.R;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.app.ui.activities.HelpActivity;
import mobi.oblevex.app.ui.activities.SocialActivity;
import mobi.oblevex.app.utils.AppMetaData;
import mobi.oblevex.stubs.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help and chat (job J31): the price text, the chat with its user, the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Before
    public void setUp() {
        BackendStub.start().reset();
        AppDriver.provideIntroVideo();
    }

    @After
    public void tearDown() {
        AppDriver.closeScreens();
    }

    @Test
    public void helpShowsThePriceAndOpensTheChatAsTheUser() {
        // The name the chat shows for the user comes from this preference.
        AppDriver.app().getSharedPreferences("pref_file", 0).edit().putString("last_customer_name", "Ann Lee").apply();
        // The app starts on its first screen, whose help button is clicked.
        AppDriver.follow(AppDriver.start(null)).findViewById(R.id.help).performClick();

        HelpActivity help = (HelpActivity) AppDriver.follow(AppDriver.nextScreen());
        TextView prices = help.findViewById(R.id.prices);
        // Polled because the price text is filled in after the screen opens.
        AppDriver.waitUntil("the price text", () -> prices.getText().toString().equals("Each tile costs $8, plus shipping."));

        help.findViewById(R.id.intercom_btn).performClick();
        Activity messenger = AppDriver.follow(AppDriver.nextScreen());
        assertEquals(IntercomMessengerActivity.class, messenger.getClass());
        // The messenger shows the user as the saved name followed by the installation id in
        // brackets.
        assertTrue(AppDriver.texts(messenger).contains("User: Ann Lee (" + new AppMetaData(help).getInstallationUUID() + ")"));
    }

    @Test
    public void theHelpIconShowsTheUnreadChatsUpToNine() {
        SocialActivity social = AppDriver.launch(SocialActivity.class, new Intent(AppDriver.app(), SocialActivity.class));
        AppDriver.waitUntil("the toolbar's help icon", () -> social.findViewById(R.id.notify_count) != null);
        TextView badge = social.findViewById(R.id.notify_count);

        Intercom.client().setUnreadConversationCount(12);
        AppDriver.waitUntil("the badge", () -> badge.getVisibility() == View.VISIBLE);
        // 12 unread shows as 9, so the badge caps at nine.
        assertEquals("9", badge.getText().toString());
        Intercom.client().setUnreadConversationCount(0);
        AppDriver.waitUntil("the badge to hide", () -> badge.getVisibility() == View.GONE);

        social.findViewById(R.id.menu_click).performClick();
        Intent help = AppDriver.nextScreen();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The extra records where help was opened from; from this toolbar it is Home.
        assertEquals("Home", help.getStringExtra("help_source"));
    }
}
