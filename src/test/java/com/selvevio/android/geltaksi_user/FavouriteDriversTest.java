/*
 * Follows one favourite driver through the whole flow. The empty favourites list opens
 * DriversActivity, where a driver is added and a second add is refused. After the result, the
 * favourites list shows the driver, the call button dials and the add button removes the driver,
 * and the removal persists after a restart. Between these steps it checks that a row reused for
 * another driver never takes on a photo that loaded late for the first one. The static helpers
 * read the driverList ListView of both screens and the image loader's memory cache.
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.elitis.taksibul.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FavouriteDriversTest extends AppTest {

    @Test
    public void driverAddedFromListOnceThenCalledAndRemoved() throws Exception {
        login();
        FavoriteDriversActivity favourites = start(FavoriteDriversActivity.class);
        assertEquals(0, list(favourites).getAdapter().getCount());
        // 1453 is the item id that opens the drivers list, as the started intent checked next
        // shows.
        favourites.onOptionsItemSelected(new ActionMenuItem(favourites, 0, 1453, 0, 0, ""));
        Intent open = started();
        assertEquals(DriversActivity.class.getName(), open.getComponent().getClassName());

        DriversActivity drivers = start(DriversActivity.class, open);
        // The adapter is set only once the drivers answer arrives, so the test waits for it.
        waitFor(() -> list(drivers).getAdapter() != null);
        assertEquals(8, list(drivers).getAdapter().getCount());
        View second = row(drivers, 1);
        assertEquals("Ayşe Demir", text(second, R.id.driverNameTextView));
        second.findViewById(R.id.add).performClick();
        assertEquals(drivers.getString(R.string._success_add_favourite), ShadowToast.getTextOfLatestToast());
        // Adding sets RESULT_OK, which the favourites screen receives further down.
        assertEquals(Activity.RESULT_OK, shadowOf(drivers).getResultCode());
        // A freshly built view for the same driver: the second add is refused.
        row(drivers, 1).findViewById(R.id.add).performClick();
        assertEquals(drivers.getString(R.string._error_already_favourite), ShadowToast.getTextOfLatestToast());

        // A row reused for another driver before its first driver's photo came never shows that photo.
        ListView l = list(drivers);
        String late = "https://www.cabfinder.example/img/driver/7.png"; // Murat Öztürk's, row 6
        // Waits until the 1.png photo is in memory, so only the 7.png load can still be pending
        // when the view is rebound.
        waitFor(() -> cached("https://www.cabfinder.example/img/driver/1.png") != null);
        View reused = row(drivers, 6);
        assertEquals("Murat Öztürk", text(reused, R.id.driverNameTextView));
        // Rebinds the view made for row 6 to position 0 while row 6's photo may still be loading.
        l.getAdapter().getView(0, reused, l);
        long end = System.currentTimeMillis() + 2000; // the late photo is dropped or has come by then
        waitFor(() -> cached(late) != null || System.currentTimeMillis() > end);
        Thread.sleep(200); // the loader posts the display just after caching
        clock(1);
        Drawable shown = ((ImageView) reused.findViewById(R.id.driverImageView)).getDrawable();
        // Whether or not the late photo arrived, the rebound view must not show its bitmap.
        assertNotSame(cached(late), ((BitmapDrawable) shown).getBitmap());

        // The favourites screen gets the drivers screen's result and reloads its list from
        // storage.
        shadowOf(favourites).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(1, list(favourites).getAdapter().getCount());
        View row = row(favourites, 0);
        assertEquals("Ayşe Demir", text(row, R.id.driverNameTextView));
        assertEquals("905321110002", text(row, R.id.driverPhoneTextView));

        row.findViewById(R.id.call).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:905321110002", call.getDataString());

        // On the favourites list the add button removes the driver; a newly started screen also
        // finds none, so the removal was stored.
        row.findViewById(R.id.add).performClick();
        assertEquals(0, list(favourites).getAdapter().getCount());
        assertEquals(0, list(start(FavoriteDriversActivity.class)).getAdapter().getCount());
    }

    /** The image loader's memory copy of this photo, or null. */
    static Bitmap cached(String url) {
        for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
            // Memory cache keys are the URL followed by an underscore and more text, so a prefix
            // match finds the entry whatever follows.
            if (key.startsWith(url + "_")) {
                return ImageLoader.getInstance().getMemoryCache().get(key);
            }
        }
        return null;
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.driverList);
    }

    static View row(Activity a, int position) {
        // Passes no view to convert, so each call builds a fresh row instead of returning one
        // shown on screen.
        return list(a).getAdapter().getView(position, null, list(a));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
