/*
 * Checks the saved-places screen: its add action opens the location chooser, a chosen location
 * becomes a row kept across screen instances, a row's use button hands the place to the main
 * screen as destination, and delete removes it from storage. The first test also keeps a destroyed
 * main screen to check that it no longer reacts once another has taken its place.
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.elitis.taksibul.R;
import com.google.android.gms.maps.model.LatLng;
import com.selvevio.android.geltaksi.values.GeltaksiLocation;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FrequentPlacesTest extends AppTest {

    @Test
    public void placeAddedFromChooserIsUsedAsMainScreenDestination() {
        feedLocation(LAT, LON);
        // This main screen gets its source location and is then destroyed, so only the one started
        // next is alive.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> closed.get().source != null);
        closed.pause().stop().destroy(); // e.g. rotated: this screen is gone, a new one takes its place
        MainActivity main = start(MainActivity.class);
        waitFor(() -> main.source != null);

        FavouriteAddressActivity places = start(FavouriteAddressActivity.class);
        // Simulates the options-menu add item; the handler goes by the item id ADD_MENU_ID.
        places.onOptionsItemSelected(new ActionMenuItem(places, 0, FavouriteAddressActivity.ADD_MENU_ID, 0, 0, ""));
        Intent chooser = started();
        assertEquals(LocationChooser.class.getName(), chooser.getComponent().getClassName());
        assertEquals(2, chooser.getIntExtra("type", 0));
        // Hands a location back to the places screen as if the chooser had returned it.
        shadowOf(places).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("geltaksilocation", new GeltaksiLocation(new LatLng(40.983, 29.025), "Moda Sahili")));
        View row = row(places, 0);
        assertEquals("Moda Sahili", ((TextView) row.findViewById(R.id.addressTitle)).getText().toString());

        row.findViewById(R.id.use).performClick();
        Intent front = started();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // The main screen is brought forward with REORDER_TO_FRONT rather than created anew.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(places.isFinishing());
        waitFor(() -> main.findViewById(R.id.aboveContainer).getVisibility() == View.VISIBLE);
        assertEquals("Moda Sahili", ((TextView) main.findViewById(R.id.destLabel)).getText().toString());
        assertNull("the destroyed screen takes no broadcast", closed.get().destination);
    }

    @Test
    public void storedPlaceListedOnNextVisitAndDeleted() {
        FavouriteAddressActivity places = start(FavouriteAddressActivity.class);
        places.onOptionsItemSelected(new ActionMenuItem(places, 0, FavouriteAddressActivity.ADD_MENU_ID, 0, 0, ""));
        Intent chooser = started();
        // Both titles come back through the same chooser request, giving two stored places.
        for (String title : new String[] {"Moda Sahili", "Kadıköy İskele"}) {
            shadowOf(places).receiveResult(chooser, Activity.RESULT_OK,
                    new Intent().putExtra("geltaksilocation", new GeltaksiLocation(new LatLng(40.99, 29.02), title)));
        }

        // A fresh instance shows the places were persisted, not just held in the first screen's
        // adapter.
        FavouriteAddressActivity again = start(FavouriteAddressActivity.class);
        assertEquals(2, list(again).getAdapter().getCount());
        row(again, 0).findViewById(R.id.delete).performClick();
        assertEquals(1, list(again).getAdapter().getCount());
        // A third instance shows the delete was stored and that row 0, "Moda Sahili", was the one
        // removed.
        FavouriteAddressActivity third = start(FavouriteAddressActivity.class);
        assertEquals(1, list(third).getAdapter().getCount());
        assertEquals("Kadıköy İskele", ((TextView) row(third, 0).findViewById(R.id.addressTitle)).getText().toString());
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.addressList);
    }

    static View row(Activity a, int position) {
        // Builds the row with no view to reuse, so it works without rows having been laid out on
        // screen.
        return list(a).getAdapter().getView(position, null, list(a));
    }
}
