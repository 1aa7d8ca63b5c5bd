/*
 * Tests the taxi-stand screens. aroundMe starts AroundMeActivity with a GeltaksiLocation at
 * LAT/LON and waits for its list adapter. One test checks the eight stands sorted by distance,
 * their row and detail texts, and PlaceActivity's mail, website and call intents. The other opens
 * the stands on a map and checks the markers and the detail panel behind an info window. It also
 * checks how the panel closes and the panel's contact intents. Stands pass between screens through
 * the static fields PlaceActivity.poi and PlaceOnMapActivity.pois, next to the intents started.
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cf.android.location.TaxiPOI;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.elitis.taksibul.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.selvevio.android.geltaksi.values.GeltaksiLocation;

import java.util.List;

import org.junit.Test;

public class TaxiStandsTest extends AppTest {

    private AroundMeActivity aroundMe() {
        Intent i = new Intent(app, AroundMeActivity.class);
        i.putExtra("location", new GeltaksiLocation(new LatLng(LAT, LON), "Bahariye Caddesi 45"));
        AroundMeActivity a = start(AroundMeActivity.class, i);
        ListView list = (ListView) a.findViewById(R.id.placesList);
        // The adapter is set only once the stands have loaded, so waiting for it means the rows
        // exist.
        waitFor(() -> list.getAdapter() != null);
        return a;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void standsWithinFiveKmListedNearestFirstAndOneOpensItsDetail() {
        AroundMeActivity a = aroundMe();
        ListView list = (ListView) a.findViewById(R.id.placesList);
        assertEquals(8, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Altıyol Taksi", text(row, R.id.title));
        // The detail line is the distance to two decimals, " - ", and the stand's address.
        assertEquals("0.14 km - Altıyol, Kadıköy", text(row, R.id.detail));
        // Each stand's distance is no greater than the next one's, which checks nearest-first
        // order across all eight.
        for (int i = 1; i < 8; i++) {
            assertTrue(((TaxiPOI) list.getAdapter().getItem(i - 1)).getDistance()
                    <= ((TaxiPOI) list.getAdapter().getItem(i)).getDistance());
        }

        list.performItemClick(row, 0, 0);
        Intent next = started();
        // The clicked stand reaches PlaceActivity as the same object, through the static poi
        // field.
        assertSame(list.getAdapter().getItem(0), PlaceActivity.poi);
        PlaceActivity place = start(PlaceActivity.class, next);
        View content = place.findViewById(R.id.name).getRootView();
        assertEquals("Altıyol Taksi", text(content, R.id.name));
        assertEquals("0.14 km", text(content, R.id.distance));
        assertEquals("Altıyol, Kadıköy", text(content, R.id.address));
        // This stand's phone row is hidden, yet onPhone below still yields a CALL intent with a
        // tel: number.
        assertEquals(View.GONE, place.findViewById(R.id.phoneContainer).getVisibility());

        place.onEmail(null);
        // Mail goes through a chooser, with the actual send intent in EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The address shown on the detail is the one mailed.
        assertEquals(place.getString(R.string.company_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        place.onWebsite(null);
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.cabfinder.example", web.getDataString());
        place.onPhone(null);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getDataString().startsWith("tel:"));
    }

    @Test
    public void standsOnMapOpenTheirDetailPanel() {
        AroundMeActivity a = aroundMe();
        a.onOptionsItemSelected(new ActionMenuItem(a, 0, 1454, 0, 0, ""));
        Intent next = started();
        // The selected menu item hands all eight stands to the map screen through its static list.
        assertEquals(8, PlaceOnMapActivity.pois.size());
        PlaceOnMapActivity map = start(PlaceOnMapActivity.class, next);
        GoogleMap gm = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Markers are added only after a clock tick. Then there are nine: the given location first
        // with its info window open, followed by the eight stands with the taxi icon.
        assertEquals(0, gm.getMarkers().size());
        clock(1);
        List<Marker> markers = gm.getMarkers();
        assertEquals(9, markers.size());
        assertEquals("Bahariye Caddesi 45", markers.get(0).getTitle());
        assertTrue(markers.get(0).isInfoWindowShown());
        assertEquals(R.drawable.taxi_top_48dp, markers.get(1).getOptions().getIcon().getResourceId());

        View panel = map.findViewById(R.id.placeDetail);
        Marker bahariye = markers.stream().filter(m -> m.getTitle().equals("Bahariye Taksi")).findFirst().get();
        // Clicking a stand's info window fills the detail panel with that stand's name and
        // address.
        gm.performInfoWindowClick(bahariye);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Bahariye Taksi", text(panel, R.id.poiName));
        assertEquals("Bahariye Caddesi, Kadıköy", text(panel, R.id.poiAddress));
        map.findViewById(R.id.dismiss).performClick();
        // The panel is gone only after the clock advances, not directly on the click.
        clock(1);
        assertFalse(panel.isShown());

        gm.performInfoWindowClick(bahariye);
        // Back closes the open panel and leaves the activity running.
        map.onBackPressed();
        clock(1);
        assertFalse(panel.isShown());
        assertFalse(map.isFinishing());

        // The panel's handlers still give a mail chooser, a VIEW intent for the site and a CALL
        // intent once the panel is closed.
        map.onMail(null);
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@taxi-company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        map.onWebsite(null);
        assertEquals("http://www.cabfinder.example", started().getDataString());
        map.onPhone(null);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
    }
}
