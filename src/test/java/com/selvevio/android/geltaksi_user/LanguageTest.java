/*
 * Checks that choosing a language restarts the app through the splash screen in that language,
 * that a stored language applies on a normal launch, and that a system locale change brings up the
 * main screen.
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cf.local.storage.LocalData;

import com.elitis.taksibul.R;

import org.junit.Test;

public class LanguageTest extends AppTest {

    @Test
    public void deutschPickedRestartsTheAppInGerman() {
        LanguageActivity language = start(LanguageActivity.class);
        ListView list = (ListView) language.findViewById(R.id.languageList);
        assertEquals("Deutsch", ((TextView) list.getAdapter().getView(2, null, list)
                .findViewById(R.id.languageTitle)).getText().toString());
        // Row 2 is "Deutsch"; okClick applies the selection.
        list.performItemClick(null, 2, 2);
        language.okClick(null);

        Intent restart = started();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart only has to carry these two flags; any others are masked off.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals("Taxi rufen", mainAfterSplash(restart).getTitle().toString());
    }

    @Test
    public void storedLanguageAppliedOnNextStart() {
        LocalData.setApplicationLanguage(app, "de");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = mainAfterSplash(launch);
        assertEquals("Taxi rufen", main.getTitle().toString());
        assertEquals("Meine Fahrten", main.getString(R.string._transfers));
    }

    @Test
    public void localeChangeBroadcastBringsUpMainScreen() {
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        clock(0);
        Intent main = started();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Unlike the restart above, the flags must equal exactly these two.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags());
    }

    /** Runs the splash from this intent and starts the main screen it opens. */
    MainActivity mainAfterSplash(Intent splashIntent) {
        SplashActivity splash = start(SplashActivity.class, splashIntent);
        // At clock(1) the splash shows its German status text; by clock(2) it has asked for the
        // main screen, which is started from that intent.
        clock(1);
        assertEquals("Wird gestartet…", ((TextView) splash.findViewById(R.id.status)).getText().toString());
        clock(2);
        return start(MainActivity.class, started());
    }
}
