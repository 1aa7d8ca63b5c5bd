/*
 * Checks that the app's value classes and local storage keep their data across the ways the app
 * moves it. A location goes through an Android Parcel and through its own JSON, and a driver with
 * a nested vehicle goes through PersistObject's array save and restore. A transfer record is built
 * from a server-style map, a directions polyline is decoded by Utility.decodePoly, and the
 * LocalData login fields are checked around login and clear. Each test builds its input from
 * literal JSON or from members inherited from AppTest (app, LAT, LON, http, login) and then
 * asserts the fields that come back.
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import cf.android.jsonserialization.PersistObject;
import cf.api.ApiManager;
import cf.local.storage.LocalData;

import com.google.android.gms.maps.model.LatLng;
import com.selvevio.android.geltaksi.values.Driver;
import com.selvevio.android.geltaksi.values.GeltaksiLocation;
import com.selvevio.android.geltaksi.values.TransferList;
import com.selvevio.android.geltaksi_user.utilities.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ValuesTest extends AppTest {

    @Test
    public void locationSurvivesParcelAndJson() throws Exception {
        GeltaksiLocation l = new GeltaksiLocation(new LatLng(LAT, LON), "Bahariye Caddesi 45");
        l.setZipCode("34714");
        Parcel p = Parcel.obtain();
        l.writeToParcel(p, 0);
        // Writing leaves the parcel positioned after the data, so it is rewound to 0 first;
        // otherwise createFromParcel would start reading past everything that was written.
        p.setDataPosition(0);
        GeltaksiLocation back = (GeltaksiLocation) GeltaksiLocation.CREATOR.createFromParcel(p);
        GeltaksiLocation fromJson = new GeltaksiLocation();
        fromJson.fromJson(new JSONObject(l.toJson()));
        // Both copies face the same checks, so a field that only one of the two paths drops still
        // fails the test.
        for (GeltaksiLocation c : Arrays.asList(back, fromJson)) {
            assertEquals("Bahariye Caddesi 45", c.title);
            assertEquals("34714", c.getZipCode());
            assertEquals(new LatLng(LAT, LON), c.coordinate);
        }
    }

    @Test
    public void driversSurviveSaveAndRestoreArray() throws Exception {
        // The vehicle's lat and lon arrive as strings and is_in_use arrives as 1; the asserts
        // below expect a LatLng and a boolean built from them.
        Driver d = new Driver(ApiManager.convertJsonObjectToHashmap(new JSONObject("{\"id\":1,\"name\":\"Ali Kaya\","
                + "\"languages\":\"tr\",\"address\":\"Moda\",\"gsm\":\"905550000001\",\"image_url\":\"\",\"rating\":4.5,"
                + "\"vehicle\":{\"id\":101,\"driver_id\":1,\"lat\":\"40.991\",\"lon\":\"29.031\",\"is_in_use\":1,"
                + "\"license_plate\":\"34 TK 101\",\"brand\":\"Fiat\",\"model\":\"Linea\"}}")));
        PersistObject store = new PersistObject();
        store.saveArray(new ArrayList<>(Arrays.asList(d)), "drivers", app);
        // The entries are read back under the same "drivers" key they were saved with, and the
        // Driver class name is passed in, which the cast below relies on.
        List<Object> back = store.restoreArray("drivers", app, Driver.class.getName());
        Driver r = (Driver) back.get(0);
        assertEquals(1, back.size());
        assertEquals(1, r.getId());
        assertEquals("Ali Kaya", r.getName());
        assertEquals(4.5, r.getRating(), 0);
        assertEquals("34 TK 101", r.getVehicle().getLicensePlate());
        assertEquals(new LatLng(40.991, 29.031), r.getVehicle().getCoordinate());
        assertTrue(r.getVehicle().isInUse());
    }

    @Test
    public void decodePolyReadsDirectionsPolyline() throws Exception {
        JSONObject reply = new JSONObject(http("http://maps.googleapis.com/maps/api/directions/json"
                + "?origin=40.99,29.03&destination=41.03712,28.98503", null));
        String points = reply.getJSONArray("routes").getJSONObject(0)
                .getJSONObject("overview_polyline").getString("points");
        List<LatLng> line = Utility.decodePoly(points);
        // Exactly two points are expected, one at each end of the requested route; the 1e-5
        // tolerance matches the five decimal places kept by the encoded polyline format.
        assertEquals(2, line.size());
        assertEquals(40.99, line.get(0).latitude, 1e-5);
        assertEquals(29.03, line.get(0).longitude, 1e-5);
        assertEquals(41.03712, line.get(1).latitude, 1e-5);
        assertEquals(28.98503, line.get(1).longitude, 1e-5);
    }

    @Test
    public void transferListReadsDaysTimesAndEmptyFields() throws Exception {
        String json = "{\"id\":2001,\"user_id\":1,\"driver_id\":1,\"vehicle_id\":101,\"transferrequest_id\":1001,"
                + "\"checkin_at\":\"2024-05-01 14:03:00\",\"completed_at\":\"2024-05-01 14:20:30\",\"is_completed\":1,"
                + "\"is_aborted\":0,\"src_lat\":40.99,\"src_lon\":29.03,\"dest_lat\":\"\",\"dest_lon\":\"\"}";
        TransferList t = new TransferList(ApiManager.convertJsonObjectToHashmap(new JSONObject(json)));
        // The date part of checkin_at comes back as day.month.year joined by dots, and its time
        // part becomes the start time; completed_at supplies the end time the same way.
        assertEquals("01.05.2024", t.checkinDay);
        assertEquals("14:03:00", t.getStartTime());
        assertEquals("14:20:30", t.getEndTime());
        assertTrue(t.completed);
        assertFalse(t.aborted);
        assertEquals(new LatLng(40.99, 29.03), t.getSource().coordinate);
        // Empty dest_lat and dest_lon strings give a destination at (0, 0) instead of failing.
        assertEquals(new LatLng(0, 0), t.getDestination().coordinate);

        JSONObject open = new JSONObject(json).put("checkin_at", "").put("completed_at", "").put("is_completed", 0);
        TransferList o = new TransferList(ApiManager.convertJsonObjectToHashmap(open));
        // The two empty timestamps are read differently: the day stays null, while the end time is
        // an empty string.
        assertNull(o.checkinDay);
        assertEquals("", o.getEndTime());
        assertFalse(o.completed);
    }

    @Test
    public void localDataUserIdClearAndRememberMe() throws Exception {
        // Before login() the stored user id reads 0, and remember-me is true by default.
        assertEquals(0, LocalData.getUserId(app));
        assertTrue(LocalData.getRememberMe(app));
        login();
        assertEquals(1, LocalData.getUserId(app));
        assertTrue(LocalData.isUserLogged(app));
        // clear() logs the user out and resets the id to 0, but the next assert shows that the
        // saved phone credential survives it.
        LocalData.clear(app);
        assertEquals(0, LocalData.getUserId(app));
        assertFalse(LocalData.isUserLogged(app));
        assertEquals("5551234567", LocalData.getCredentials(app).get("phone"));
        LocalData.setRememberMe(app, false);
        assertFalse(LocalData.getRememberMe(app));
    }
}
