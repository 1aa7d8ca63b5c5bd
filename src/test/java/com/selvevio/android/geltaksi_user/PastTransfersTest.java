/*
 * Tests the past-transfers list, its detail screen and the driver's paged ratings against server
 * data that each test builds first. transfer() sends a signed ride request as the logged-in user
 * and has a driver accept it, and driver commands then check in, move, complete or abort each
 * ride. The first test walks from the list to the detail, then to the ratings. It also loads a
 * second ratings page through the pull-to-refresh listener, reached by reflection, and checks that
 * a failing page loads nothing. The second test fails the detail requests and checks the screens
 * cope, including a detail started with no list.
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cf.api.WebManager;
import cf.local.storage.LocalData;

import com.elitis.taksibul.R;
import com.foound.widget.AmazingListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PastTransfersTest extends AppTest {

    @Test
    public void transfersByDayThenDetailThenDriverRatingsPaged() throws Exception {
        login();
        String key = LocalData.getPrivateKey(app);
        // The completed ride has no destination and the aborted one has one. Both are checked in,
        // so both get a day and are listed.
        int done = transfer(key, false), aborted = transfer(key, true);
        driver("checkin?transfer=" + done);
        driver("checkin?transfer=" + aborted);
        // Called without a destination: the ride ends where the driver completes it.
        driver("move?vehicle=101&lat=40.983&lon=29.025");
        driver("complete?transfer=" + done);
        driver("abort?transfer=" + aborted);
        transfer(key, true); // accepted, never checked in: no day, so not listed

        TransferActivity transfers = start(TransferActivity.class);
        AmazingListView list = (AmazingListView) transfers.findViewById(R.id.amazingListView1);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        // Both rides fall on today, so only the first row shows the day header. The aborted ride
        // is row 0 and the completed one is row 1.
        View first = adapter.getView(0, null, list), second = adapter.getView(1, null, list);
        assertEquals(today, text(first, R.id.header_title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.header_title).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.header_title).getVisibility());
        assertEquals(transfers.getString(R.string._aborted), text(first, R.id.status));
        assertEquals(transfers.getString(R.string._completed), text(second, R.id.status));
        // An aborted ride has no end time, so its end label is empty.
        assertEquals("", text(first, R.id.endTime));
        assertTrue(text(second, R.id.startTime).matches("\\d\\d:\\d\\d:\\d\\d"));

        // The click is checked through the intent it produced. The test then starts the detail
        // screen itself from that same intent.
        list.performItemClick(second, 1, 1);
        Intent next = started();
        assertEquals(TransferDetailActivity.class.getName(), next.getComponent().getClassName());
        TransferDetailActivity detail = start(TransferDetailActivity.class, next);
        // Both labels are filled after start, so the wait covers both before any text is asserted.
        waitFor(() -> !text(detail.getWindow().getDecorView(), R.id.driverNameTextView).isEmpty()
                && !text(detail.getWindow().getDecorView(), R.id.distanceLabel).isEmpty());
        View d = detail.getWindow().getDecorView();
        assertEquals(today, detail.getTitle().toString());
        assertEquals("Mehmet Yılmaz", text(d, R.id.driverNameTextView));
        assertEquals("Fiat,Doblo 34 TK 1001", text(d, R.id.vehicleBrandTextView));
        // The distance is shown with one decimal and comes out under one km for this ride. The
        // assertion message shows the actual text on failure.
        assertTrue(text(d, R.id.distanceLabel), text(d, R.id.distanceLabel).matches("0\\.\\d km"));
        assertTrue(text(d, R.id.timeLabel).startsWith(detail.getString(R.string._time) + " "));
        assertEquals(text(second, R.id.startTime), text(d, R.id.startLabel));
        GoogleMap map = ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // The map shows two markers, the second at the completion point 40.983, and one route
        // polyline between them.
        assertEquals(2, map.getMarkers().size());
        assertEquals(40.983, map.getMarkers().get(1).getPosition().latitude, 1e-9);
        assertEquals(1, map.getPolylines().size());

        // Handlers such as showRatings are called directly, as their buttons would call them, with
        // null for the View.
        detail.showRatings(null);
        RatingsActivity ratings = start(RatingsActivity.class, started());
        assertEquals("Mehmet Yılmaz", ratings.getTitle().toString());
        PullToRefreshListView ratingsList = (PullToRefreshListView) ratings.findViewById(R.id.ratingsList);
        // The first page holds 20 ratings. The refresh listener is a private field of
        // PullToRefreshBase, so reflection reads it and calls it as a pull would, and the next
        // page brings the total to 25.
        waitFor(() -> rows(ratingsList).getCount() == 20);
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener) f.get(ratingsList)).onRefresh(ratingsList);
        waitFor(() -> rows(ratingsList).getCount() == 25);
        ListAdapter rows = rows(ratingsList);
        // Rows run newest first across both pages: row 0 is the latest rating and row 24 the
        // oldest.
        assertEquals("2024-03-25 16:48:00", text(rows.getView(0, null, null), R.id.dateTextView));
        assertEquals("2024-03-01 08:00:00", text(rows.getView(24, null, null), R.id.dateTextView));

        // A page that fails to load ends the pull and says so.
        http("http://dev.cabcall.example/standin/fail?path=/api/user/driverratings", null);
        // The refreshing flag is cleared first. The later isRefreshing check then shows that the
        // failure path itself ended the pull.
        ratingsList.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener) f.get(ratingsList)).onRefresh(ratingsList);
        waitFor(() -> app.getString(R.string._error_server).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ratingsList.isRefreshing());
        // The failed page adds no rows and removes none; the 25 already loaded remain.
        assertEquals(25, rows(ratingsList).getCount());
    }

    @Test
    public void detailWithoutRouteOrDetailsOrItsListDoesNotCrash() throws Exception {
        login();
        int far = transfer(LocalData.getPrivateKey(app), false);
        driver("checkin?transfer=" + far);
        driver("move?vehicle=101&lat=41.6&lon=29.5"); // ends out at sea: no route on the stand-in's roads
        driver("complete?transfer=" + far);
        TransferActivity transfers = start(TransferActivity.class);
        AmazingListView list = (AmazingListView) transfers.findViewById(R.id.amazingListView1);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Only the details request is made to fail. Together with the route that cannot be found
        // at sea, the detail screen gets neither a route nor details.
        http("http://dev.cabcall.example/standin/fail?path=/api/user/transferdetails", null);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        TransferDetailActivity detail = start(TransferDetailActivity.class, started());
        // the list's, the route's and the details' requests
        waitForRequests(3);
        // The server-error toast comes from the failed details, and the distance label stays
        // empty.
        assertEquals(app.getString(R.string._error_server), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(detail.getWindow().getDecorView(), R.id.distanceLabel));
        detail.showRatings(null); // the details never came: there is no driver to rate
        assertNull(started());

        TransferDetailActivity.transferList = null; // a new process after the app was killed
        // With the static list gone, the detail screen has nothing to show and finishes while it
        // starts.
        assertTrue(start(TransferDetailActivity.class).isFinishing());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The ratings rows, without the pull-to-refresh list's loading header and footer. */
    static ListAdapter rows(PullToRefreshListView list) {
        ListAdapter a = list.getRefreshableView().getAdapter();
        // When a ListView has headers or footers it wraps its adapter in HeaderViewListAdapter,
        // and unwrapping leaves only the rating rows. Before any adapter is set, an empty
        // ArrayAdapter is returned so that getCount() gives 0 and polling in waitFor does not fail
        // on null.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter()
                : a != null ? a : new ArrayAdapter<String>(list.getContext(), 0);
    }

    /** A call from LAT/LON (hashed as WebManager does) accepted by the nearest free driver; returns the transfer id. */
    static int transfer(String key, boolean withDestination) throws Exception {
        HashMap<String, Object> p = new HashMap<>();
        // The payload carries method, action and a timestamp in seconds alongside the ride fields.
        p.put("uid", "1");
        p.put("src_lat", LAT);
        p.put("src_lon", LON);
        if (withDestination) {
            p.put("dest_lat", 40.983);
            p.put("dest_lon", 29.025);
        }
        p.put("method", "POST");
        p.put("action", "api/user/transferrequest");
        p.put("timestamp", System.currentTimeMillis() / 1000);
        // The JSON is serialized once, so the exact string that is URL-encoded and sent is also
        // the one signed with HMAC-SHA256 under the user's key. The HashMap's key order therefore
        // cannot make them differ.
        String payload = new JSONObject(p).toString();
        String reply = http(WebManager.HOST + "api/user/transferrequest", "payload=" + URLEncoder.encode(payload, "UTF-8")
                + "&hash=" + new WebManager(null).hmacsha256(key, payload));
        // The id in the request reply is what the driver accepts. The id in the accept reply is
        // the transfer id that the checkin, complete and abort commands take.
        return new JSONObject(driver("accept?request=" + new JSONObject(reply).getInt("id"))).getInt("id");
    }
}
