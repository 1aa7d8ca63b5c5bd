/*
 * Drives a taxi call from start to finish against the server the tests start. Each test logs in
 * the demo user, opens MainActivity at LAT/LON and presses the call button. It then plays the
 * driver's side through the driver() routes and advances the clock so the brain's polls pick up
 * each change. calling() and accepted() must run in that order, because accepted() accepts request
 * 1001, which calling() created. They fill main and brain, and the screen is read back through
 * text(), visibility(), menu() and dialog().
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.Menu;
import com.elitis.taksibul.R;
import com.selvevio.android.geltaksi.values.GeltaksiBrain;
import com.selvevio.android.geltaksi.values.GeltaksiLocation;
import com.selvevio.android.geltaksi_user.authentication.LoginActivity;
import com.selvevio.android.geltaksi_user.utilities.CFAudioManager;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

public class CallTaxiTest extends AppTest {
    /**
     * Set by calling() or by a test through mainScreen(). The view helpers below read it, so one
     * of those must run first.
     */
    MainActivity main;
    /**
     * Taken after login in calling(), because AppTest's reset clears the brain singleton before
     * each test.
     */
    GeltaksiBrain brain;

    @Test
    public void callAcceptCloseCheckinCompleteOpensRating() throws Exception {
        calling();
        ShadowSoundPool sounds = shadowOf(CFAudioManager.sharedInstance(main).soundPool);
        sounds.clearPlayed(); // the player is shared by every test
        // The request id the server answered with; the driver routes below address it as 1001.
        assertEquals(1001, brain.transferRequest.id);
        assertEquals(main.getString(R.string._status_calling_taxi_around), text(R.id.messageBoxLabel));
        assertEquals(View.VISIBLE, visibility(R.id.cancelButton));
        assertNotEquals(View.VISIBLE, visibility(R.id.callTaxiButton));
        // With no ride yet the menu lacks item 1071, the item the abort test later selects.
        assertNull(menu().findItem(1071));

        accepted();
        assertEquals("Mehmet Yılmaz", text(R.id.driverNameTextView));
        assertEquals("34 TK 1001, Fiat", text(R.id.vehicleBrandTextView));
        assertEquals("Türkçe, English", text(R.id.driverLanguagesTextView));
        assertEquals(View.VISIBLE, visibility(R.id.driver_container));
        assertEquals(View.GONE, visibility(R.id.bottom_container));
        assertNotNull(menu().findItem(1071));
        // On acceptance only ring has played; taxi_ok is checked again after the close alert.
        assertTrue(sounds.wasResourcePlayed(R.raw.ring));
        assertFalse(sounds.wasResourcePlayed(R.raw.taxi_ok));

        // by the next poll the driver poll has listed vehicle 101, ~180 m from the pickup
        clock(10);
        waitFor(() -> dialog(R.string._status_taxi_close) != null);
        // One more second of app time runs what fell due after the alert appeared, before the
        // sound is checked.
        clock(1);
        assertTrue(sounds.wasResourcePlayed(R.raw.taxi_ok));

        // The check-in reaches the app only at its next poll, hence the ten seconds of app time
        // and the wait on alreadyCheckin.
        driver("checkin?transfer=2001");
        clock(10);
        waitFor(() -> brain.transfer.alreadyCheckin);
        assertEquals(main.getString(R.string._status_taxi_checkin), text(R.id.messageBoxLabel));
        // each poll measures to vehicle 101 as the driver poll listed it, ~180 m from the pickup
        assertTrue(text(R.id.driverDistanceTextView).matches(".* 0\\.1\\d km"));

        clock(10); // past the request's 30 s expiry: the ride goes on
        assertEquals(View.VISIBLE, visibility(R.id.driver_container));

        driver("complete?transfer=2001");
        clock(10);
        // The brain drops the transfer once a poll reports it complete; the extra second runs what
        // fell due before the started activity is read.
        waitFor(() -> brain.transfer == null);
        clock(1);
        Intent rating = started();
        assertEquals(RateDriverActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals(2001, RateDriverActivity.transfer.getId());
        assertNotEquals("check-in shown once", View.VISIBLE, visibility(R.id.messageBox));
        assertEquals(View.VISIBLE, visibility(R.id.bottom_container));
        assertEquals(View.GONE, visibility(R.id.driver_container));
        assertNull(menu().findItem(1071));
    }

    @Test
    public void driverOutsideTheListedTaxisIsNotReportedClose() throws Exception {
        calling();
        // The driver is moved before acceptance, so the first transfer the app sees already has
        // him out of range. With no listed vehicle to measure to, the distance label stays empty
        // and no close alert comes.
        driver("move?vehicle=101&lat=41.045&lon=29.03"); // 6 km north: beyond the 5 km taxi list
        accepted();
        assertEquals("Mehmet Yılmaz", text(R.id.driverNameTextView));
        assertNull(dialog(R.string._status_taxi_close));
        assertEquals("", text(R.id.driverDistanceTextView));
    }

    @Test
    public void cancelButtonCancelsTheCall() throws Exception {
        calling();
        // Cancelling sends a request; waitFor runs the looper until its answer clears the brain's
        // request.
        main.findViewById(R.id.cancelButton).performClick();
        waitFor(() -> brain.transferRequest == null);
        clock(1);
        assertEquals(View.VISIBLE, visibility(R.id.callTaxiButton));
        assertEquals(View.GONE, visibility(R.id.cancelButton));
        assertNotEquals(View.VISIBLE, visibility(R.id.messageBox));
        // Once cancelled the server no longer knows request 1001, so a late accept answers
        // _error_not_found.
        assertTrue(driver("accept?request=1001").contains("_error_not_found"));
    }

    @Test
    public void unansweredCallExpiresAndOffersTaxiStands() throws Exception {
        calling();
        // Thirty seconds of app time without an accept let the request expire.
        clock(30);
        waitFor(() -> dialog(R.string._error_no_vehicles_in_range) != null);
        assertTrue(driver("accept?request=1001").contains("_error_not_found"));
        assertEquals(View.VISIBLE, visibility(R.id.callTaxiButton));
        // Confirming the alert opens AroundMeActivity with the pickup as its location extra, so
        // taxi stands near it can be shown.
        ok(dialog(R.string._error_no_vehicles_in_range));
        Intent stands = started();
        assertEquals(AroundMeActivity.class.getName(), stands.getComponent().getClassName());
        GeltaksiLocation pickup = stands.getParcelableExtra("location");
        assertEquals(LAT, pickup.coordinate.latitude, 1e-9);
        assertEquals(LON, pickup.coordinate.longitude, 1e-9);
    }

    @Test
    public void noFreeTaxiInRangeShowsNoVehiclesDialog() throws Exception {
        login();
        main = mainScreen(this);
        feedLocation(41.2, 29.5); // the pickup is the device's position, 45 km from every taxi
        main.findViewById(R.id.callTaxiButton).performClick();
        waitFor(() -> dialog(R.string._error_no_vehicles_in_range) != null);
        // The call stopped at the alert, so the brain holds no request.
        assertNull(GeltaksiBrain.getInstance().transferRequest);
    }

    @Test
    public void callingLoggedOutAsksToLogIn() {
        // No login() here, so the button ends at the login alert, whose OK opens LoginActivity.
        main = mainScreen(this);
        main.findViewById(R.id.callTaxiButton).performClick();
        ok(dialog(R.string._login_error));
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertNull(GeltaksiBrain.getInstance().transferRequest);
    }

    @Test
    public void userAbortsTheRideFromTheMenu() throws Exception {
        calling();
        accepted();
        // menu() rebuilds the menu for the accepted ride; selecting 1071 asks for confirmation
        // before aborting.
        main.onOptionsItemSelected(menu().findItem(1071));
        ok(dialog(R.string._status_abort_transfer_dialog));
        waitFor(() -> brain.transfer == null);
        assertEquals(main.getString(R.string._status_user_transfer_aborted), text(R.id.messageBoxLabel));
        assertEquals(View.GONE, visibility(R.id.driver_container));
        assertNull(brain.transferRequest);
        // A check-in on the aborted transfer reports is_aborted 1, which shows the abort reached
        // the server.
        assertTrue(driver("checkin?transfer=2001").contains("\"is_aborted\":1"));
    }

    @Test
    public void driverAbortsTheRide() throws Exception {
        calling();
        accepted();
        // The driver side aborts; the next ten-second poll tells the app, which shows the declined
        // message and restores the call controls.
        driver("abort?transfer=2001");
        clock(10);
        waitFor(() -> brain.transfer == null);
        assertEquals(main.getString(R.string._status_taxi_declined), text(R.id.messageBoxLabel));
        assertEquals(View.VISIBLE, visibility(R.id.bottom_container));
        assertEquals(View.GONE, visibility(R.id.driver_container));
        assertNull(brain.transferRequest);
    }

    /** The main screen at LAT/LON once its centre has become the pickup address. */
    static MainActivity mainScreen(AppTest test) {
        // The position is fed before the activity starts, so the screen opens with a known
        // position. Waiting on source keeps tests from pressing call before a pickup exists.
        test.feedLocation(LAT, LON);
        MainActivity main = test.start(MainActivity.class);
        waitFor(() -> main.source != null);
        return main;
    }

    /** The logged-in demo user has pressed the call button and the stand-in holds the request. */
    private void calling() throws Exception {
        login();
        main = mainScreen(this);
        brain = GeltaksiBrain.getInstance();
        main.findViewById(R.id.callTaxiButton).performClick();
        // waitFor runs the looper until the server's answer sets the request; clock(1) then lets
        // what fell due with it run.
        waitFor(() -> brain.transferRequest != null);
        clock(1);
    }

    /** Driver 1 accepts request 1001; the brain's next 10 s poll brings the transfer. */
    private void accepted() throws Exception {
        // clock(10) makes the brain's next poll due, and waitFor runs the looper until its network
        // answer brings the transfer.
        driver("accept?request=1001");
        clock(10);
        waitFor(() -> brain.transfer != null);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    private Menu menu() {
        // A fresh menu, wrapped for ActionBarSherlock, is filled by onCreateOptionsMenu on each
        // call, so it shows the items for the current state.
        Menu m = new MenuWrapper(new RoboMenu(main));
        main.onCreateOptionsMenu(m);
        return m;
    }

    /** The alert on screen with this message, or null. */
    private AlertDialog dialog(int message) {
        // Scans every dialog shown so far, skips closed ones and compares each message with the
        // string resource; the first match is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && main.getString(message).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static void ok(AlertDialog dialog) {
        // Presses the positive button, then moves app time a second so what the click posted runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clock(1);
    }
}
