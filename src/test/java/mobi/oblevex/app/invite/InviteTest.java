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

import mobi.oblevex.app.R;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.app.ui.activities.InviteActivity;
import mobi.oblevex.app.utils.AppMetaData;
import mobi.oblevex.app.utils.StringUtils;
import mobi.oblevex.app.utils.constants.NetworkHelper;
import mobi.oblevex.stubs.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Invite friends (job J29) and apply a friend's code (job J30), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    private static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Compose");

    private BackendStub backend;
    private SharedPreferences prefs;
    private String ownCode;

    @Before
    public void setUp() {
        backend = BackendStub.start();
        backend.reset();
        prefs = AppDriver.app().getSharedPreferences("pref_file", 0);
        // the install that the start-up registered, and its code on the backend
        ownCode = backend.referralCode(new AppMetaData(AppDriver.app()).getInstallationUUID());
    }

    /** As GalleryActivity.goInvite opens it (no present code calls that). */
    private InviteActivity open() {
        return AppDriver.launch(InviteActivity.class, new Intent(AppDriver.app(), InviteActivity.class)
                .putExtra("pre_order", "order-1").putExtra("album_source", 1));
    }

    private static void waitForResultDialog() {
        AppDriver.waitUntil("the result dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static void waitForToast(String text) {
        AppDriver.waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sharingTheLinkEarnsCreditOnce() {
        // no present code stores the own referral code: this install's code on the backend stands in
        prefs.edit().putString("user_referral_code", ownCode).apply();
        InviteActivity invite = open();
        assertTrue(AppDriver.texts(invite).contains("Your code: " + ownCode));
        assertEquals(View.GONE, invite.findViewById(R.id.apply_wrapper).getVisibility());

        invite.findViewById(R.id.btn_share).performClick();
        Intent shared = AppDriver.choose(MAIL);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("referralCode=" + ownCode));
        waitForResultDialog();
        assertEquals(1, prefs.getInt("user_referral_balance", 0));
        assertTrue(AppDriver.texts(invite).contains("You have 1 free tiles valid " + StringUtils.getLongValidDate(invite)));

        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        invite.findViewById(R.id.btn_share).performClick();
        AppDriver.choose(MAIL);
        waitForToast("Sharing was already rewarded");
        assertEquals(1, prefs.getInt("user_referral_balance", 0));
    }

    @Test
    public void aFriendsCodeGivesCreditAndAnUnknownCodeIsRefused() {
        String friend = backend.referralCode("friend-install");
        prefs.edit().putString("user_referral_code", ownCode).putBoolean("user_referral_invited", true).apply();
        InviteActivity invite = open();
        EditText code = invite.findViewById(R.id.edit_code);

        code.setText("NOSUCH1");
        invite.findViewById(R.id.btn_apply).performClick();
        waitForToast("Unknown code");
        assertFalse(prefs.contains("user_referral_balance"));

        code.setText("  " + friend.toLowerCase() + " ");
        invite.findViewById(R.id.btn_apply).performClick();
        waitForResultDialog();
        assertEquals(3, prefs.getInt("user_referral_balance", 0));
        assertFalse(prefs.getString("user_referral_expiration", "").isEmpty());
        assertEquals("", code.getText().toString());
        assertTrue(backend.lastBody(NetworkHelper.URL_REFERRALS).contains("\"inviter_code\":\"" + friend.toLowerCase() + "\""));
    }

    @Test
    public void anEmptyCodeIsIgnored() {
        prefs.edit().putBoolean("user_referral_invited", true).apply();
        InviteActivity invite = open();
        EditText code = invite.findViewById(R.id.edit_code);

        code.setText("   ");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.waitUntil("the main thread to settle", () -> true);
        assertNull(backend.lastBody(NetworkHelper.URL_REFERRALS));
    }
}
