/*
 * Checks FareCalculatorActivity. The first test logs in, picks both ends through the chooser
 * results the activity asked for, and checks price, distance, time and the drawn route. Its OK
 * then hands the ride to MainActivity, which calls the taxi. The second test, without login, feeds
 * a one-line address and a destination with no route and checks the labels show nothing extra.
 * Both wait for the pickup address from the fed position before acting.
 */
package com.selvevio.android.geltaksi_user;

import static com.selvevio.android.geltaksi_user.LocationChooserTest.NORTH;
import static com.selvevio.android.geltaksi_user.LocationChooserTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.view.View;

import com.elitis.taksibul.R;
import com.google.android.gms.maps.model.LatLng;
import com.selvevio.android.geltaksi.values.GeltaksiBrain;
import com.selvevio.android.geltaksi.values.GeltaksiLocation;
import com.selvevio.android.geltaksi.values.TransferRequest;

import java.util.Locale;

import org.junit.Test;

public class FareCalculatorTest extends AppTest {

    /**
     * Builds the result a location chooser returns. type says which end was chosen, 2 for the
     * source and 1 for the destination, matching the requests the activity sends, and the location
     * travels under geltaksilocation.
     */
    private static Intent chosen(int type, LatLng at, String title) {
        GeltaksiLocation location = new GeltaksiLocation(at, title);
        location.setZipCode("34714");
        return new Intent().putExtra("type", type).putExtra("geltaksilocation", location);
    }

    @Test
    public void fareForBothEndsThenOkCallsTheTaxiOnTheMainScreen() throws Exception {
        login();
        feedLocation(LAT, LON);
        FareCalculatorActivity fare = start(FareCalculatorActivity.class);
        waitFor(() -> text(fare, R.id.dynamicSourceLabel).startsWith("Bahariye"));

        fare.sourceButtonClicked(null);
        Intent request = started();
        assertEquals(2, request.getIntExtra("type", 0));
        // receiveResult hands the location back as if the chooser screen had returned it for this
        // request.
        shadowOf(fare).receiveResult(request, Activity.RESULT_OK, chosen(2, new LatLng(LAT, LON), "Bahariye"));
        fare.findViewById(R.id.pickupRow).performClick();
        request = started();
        assertEquals(1, request.getIntExtra("type", 0));
        shadowOf(fare).receiveResult(request, Activity.RESULT_OK, chosen(1, NORTH, "North"));

        // The price comes from a network answer, so the test waits on its final digits before
        // checking distance and time.
        waitFor(() -> text(fare, R.id.priceLabel).endsWith("16.18"));
        assertEquals(View.VISIBLE, fare.findViewById(R.id.semihs).getVisibility());
        assertEquals(app.getString(R.string._distance) + " 3.2 km", text(fare, R.id.distanceLabel));
        assertEquals(app.getString(R.string._time) + " 6 mins", text(fare, R.id.timeLabel));
        LocationChooserTest.assertRoute(fare, new LatLng(LAT, LON), NORTH);

        fare.okClick(null);
        Intent next = started();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, next);
        // The intent from okClick makes the main screen place the call itself; the visible cancel
        // button means the request exists.
        waitFor(() -> main.findViewById(R.id.cancelButton).getVisibility() == View.VISIBLE);
        TransferRequest tr = GeltaksiBrain.getInstance().transferRequest;
        assertEquals(1001, tr.id);
        assertEquals(NORTH, tr.currentRoute.destination.coordinate);
        assertEquals(View.VISIBLE, main.findViewById(R.id.aboveContainer).getVisibility());
    }

    @Test
    public void oneLineAddressAndADestinationWithoutRouteShowNoJunk() {
        feedLocation(LAT, LON);
        FareCalculatorActivity fare = start(FareCalculatorActivity.class);
        waitFor(() -> text(fare, R.id.dynamicSourceLabel).startsWith("Bahariye"));
        Address oneLine = new Address(Locale.ROOT);
        oneLine.setAddressLine(0, "Moda Caddesi 55");
        fare.centerAddressChange(oneLine);
        // A single address line becomes the label with a trailing space and nothing more.
        assertEquals("Moda Caddesi 55 ", text(fare, R.id.dynamicSourceLabel));

        // Kept to compare once the failed route answer has arrived.
        String distance = text(fare, R.id.distanceLabel);
        fare.sourceButtonClicked(null);
        shadowOf(fare).receiveResult(started(), Activity.RESULT_OK, chosen(2, new LatLng(LAT, LON), "Bahariye"));
        fare.findViewById(R.id.pickupRow).performClick();
        // out at sea: off the stand-in's roads, so the route service finds no route
        shadowOf(fare).receiveResult(started(), Activity.RESULT_OK, chosen(1, new LatLng(41.6, 29.5), "Sea"));
        // One loading dialog shown and closed means the route answer came, even though it changes
        // nothing on screen.
        waitForRequests(1);
        assertEquals(distance, text(fare, R.id.distanceLabel));
    }
}
