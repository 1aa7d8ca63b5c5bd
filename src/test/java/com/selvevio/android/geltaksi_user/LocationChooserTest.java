/*
 * Checks the location chooser and how the main screen uses its result: the chooser
 * reverse-geocodes the map centre into a label and returns a location with title, coordinate and
 * postal code, or a place picked from a text search. With pickup and destination set, the main
 * screen shows a route line, two markers, distance, time and price; a new pickup redraws the route
 * and removing a point clears it.
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elitis.taksibul.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.selvevio.android.geltaksi.values.GeltaksiLocation;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LocationChooserTest extends AppTest {

    /** 3200 m due north of LAT/LON: tariff "34" makes that 16.18. */
    static final LatLng NORTH = new LatLng(41.01878, 29.03);

    static GoogleMap map(FragmentActivity a) {
        // The helpers read the lines and markers drawn on this map to check what the screen shows.
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** One route line from a to b (decoded at 1e-5), a pickup and a finish marker. */
    static void assertRoute(FragmentActivity a, LatLng from, LatLng to) {
        List<PolylineOptions> lines = map(a).getPolylines();
        // Exactly one line: a redraw must replace the old line, not add another.
        assertEquals(1, lines.size());
        List<LatLng> points = lines.get(0).getPoints();
        assertEquals(from.latitude, points.get(0).latitude, 1e-5);
        assertEquals(from.longitude, points.get(0).longitude, 1e-5);
        assertEquals(to.latitude, points.get(points.size() - 1).latitude, 1e-5);
        assertEquals(to.longitude, points.get(points.size() - 1).longitude, 1e-5);
        // Counts markers with the pickup icon at from or the finish icon at to; two are expected,
        // one of each.
        int found = 0;
        for (Marker m : map(a).getMarkers()) {
            int icon = m.getOptions().getIcon().getResourceId();
            if (icon == R.drawable.customer_location && m.getPosition().equals(from)
                    || icon == R.drawable.finish_icon && m.getPosition().equals(to)) {
                found++;
            }
        }
        assertEquals(2, found);
    }

    @Test
    public void chosenDestinationShowsRouteDistanceTimeAndPrice() {
        feedLocation(LAT, LON);
        MainActivity main = start(MainActivity.class);
        // Waits for the reverse-geocoded address of LAT/LON.
        waitFor(() -> text(main, R.id.dynamicSourceLabel).startsWith("Bahariye"));
        main.findViewById(R.id.pickupRow).performClick();
        Intent request = started();
        assertEquals(LocationChooser.class.getName(), request.getComponent().getClassName());
        // The pickup row asks the chooser for type 1 and passes the current position as
        // "location".
        assertEquals(1, request.getIntExtra("type", 0));
        assertEquals(new LatLng(LAT, LON), request.getParcelableExtra("location"));

        LocationChooser chooser = start(LocationChooser.class, request);
        waitFor(() -> text(chooser, R.id.dynamicSourceLabel).startsWith("Bahariye"));
        map(chooser).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(NORTH, 15)));
        // Moving the camera starts a new lookup; the label passes through the loading text, and
        // only the final address for NORTH counts.
        waitFor(() -> !text(chooser, R.id.dynamicSourceLabel).startsWith("Bahariye")
                && !text(chooser, R.id.dynamicSourceLabel).equals(app.getString(R.string._loading)));
        String title = text(chooser, R.id.dynamicSourceLabel);
        chooser.findViewById(R.id.ok).performClick();
        assertTrue(chooser.isFinishing());
        // OK returns the label shown at that moment as title and the map centre as coordinate.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        GeltaksiLocation chosen = result.getParcelableExtra("geltaksilocation");
        assertEquals(title, chosen.title);
        assertEquals(NORTH, chosen.coordinate);
        assertEquals("34718", chosen.getZipCode());

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        // Waiting on the price makes sure the route results are on screen.
        waitFor(() -> text(main, R.id.priceLabel).endsWith("16.18"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.aboveContainer).getVisibility());
        assertEquals(title, text(main, R.id.destLabel));
        assertEquals(app.getString(R.string._distance) + " 3.2 km", text(main, R.id.distanceLabel));
        assertEquals(app.getString(R.string._time) + " 6 mins", text(main, R.id.timeLabel));
        assertEquals(app.getString(R.string._estimated_price) + " 16.18", text(main, R.id.priceLabel));
        assertRoute(main, new LatLng(LAT, LON), NORTH);
    }

    @Test
    public void placeSearchListsPlacesAndATapBecomesTheNewPickupThenRemovePointHidesRoute() {
        feedLocation(LAT, LON);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> text(main, R.id.dynamicSourceLabel).startsWith("Bahariye"));
        Intent data = new Intent().putExtra("type", 1)
                .putExtra("geltaksilocation", new GeltaksiLocation(NORTH, "North"));
        // A type 1 result makes NORTH the destination while the pickup stays at the current
        // position, so one route line appears.
        main.onActivityResult(MainActivity.RESULT_LOCATION_CHOOSE, Activity.RESULT_OK, data);
        waitFor(() -> map(main).getPolylines().size() == 1);

        main.findViewById(R.id.sourceLabel).performClick();
        Intent request = started();
        assertEquals(2, request.getIntExtra("type", 0));
        LocationChooser chooser = start(LocationChooser.class, request);
        ListView list = (ListView) chooser.findViewById(R.id.placesList);
        chooser.onQueryTextChange("moda");
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Clearing the query hides the list at once, with no waiting.
        chooser.onQueryTextChange("");
        assertEquals(View.GONE, list.getVisibility());
        chooser.onQueryTextChange("moda");
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Moda Caddesi 55", ((TextView) row.findViewById(R.id.title)).getText().toString());
        list.performItemClick(row, 0, 0);
        // The chooser finishes only after further asynchronous work following the tap, hence the
        // wait.
        waitFor(chooser::isFinishing);
        Intent result = shadowOf(chooser).getResultIntent();
        GeltaksiLocation place = result.getParcelableExtra("geltaksilocation");
        assertEquals("Moda Caddesi 55, Kadıköy, 34710 İstanbul, Türkiye", place.title);
        assertEquals("the place's own postal code, not the map centre's 34714", "34710", place.getZipCode());

        shadowOf(main).receiveResult(request, shadowOf(chooser).getResultCode(), result);
        assertEquals(place.title, text(main, R.id.sourceLabel));
        // A line from LAT/LON already exists, so the wait also requires a start south of LAT,
        // showing the line was redrawn from the new pickup at 40.9855.
        waitFor(() -> map(main).getPolylines().size() == 1
                && map(main).getPolylines().get(0).getPoints().get(0).latitude < LAT);
        assertRoute(main, new LatLng(40.9855, 29.0270), NORTH);

        main.findViewById(R.id.destLabel).performClick();
        // The destination label opens a dialog whose item 1 removes the point, hiding the route
        // panel and line.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(View.GONE, main.findViewById(R.id.aboveContainer).getVisibility());
        assertEquals(0, map(main).getPolylines().size());
    }
}
