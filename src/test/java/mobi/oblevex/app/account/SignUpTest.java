/*
 * Drives the sign-up screen against a backend stub and checks what the stub records. A valid
 * sign-up must close the screen and store one user with this install's UUID, e-mail and last name,
 * after which the e-mail screen opens with its toolbar. A malformed address must leave no user and
 * show the refusal in an AlertDialog. The no-service screen must show its string.
 */
package mobi.oblevex.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import mobi.oblevex.app.R;
import mobi.oblevex.app.host.AppDriver;
import mobi.oblevex.app.ui.activities.EmailAuthActivity;
import mobi.oblevex.app.ui.activities.NoServiceActivity;
import mobi.oblevex.app.ui.activities.SignUpActivity;
import mobi.oblevex.app.utils.AppMetaData;
import mobi.oblevex.stubs.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up and the e-mail screen (job J33), and the no-service notice (job J36). */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private BackendStub backend;

    @Before
    public void setUp() {
        // The stub is reset before each test, so users().get(0) and the size check see only this
        // test's sign-up.
        backend = BackendStub.start();
        backend.reset();
    }

    /**
     * Fills e-mail, first and last name, then taps sign-up; every test here uses these same names.
     */
    private static void signUp(Activity screen, String email) {
        ((EditText) screen.findViewById(R.id.sign_up_email)).setText(email);
        ((EditText) screen.findViewById(R.id.sign_up_first_name)).setText("Ann");
        ((EditText) screen.findViewById(R.id.sign_up_last_name)).setText("Lee");
        screen.findViewById(R.id.btn_sign_up).performClick();
    }

    @Test
    public void signUpCreatesTheUserOfThisInstall() {
        SignUpActivity screen = AppDriver.launch(SignUpActivity.class, new Intent());
        signUp(screen, "ann@example.com");
        // The screen finishing is the sign of a completed sign-up, so the stub's record is read
        // only after that.
        AppDriver.waitUntil("the sign-up", screen::isFinishing);

        JsonObject user = backend.users().get(0);
        assertEquals(new AppMetaData(screen).getInstallationUUID(), user.get("uuid").getAsString());
        assertEquals("ann@example.com", user.get("email").getAsString());
        assertEquals("Lee", user.get("last_name").getAsString());
        // Only checks that the e-mail screen builds its toolbar.
        assertNotNull(AppDriver.launch(EmailAuthActivity.class, new Intent()).findViewById(R.id.my_toolbar));
    }

    @Test
    public void aRefusedSignUpShowsTheServersMessage() {
        SignUpActivity screen = AppDriver.launch(SignUpActivity.class, new Intent());
        // "ann@" is a malformed address; the test expects the dialog text to start with the
        // server's refusal.
        signUp(screen, "ann@");
        AppDriver.waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Malformed e-mail address"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // A refused sign-up must record no user.
        assertEquals(0, backend.users().size());
    }

    @Test
    public void noServiceShowsItsNotice() {
        NoServiceActivity screen = AppDriver.launch(NoServiceActivity.class, new Intent());
        assertTrue(AppDriver.texts(screen).contains(screen.getString(R.string.no_service)));
    }
}
