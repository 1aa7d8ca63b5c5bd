/*
 * Checks the sliding side menu, using FAQActivity as the host screen. rows reads each row's title
 * by asking the adapter for its view, and tap clicks the row whose title matches a string
 * resource. The tests compare the rows when logged out and logged in, and check that the home item
 * opens the menu. They also check that rows open their screens, with contact going through a mail
 * chooser.
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cf.android.slidingmenu.BaseActivity;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.elitis.taksibul.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SideMenuTest extends AppTest {

    /** The menu rows' texts as the menu list draws them. */
    static List<String> rows(BaseActivity a) {
        ListView list = (ListView) a.findViewById(R.id.amazingList);
        List<String> texts = new ArrayList<>();
        // Each row is built with getView instead of read from the list's children, so rows off
        // screen are included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.menuItemTitle))
                    .getText().toString());
        }
        return texts;
    }

    private void tap(BaseActivity a, int text) {
        ListView list = (ListView) a.findViewById(R.id.amazingList);
        // The row is found by its text, so tap keeps working when logging in shifts the positions.
        int i = rows(a).indexOf(app.getString(text));
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private List<String> texts(int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(app.getString(id));
        }
        return texts;
    }

    @Test
    public void menuShowsTheItemsOfTheLoginStateAndOpensTheirScreens() throws Exception {
        FAQActivity a = start(FAQActivity.class);
        // Logged out, there are seven rows and the first is login.
        assertEquals(texts(R.string._login, R.string._language_options, R.string._fare_calculator, R.string._share,
                R.string._faq, R.string._about, R.string._contact), rows(a));
        tap(a, R.string._faq);
        assertEquals(FAQActivity.class.getName(), started().getComponent().getClassName());

        login();
        a = start(FAQActivity.class);
        List<String> expected = texts(R.string._logout, R.string._call_taxi, R.string._transfers,
                R.string._frequent_places, R.string._favourite_drivers, R.string._language_options,
                R.string._fare_calculator, R.string._share, R.string._faq, R.string._about, R.string._contact);
        // Logged in, the first row is the user's name, logout takes the place of login, and four
        // ride-related rows come before language options.
        expected.add(0, "Deniz");
        assertEquals(expected, rows(a));
        tap(a, R.string._transfers);
        assertEquals(TransferActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void homeOpensTheMenuAndContactOpensAMailChooserThenTheMenuCloses() {
        FAQActivity a = start(FAQActivity.class);
        // A menu item with id android.R.id.home takes the place of the action bar's home button.
        a.onOptionsItemSelected(new ActionMenuItem(a, 0, android.R.id.home, 0, 0, ""));
        assertTrue(a.getSlidingMenu().isMenuShowing());
        tap(a, R.string._contact);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        clock(1);
        // The menu is closed one clock second after the contact row is tapped.
        assertFalse(a.getSlidingMenu().isMenuShowing());
    }
}
