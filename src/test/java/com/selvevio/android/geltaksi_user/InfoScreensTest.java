/*
 * Checks the side-menu screens: the FAQ list in the chosen app language, the about page loaded
 * from a language-named asset, the share screen that hands off to a system chooser and closes, and
 * the FAQ entry reopening the FAQ screen.
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cf.local.storage.LocalData;

import com.elitis.taksibul.R;

import java.util.Map;

import org.junit.Test;

public class InfoScreensTest extends AppTest {

    /** Taps the side-menu row with this key. */
    static void menu(Activity a, String key) {
        ListView list = (ListView) a.findViewById(R.id.amazingList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Menu items are maps whose "title" holds the key; every matching row is clicked, not
            // only the first.
            if (key.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"))) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Starts the screen the app asked for, checking it is this one. */
    private <T extends Activity> T next(Class<T> type) {
        // Starts the activity from the intent the app sent, so its extras reach it.
        Intent i = started();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return start(type, i);
    }

    @Test
    public void menuOpensFaqInAppLanguageAboutPageAndShareChooser() {
        // Set before the FAQ screen starts, so the list and the about page both use German.
        LocalData.setApplicationLanguage(app, "de");
        FAQActivity faq = start(FAQActivity.class);

        ListView list = (ListView) faq.findViewById(R.id.faqList);
        assertEquals(5, list.getAdapter().getCount());
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title);
        assertEquals("Wie rufe ich ein Taxi?", title.getText().toString());

        menu(faq, "_about");
        AboutActivity about = next(AboutActivity.class);
        WebView web = (WebView) about.findViewById(com.android.conceptcommon.R.id.webview);
        assertEquals("file:///android_asset/about-de.html", shadowOf(web).getLastLoadedUrl());
        about.findViewById(com.android.conceptcommon.R.id.close).performClick();
        assertTrue(about.isFinishing());

        menu(faq, "_share");
        ShareActivity share = next(ShareActivity.class);
        // ShareActivity starts the chooser wrapping an ACTION_SEND intent and then finishes
        // itself.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(app.getString(R.string._share_text), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());

        menu(faq, "_faq");
        // Choosing the FAQ entry on the FAQ screen starts a new FAQ screen and finishes this one.
        assertEquals(FAQActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(faq.isFinishing());
    }
}
