/*
 * UI tests for the main map screen. openMain logs in, feeds a fixed location, starts MainActivity
 * and waits until the pickup label shows the expected address. The helpers then read the camera
 * and markers through the map fragment. The tests advance the clock to drive the periodic taxi
 * refresh and the return to tracking after a pan, simulate a pan with drag, and hand addresses
 * straight to centerAddressChange to see when the pickup is kept. Every helper reads the field
 * main, which only openMain sets, so openMain has to run first in each test.
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elitis.taksibul.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.selvevio.android.geltaksi.values.GeltaksiBrain;
import com.selvevio.android.geltaksi.values.GeltaksiLocation;
import com.selvevio.android.geltaksi.values.MapState;

import java.util.Locale;

import org.junit.Test;

public class MainMapTest extends AppTest {

    private MainActivity main;

    /**
     * Wraps the common start-up: a logged-in user, a location at LAT/LON and a running
     * MainActivity with its pickup label filled, ready for map assertions.
     */
    private MainActivity openMain() throws Exception {
        login();
        feedLocation(LAT, LON);
        main = start(MainActivity.class);
        TextView label = (TextView) main.findViewById(R.id.dynamicSourceLabel);
        // The label gets its text after the activity has started, not during start, so tests wait
        // for its prefix before they touch the camera or main.source.
        waitFor(() -> label.getText().toString().startsWith("Bahariye Caddesi 45 Kadıköy"));
        return main;
    }

    private GoogleMap map() {
        return ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private LatLng camera() {
        return map().getCameraPosition().target;
    }

    /**
     * Counts markers by icon resource id. In the first test this splits the 6 taxis into 4 with
     * the plain icon and 2 with the red one.
     */
    private long count(int icon) {
        return map().getMarkers().stream().filter(m -> m.getOptions().getIcon().getResourceId() == icon).count();
    }

    /**
     * Exact double comparison is used because the expected values are the same literals sent in
     * the move command. A marker matches only if both coordinates are identical.
     */
    private boolean taxiAt(double lat, double lon) {
        for (Marker m : map().getMarkers()) {
            if (m.getPosition().latitude == lat && m.getPosition().longitude == lon) {
                return true;
            }
        }
        return false;
    }

    /** A finger held on the map view for a second while it drags 200 px down. */
    private void drag() {
        // The map fragment's own view receives the touches, as a finger on the map would.
        View view = main.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 300, 0));
        // Advancing the clock between DOWN and MOVE makes the gesture last one second. MOVE and UP
        // keep the original down time, so the view treats all three as one gesture.
        clock(1);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, 300, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, 300, 500, 0));
    }

    @Test
    public void mapShowsPickupAddressAndRefreshesTaxisAround() throws Exception {
        openMain();
        assertEquals(LAT, camera().latitude, 1e-9);
        // No taxis show right after opening. They come with the first refresh, which is due within
        // the next 5 s.
        assertEquals(0, map().getMarkers().size());
        clock(5);
        waitFor(() -> map().getMarkers().size() == 6);
        assertEquals(4, count(R.drawable.taxi_top_48dp));
        assertEquals(2, count(R.drawable.taxi_top_red_48dp));

        driver("move?vehicle=101&lat=40.995&lon=29.035");
        // The first refresh came at 5 s. A move made just after it is still absent at +15 s and
        // present by +20 s, which pins the refresh period to that window.
        clock(15);
        assertFalse(taxiAt(40.995, 29.035));
        clock(5);
        waitFor(() -> taxiAt(40.995, 29.035));
        assertEquals(6, map().getMarkers().size());
        GeltaksiBrain brain = GeltaksiBrain.getInstance();
        assertNull("nothing is pending on the server", brain.transferRequest);

        brain.stopUpdatingTaxiDriversAround(); // as a pause would, then a resume
        brain.startUpdatingTaxiDriversAround();
        driver("move?vehicle=101&lat=40.996&lon=29.036");
        // After stop and start the refresh schedule begins again, so 5 s is enough here instead of
        // the 20 s seen above.
        clock(5);
        waitFor(() -> taxiAt(40.996, 29.036));
    }

    @Test
    public void mapFollowsUserUntilPannedThenAgainAfterTwoMinutesOrOnLocationButton() throws Exception {
        openMain();
        feedLocation(LAT + 0.001, LON);
        // Each poll advances one second so that location delivery and the camera update can run.
        // The loop ends once the camera latitude equals the new fix within 1e-9.
        waitFor(() -> {
            clock(1);
            return Math.abs(camera().latitude - (LAT + 0.001)) < 1e-9;
        });
        assertEquals(MapState.TRACKING, main.mapState);

        drag();
        assertEquals(MapState.USERMOVED, main.mapState);
        LatLng panned = camera();
        // Dragging the finger down pulls the map down, which moves the camera target north, past
        // even the next fix at LAT + 0.002.
        assertTrue(panned.latitude > LAT + 0.002);
        feedLocation(LAT + 0.002, LON);
        // 110 s is short of two minutes, so the state stays USERMOVED and the camera ignores the
        // newer fix.
        clock(110);
        assertEquals(MapState.USERMOVED, main.mapState);
        assertEquals(panned, camera());
        // Another 10 s reaches 120 s after the drag. The map goes back to TRACKING and moves to
        // the latest fix at LAT + 0.002.
        clock(10);
        assertEquals(MapState.TRACKING, main.mapState);
        assertEquals(LAT + 0.002, camera().latitude, 1e-9);

        drag();
        assertEquals(MapState.USERMOVED, main.mapState);
        // Unlike the timeout, the location button restores tracking at once.
        main.findViewById(R.id.currentLocation).performClick();
        assertEquals(MapState.TRACKING, main.mapState);
        assertEquals(LAT + 0.002, camera().latitude, 1e-9);
    }

    @Test
    public void centerAddressIsIgnoredWhileRoutingOrCallingAndZipIsCutToFive() throws Exception {
        openMain();
        TextView label = (TextView) main.findViewById(R.id.dynamicSourceLabel);
        main.centerAddressChange(address("Moda Caddesi 55", "34710 İstanbul"));
        assertEquals("Moda Caddesi 55 ", label.getText().toString());
        assertEquals("34710", main.source.getZipCode());

        GeltaksiLocation source = main.source;
        // While a destination is shown, a new centre address replaces neither the source object
        // nor the label text.
        main.showDestination();
        main.centerAddressChange(address("Kuşdili Caddesi 15", "34714"));
        assertSame(source, main.source);
        assertEquals("Moda Caddesi 55 ", label.getText().toString());

        main.hideDestination();
        main.findViewById(R.id.callTaxiButton).performClick();
        // Once the taxi call is pending, centre changes are ignored as well. The assertNotEquals
        // makes sure the check is not passing merely because the ignored address was already on
        // screen.
        waitFor(() -> GeltaksiBrain.getInstance().transferRequest != null);
        source = main.source;
        String shown = label.getText().toString();
        main.centerAddressChange(address("Kuşdili Caddesi 15", "34714"));
        assertSame(source, main.source);
        assertEquals(shown, label.getText().toString());
        assertNotEquals("Kuşdili Caddesi 15 ", shown);
    }

    private static Address address(String line, String zip) {
        Address a = new Address(Locale.ROOT);
        a.setAddressLine(0, line);
        a.setAddressLine(1, "");
        a.setAddressLine(2, zip);
        return a;
    }
}
