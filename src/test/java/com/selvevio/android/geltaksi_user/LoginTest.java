/*
 * Checks log-in: picking a country code from a wheel dialog, logging in with phone and password,
 * storing the user and credentials, then logging out from the side menu. It also checks the
 * remember-me toggle, which decides whether the form is filled on the next visit, and the server's
 * refusal of a wrong password.
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageButton;

import cf.local.storage.LocalData;

import com.elitis.taksibul.R;
import com.selvevio.android.geltaksi_user.authentication.LoginActivity;

import java.util.HashMap;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    @Test
    public void pickCodeLogInThenLogOutFromTheMenu() {
        LoginActivity a = start(LoginActivity.class);
        // Emptied first so the picker's choice is what fills the field.
        field(a, R.id.codeField).setText("");
        field(a, R.id.codeField).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The wheel opens at item 39, and confirming it gives "+90".
        assertEquals(39, ((WheelView) shadowOf(picker).getView()).getCurrentItem());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> field(a, R.id.codeField).getText().toString().equals("+90"));
        field(a, R.id.gsmField).setText("5551234567");
        field(a, R.id.passwordField).setText(PASSWORD);
        a.login(null);
        // Log-in finishes asynchronously; LocalData shows the user logged in once it has.
        waitFor(() -> LocalData.isUserLogged(app));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("Deniz", LocalData.getUser(app).get("name"));
        HashMap<String, Object> credentials = LocalData.getCredentials(app);
        assertEquals("+90", credentials.get("code"));
        assertEquals("5551234567", credentials.get("phone"));
        assertEquals(PASSWORD, credentials.get("password"));

        FAQActivity menuScreen = start(FAQActivity.class);
        // Logging out clears the logged-in flag and the user but leaves the stored credentials
        // unchanged.
        menuScreen.clicked("_logout");
        assertFalse(LocalData.isUserLogged(app));
        assertTrue(LocalData.getUser(app).isEmpty());
        // The first side-menu row switches back to the log-in entry.
        assertEquals(app.getString(R.string._login), SideMenuTest.rows(menuScreen).get(0));
        assertEquals(credentials, LocalData.getCredentials(app));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void rememberMeOffLeavesTheFieldsEmptyNextTime() throws Exception {
        // login() from the base test runs first, so the form opens with the saved phone.
        login();
        LoginActivity a = start(LoginActivity.class);
        assertEquals("5551234567", field(a, R.id.gsmField).getText().toString());
        ImageButton remember = (ImageButton) a.findViewById(R.id.rememberButton);
        remember.performClick();
        // Turning remember-me off sets the tag to "0", clears the image and stores false at once.
        assertEquals("0", remember.getTag().toString());
        assertNull(remember.getDrawable());
        assertFalse(LocalData.getRememberMe(app));

        a = start(LoginActivity.class);
        // With remember-me off, a new log-in screen leaves both fields empty.
        assertEquals("", field(a, R.id.gsmField).getText().toString());
        assertEquals("", field(a, R.id.passwordField).getText().toString());
        remember = (ImageButton) a.findViewById(R.id.rememberButton);
        remember.performClick();
        assertNotNull(remember.getDrawable());
        assertTrue(LocalData.getRememberMe(app));
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        LoginActivity a = start(LoginActivity.class);
        field(a, R.id.gsmField).setText("5551234567");
        field(a, R.id.passwordField).setText("wrong");
        a.login(null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string._error_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(LocalData.isUserLogged(app));
        // A refused log-in starts no screen.
        assertNull(started());
    }
}
