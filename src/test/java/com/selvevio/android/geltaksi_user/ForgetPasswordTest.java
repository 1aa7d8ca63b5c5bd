/*
 * Drives password reset through its two screens: the forget screen takes the phone number and
 * opens the change screen with the country code and phone as extras, and the change screen sends
 * the SMS code with the new password. The success test follows this path until both screens
 * finish, then checks stored credentials and that the server accepts the new password; the other
 * test checks each refusal in the order the change screen applies them.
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
import com.selvevio.android.geltaksi_user.authentication.ChangePasswordActivity;
import com.selvevio.android.geltaksi_user.authentication.ForgetPasswordActivity;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandinServer;

public class ForgetPasswordTest extends AppTest {

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The server's reply to a log-in with these credentials. */
    static JSONObject serverLogin(String gsm, String password) throws Exception {
        // Posts the credentials as a URL-encoded JSON "payload" form field and parses the reply,
        // so the test can check the change reached the server and not only local storage.
        return new JSONObject(http("https://www.cabfinder.example/api/user/login", "payload=" + URLEncoder.encode(
                new JSONObject().put("gsm", gsm).put("password", password).toString(), "UTF-8")));
    }

    @Test
    public void resetCodeBySmsSetsANewPasswordAndLogsIn() throws Exception {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        fill(forget, R.id.gsmField, "5551234567");
        forget.sendClick(null);
        // One-element array so the lambda given to waitFor can store the intent it polls for; a
        // captured local must be effectively final.
        Intent[] next = {null};
        waitFor(() -> (next[0] = started()) != null);
        assertEquals(ChangePasswordActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("+90", next[0].getStringExtra("code"));
        assertEquals("5551234567", next[0].getStringExtra("phone"));

        ChangePasswordActivity change = start(ChangePasswordActivity.class, next[0]);
        // The valid reset code is the last one the server sent by SMS to GSM.
        fill(change, R.id.activationCodeField, StandinServer.lastSmsCode(GSM));
        fill(change, R.id.passwordField, "newpass1");
        fill(change, R.id.passwordAgainField, "newpass1");
        change.updatePassword(null);
        // Success finishes the forget screen too, not only the change screen.
        waitFor(() -> change.isFinishing() && forget.isFinishing());
        assertTrue(LocalData.isUserLogged(app));
        assertEquals("newpass1", LocalData.getCredentials(app).get("password"));
        assertEquals("5551234567", LocalData.getCredentials(app).get("phone"));
        assertEquals("Deniz", serverLogin(GSM, "newpass1").getString("name"));
    }

    @Test
    public void missingFieldsDifferentPasswordsAndAWrongCodeAreRefused() {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        forget.sendClick(null);
        // The empty-field check runs before any request, so the alert is there without waiting.
        assertEquals(app.getString(R.string._error_missing_fields), alert());

        ChangePasswordActivity change = start(ChangePasswordActivity.class, new Intent(app,
                ChangePasswordActivity.class).putExtra("code", "+90").putExtra("phone", "5551234567"));
        fill(change, R.id.passwordField, "newpass1");
        fill(change, R.id.passwordAgainField, "newpass1");
        change.updatePassword(null);
        assertEquals(app.getString(R.string._error_missing_fields), alert());
        // The code is now filled but the passwords differ; the mismatch alert shows that check
        // comes before the code is sent.
        fill(change, R.id.activationCodeField, "000000");
        fill(change, R.id.passwordAgainField, "newpass2");
        change.updatePassword(null);
        assertEquals(app.getString(R.string._error_password_should_same), alert());
        fill(change, R.id.passwordAgainField, "newpass1");
        change.updatePassword(null);
        // Only a wrong code reaches the server, so its error arrives later as a toast and must be
        // waited for.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string._error_reset_code), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        assertFalse(LocalData.isUserLogged(app));
        assertNull(started());
    }
}
