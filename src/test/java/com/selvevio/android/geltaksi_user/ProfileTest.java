/*
 * Checks the profile and new-password screens against the server. After login() the profile form
 * is prefilled from the stored user. Saving then updates local storage, the side menu row and the
 * server record. A password change succeeds only when the current password is given. The server
 * side is checked by logging in again through ForgetPasswordTest.serverLogin.
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cf.local.storage.LocalData;

import com.elitis.taksibul.R;
import com.selvevio.android.geltaksi_user.authentication.NewPasswordActivity;
import com.selvevio.android.geltaksi_user.authentication.ProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    private static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    @Test
    public void profileShowsTheUserAndSavesChangesAtTheServer() throws Exception {
        login();
        ProfileActivity p = start(ProfileActivity.class);
        // The country code sits in its own field, separate from the ten-digit number.
        assertEquals("Deniz", field(p, R.id.nameField).getText().toString());
        assertEquals("Kaplan", field(p, R.id.lastnameField).getText().toString());
        assertEquals("+90", field(p, R.id.codeField).getText().toString());
        assertEquals("5551234567", field(p, R.id.gsmField).getText().toString());
        field(p, R.id.nameField).setText("Derya");
        field(p, R.id.lastnameField).setText("Aksoy");
        field(p, R.id.gsmField).setText("5551112233");
        // The current password is entered along with the changed fields before saving.
        field(p, R.id.passwordField).setText(PASSWORD);
        p.save(null);
        // Saving completes after the call returns, so the stored user's new name is awaited as the
        // sign that the reply was stored.
        waitFor(() -> "Derya".equals(LocalData.getUser(app).get("name")));
        // The menu row that the open screen draws shows the new name.
        ListView menu = (ListView) p.findViewById(R.id.amazingList);
        waitFor(() -> menu.getChildCount() > 0
                && "Derya".equals(((TextView) menu.getChildAt(0).findViewById(R.id.menuItemTitle)).getText().toString()));
        // The stored gsm joins the code without its plus sign to the number (90 + 5551112233),
        // while the credentials keep the bare number. The server login with that gsm returns the
        // new surname.
        assertEquals("905551112233", LocalData.getUser(app).get("gsm"));
        assertEquals("5551112233", LocalData.getCredentials(app).get("phone"));
        assertEquals("Aksoy", ForgetPasswordTest.serverLogin("905551112233", PASSWORD).getString("surname"));
    }

    @Test
    public void newPasswordNeedsTheOldOne() throws Exception {
        login();
        NewPasswordActivity n = start(NewPasswordActivity.class);
        // On this screen activationCodeField takes the old password. A wrong one gives the
        // wrong-password toast and the screen stays open.
        field(n, R.id.activationCodeField).setText("wrong");
        field(n, R.id.passwordField).setText("newpass1");
        field(n, R.id.passwordAgainField).setText("newpass1");
        n.updatePassword(null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string._error_wrong_password), ShadowToast.getTextOfLatestToast());
        assertFalse(n.isFinishing());

        field(n, R.id.activationCodeField).setText(PASSWORD);
        n.updatePassword(null);
        // With the right old password the screen closes, and the new password is both stored
        // locally and accepted by the server.
        waitFor(n::isFinishing);
        assertEquals("newpass1", LocalData.getCredentials(app).get("password"));
        assertEquals("Deniz", ForgetPasswordTest.serverLogin(GSM, "newpass1").getString("name"));
    }

    @Test
    public void websiteOpensTheCompanySite() throws Exception {
        login();
        start(ProfileActivity.class).onWebsite(null);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://" + app.getString(R.string.company_website), view.getDataString());
    }
}
