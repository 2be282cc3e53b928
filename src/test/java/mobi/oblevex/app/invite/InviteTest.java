/*
 * Robolectric tests of the invite screen, reached as a fresh install would reach it: AppDriver
 * starts the app, opens the gallery and taps its invite button. The BackendStub is reset before
 * each test; it holds each install's referral code and records the referral requests it receives.
 * The tests read balances from the app's pref_file preferences and watch toasts and alert dialogs
 * for the outcome. tearDown closes every screen so the next test starts with none open.
 */
package mobi.oblevex.app.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.oblevex.app.R;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.app.ui.activities.GalleryActivity;
import mobi.oblevex.app.ui.activities.InviteActivity;
import mobi.oblevex.app.utils.AppMetaData;
import mobi.oblevex.app.utils.StringUtils;
import mobi.oblevex.app.utils.constants.NetworkHelper;
import mobi.oblevex.stubs.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Invite friends (job J29) and apply a friend's code (job J30), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * The share target the tests pick when the app offers a chooser; AppDriver.choose returns the
     * intent sent to it.
     */
    private static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Compose");

    private BackendStub backend;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        backend = BackendStub.start();
        backend.reset();
        // The preferences file where the app keeps the referral balance, expiration and code.
        prefs = AppDriver.app().getSharedPreferences("pref_file", 0);
    }

    @After
    public void tearDown() {
        AppDriver.closeScreens();
    }

    /** A new install launched from the launcher (or the link, when not null), then the gallery's invite button. */
    private static InviteActivity open(String link) {
        // Passing a link makes this a deep-link launch, as when a friend opens a shared
        // invitation.
        AppDriver.start(link);
        GalleryActivity gallery = AppDriver.launch(GalleryActivity.class, new Intent());
        gallery.findViewById(R.id.invite_btn).performClick();
        // The gallery's tap only queues the next screen; follow turns that intent into the running
        // InviteActivity.
        return (InviteActivity) AppDriver.follow(AppDriver.nextScreen());
    }

    /** The install's own code as the backend knows it. */
    private static String ownCode() {
        // Asks the BackendStub for the code it gives the UUID that AppMetaData reports for this
        // install.
        return BackendStub.start().referralCode(new AppMetaData(AppDriver.app()).getInstallationUUID());
    }

    private static void waitForResultDialog() {
        // ProgressDialog is a subclass of AlertDialog. Without the instanceof check, the spinner
        // shown while the request runs would end the wait before the result dialog appears.
        AppDriver.waitUntil("the result dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static void waitForToast(String text) {
        // Only the latest toast's text is compared, so the wait ends once the expected message is
        // the most recent one.
        AppDriver.waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sharingTheLinkEarnsCreditOnceAndTheLinkGivesANewInstallCredit() {
        InviteActivity invite = open(null);
        String ownCode = ownCode();
        // The screen shows the install's own code as the backend issued it.
        assertTrue(AppDriver.texts(invite).contains("Your code: " + ownCode));

        invite.findViewById(R.id.btn_share).performClick();
        Intent shared = AppDriver.choose(MAIL);
        // The shared text must carry a link whose referralCode parameter is this install's code;
        // the match is kept for the friend's launch below.
        Matcher link = Pattern.compile("http\\S*referralCode=" + ownCode + "\\S*").matcher(shared.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(link.find());
        waitForResultDialog();
        // The first share earns one free tile.
        assertEquals(1, prefs.getInt("user_referral_balance", 0));
        assertTrue(AppDriver.texts(invite).contains("You have 1 free tiles valid " + StringUtils.getLongValidDate(invite)));

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        invite.findViewById(R.id.btn_share).performClick();
        AppDriver.choose(MAIL);
        // A second share is refused with a toast and the balance stays at one, so sharing is
        // rewarded only once.
        waitForToast("Sharing was already rewarded");
        assertEquals(1, prefs.getInt("user_referral_balance", 0));

        AppDriver.closeScreens();
        // Clearing the preferences drops the balance and flags, so the next launch acts as the
        // friend's new install.
        prefs.edit().clear().apply(); // the friend's new install
        InviteActivity friends = open(link.group());
        // Opening the shared link gives the new install three free tiles and hides the apply box,
        // since a code has already been used.
        assertTrue(AppDriver.texts(friends).contains("You have 3 free tiles valid " + StringUtils.getLongValidDate(friends)));
        assertEquals(View.GONE, friends.findViewById(R.id.apply_wrapper).getVisibility());
    }

    @Test
    public void aFriendsCodeGivesCreditOnceAndAnUnknownCodeIsRefused() {
        String friend = backend.referralCode("friend-install");
        InviteActivity invite = open(null);
        assertEquals(View.VISIBLE, invite.findViewById(R.id.apply_wrapper).getVisibility());
        EditText code = invite.findViewById(R.id.edit_code);

        // For a code the backend does not know, the app shows a refusal toast and writes no
        // balance key at all.
        code.setText("NOSUCH1");
        invite.findViewById(R.id.btn_apply).performClick();
        waitForToast("Unknown code");
        assertFalse(prefs.contains("user_referral_balance"));

        // Surrounding spaces and lower case are accepted; the request body below shows the code is
        // trimmed but sent in lower case, as typed.
        code.setText("  " + friend.toLowerCase() + " ");
        invite.findViewById(R.id.btn_apply).performClick();
        waitForResultDialog();
        assertEquals(3, prefs.getInt("user_referral_balance", 0));
        assertFalse(prefs.getString("user_referral_expiration", "").isEmpty());
        // On success the field is cleared.
        assertEquals("", code.getText().toString());
        assertTrue(backend.lastBody(NetworkHelper.URL_REFERRALS).contains("\"inviter_code\":\"" + friend.toLowerCase() + "\""));
        assertTrue(backend.lastBody(NetworkHelper.URL_REFERRALS).contains("\"invitee_code\":\"" + ownCode() + "\""));

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // A second friend's code, sent after one was already applied, is refused and the balance
        // stays at three.
        code.setText(backend.referralCode("second-friend"));
        invite.findViewById(R.id.btn_apply).performClick();
        waitForToast("A friend's code was already applied");
        assertEquals(3, prefs.getInt("user_referral_balance", 0));
    }

    @Test
    public void anEmptyCodeIsIgnored() {
        InviteActivity invite = open(null);
        EditText code = invite.findViewById(R.id.edit_code);

        code.setText("   ");
        // Blank input is submitted from the keyboard's Done action, not from the Apply button.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.waitUntil("the main thread to settle", () -> true);
        // No body was ever recorded for the referral URL, so blank input sends no request.
        assertNull(backend.lastBody(NetworkHelper.URL_REFERRALS));
    }
}
