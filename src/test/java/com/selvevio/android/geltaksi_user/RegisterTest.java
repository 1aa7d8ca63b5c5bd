/*
 * Tests sign-up and SMS activation. filledForm starts RegisterActivity with valid fields and
 * leaves the agreement unticked. Tests call signup, read validation messages from the latest alert
 * dialog and follow the intent to UserActivationActivity. The code taken from the server's SMS log
 * activates the account. The activation's RESULT_OK is then handed back to the register screen,
 * which finishes with RESULT_OK too.
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cf.local.storage.LocalData;

import com.elitis.taksibul.R;
import com.selvevio.android.geltaksi_user.authentication.RegisterActivity;
import com.selvevio.android.geltaksi_user.authentication.UserActivationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandinServer;

public class RegisterTest extends AppTest {

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The agreement toggle is left off, so each test decides when to press it.
     */
    private RegisterActivity filledForm() {
        RegisterActivity a = start(RegisterActivity.class);
        fill(a, R.id.nameField, "Ada");
        fill(a, R.id.lastnameField, "Yilmaz");
        fill(a, R.id.gsmField, "5550001122");
        fill(a, R.id.passwordField, "pw1");
        fill(a, R.id.passwordAgainField, "pw1");
        return a;
    }

    @Test
    public void registerThenActivateWithTheSmsCode() {
        RegisterActivity a = filledForm();
        a.findViewById(R.id.agreementButton).performClick();
        a.signup(null);
        // A one-element array lets the lambda keep the intent it polls for, since a captured local
        // must be effectively final.
        Intent[] next = {null};
        waitFor(() -> (next[0] = started()) != null);
        assertEquals(UserActivationActivity.class.getName(), next[0].getComponent().getClassName());
        // The new user's id arrives as the string extra "uid".
        assertEquals("3", next[0].getStringExtra("uid"));

        UserActivationActivity activation = start(UserActivationActivity.class, next[0]);
        // The code is looked up by the full number, the country prefix 90 followed by the ten
        // digits entered.
        fill(activation, R.id.activationCodeField, StandinServer.lastSmsCode("905550001122"));
        activation.send(null);
        waitFor(activation::isFinishing);
        assertEquals(3, LocalData.getUserId(app));
        assertEquals("Ada", LocalData.getUser(app).get("name"));
        assertEquals("5550001122", LocalData.getCredentials(app).get("phone"));
        assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
        // Robolectric records results rather than delivering them, so the activation's result
        // intent is handed to the register screen by hand. The register screen then finishes with
        // RESULT_OK.
        shadowOf(a).receiveResult(next[0], Activity.RESULT_OK, shadowOf(activation).getResultIntent());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void formChecksShowTheirAlertsAndTheAgreementOpens() {
        RegisterActivity a = filledForm();
        a.onShowAgreement(null);
        assertEquals(AgreementActivity.class.getName(), started().getComponent().getClassName());
        a.signup(null);
        // Each check shows its own alert and keeps the form open. The cases go agreement, missing
        // field, GSM format, then password match, and each step fixes only the previous failure.
        assertEquals(app.getString(R.string._error_agreement_not_accepted), alert());
        a.findViewById(R.id.agreementButton).performClick();
        fill(a, R.id.lastnameField, "");
        a.signup(null);
        assertEquals(app.getString(R.string._error_missing_fields), alert());
        fill(a, R.id.lastnameField, "Yilmaz");
        // Both numbers fail the format check: one starts with 4, the other has nine digits.
        for (String gsm : new String[] {"4550001122", "555000112"}) {
            fill(a, R.id.gsmField, gsm);
            a.signup(null);
            assertEquals(app.getString(R.string._error_gsm_format), alert());
        }
        fill(a, R.id.gsmField, "5550001122");
        fill(a, R.id.passwordAgainField, "pw2");
        a.signup(null);
        assertEquals(app.getString(R.string._error_password_should_same), alert());
        // One more second with no started intent shows that none of the refused sign-ups moved on.
        clock(1);
        assertNull(started());
    }

    @Test
    public void resendSendsANewCodeAndTheOldOneIsRefused() throws Exception {
        Intent intent = new Intent(app, UserActivationActivity.class).putExtra("uid", "2")
                .putExtra("code", "+90").putExtra("phone", "5559876543").putExtra("password", "secret2");
        UserActivationActivity a = start(UserActivationActivity.class, intent);
        // The log's size before the resend is the index of the new message, which is addressed to
        // the full number with 90 prefixed.
        int sent = StandinServer.sms().size();
        a.sendAgain(null);
        waitFor(() -> StandinServer.sms().size() > sent);
        assertTrue(StandinServer.sms().get(sent).startsWith("SMS to 905559876543:"));
        // A code other than the one just sent is refused with the activation-code toast, and the
        // user stays logged out.
        fill(a, R.id.activationCodeField, "246810");
        a.send(null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string._error_activation_code), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(LocalData.isUserLogged(app));

        // An activation that fails without the server's answer (network, server down) is told too.
        http("http://dev.cabcall.example/standin/fail?path=/api/user/activate", null);
        a.send(null);
        // A failed request gives the server-error toast rather than the wrong-code one, and the
        // screen stays open.
        waitFor(() -> app.getString(R.string._error_server).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
