/*
 * Tests the rating screen of a finished ride. The @Before method calls a taxi from the main
 * screen, has the driver accept request 1001 and complete transfer 2001, then builds a Transfer
 * from the accept reply and sets it on RateDriverActivity before starting it. One test sends a
 * rating and reads it back as the driver's newest. The other adds the driver to favourites twice
 * and checks that back does not close the screen.
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cf.android.jsonserialization.PersistObject;
import cf.api.ApiManager;

import com.elitis.taksibul.R;
import com.selvevio.android.geltaksi.values.Driver;
import com.selvevio.android.geltaksi.values.GeltaksiBrain;
import com.selvevio.android.geltaksi.values.Transfer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RateDriverTest extends AppTest {
    RateDriverActivity rate;

    /** Ride 2001 of the demo user with driver 1, completed; its rating screen is open. */
    @Before
    public void completedRide() throws Exception {
        login();
        MainActivity main = CallTaxiTest.mainScreen(this);
        main.findViewById(R.id.callTaxiButton).performClick();
        waitFor(() -> GeltaksiBrain.getInstance().transferRequest != null);
        JSONObject ride = new JSONObject(driver("accept?request=1001"));
        driver("complete?transfer=2001");
        // The activity reads its ride from this static field, so it must be set before start. The
        // accept reply, turned into a HashMap, supplies the driver shown on the screen.
        RateDriverActivity.transfer = new Transfer(ApiManager.convertJsonObjectToHashmap(ride), null);
        rate = start(RateDriverActivity.class);
    }

    @Test
    public void sentRatingIsTheDriversNewestAndClosesTheScreen() {
        assertEquals("Mehmet Yılmaz", ((TextView) rate.findViewById(R.id.nameTextView)).getText().toString());
        ((RatingBar) rate.findViewById(R.id.rateDriver)).setRating(4);
        ((EditText) rate.findViewById(R.id.commentEditText)).setText("Kind and fast");
        rate.sendRating(null);
        waitFor(rate::isFinishing);

        // RatingsActivity also takes its driver from a static field, here the rated ride's driver.
        RatingsActivity.driver = RateDriverActivity.transfer.driver;
        RatingsActivity ratings = start(RatingsActivity.class);
        waitFor(() -> !ratings.ratings.isEmpty());
        HashMap<String, Object> newest = ratings.ratings.get(0);
        // Ratings are listed newest first, so index 0 is the one just sent, with the rating as the
        // integer 4.
        assertEquals(4, newest.get("rating"));
        assertEquals("Kind and fast", newest.get("comment"));
    }

    @Test
    public void driverIsAddedToFavouritesOnceAndBackIsIgnored() throws Exception {
        rate.addFavourite(null);
        assertEquals(rate.getString(R.string._success_add_favourite), ShadowToast.getTextOfLatestToast());
        rate.addFavourite(null);
        assertEquals(rate.getString(R.string._error_already_favourite), ShadowToast.getTextOfLatestToast());
        // The second add only shows the already-favourite toast. The list saved under
        // "favourite_drivers" holds a single Driver, with id 1.
        ArrayList<Object> favourites = new PersistObject().restoreArray("favourite_drivers", app,
                Driver.class.getCanonicalName());
        assertEquals(1, favourites.size());
        assertEquals(1, ((Driver) favourites.get(0)).getId());

        rate.onBackPressed();
        assertFalse(rate.isFinishing());
    }
}
