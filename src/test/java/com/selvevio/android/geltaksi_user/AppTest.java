package com.selvevio.android.geltaksi_user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import cf.api.ApiManager;
import cf.local.storage.LocalData;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selvevio.android.geltaksi.values.GeltaksiBrain;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import standin.StandinServer;

/**
 * Base of the tests: the stand-in server runs, its state is reset, the app's singletons start anew,
 * and helpers wait for the app's asynchronous answers by running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppTest.KeepResponseHandlers.class,
        instrumentedPackages = "com.loopj.android.http")
public abstract class AppTest {
    /** Kadıköy, beside the stand-in's free taxis and taxi stands. */
    static final double LAT = 40.99, LON = 29.03;
    static final String GSM = "905551234567", PASSWORD = "secret1";

    protected Application app;

    @BeforeClass
    public static void startServer() {
        StandinServer.start();
    }

    @Before
    public void resetState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        http("http://dev.cabcall.example/standin/reset", null);
        // A new process: no brain, and no local receivers of earlier tests' screens.
        for (Field single : new Field[] {GeltaksiBrain.class.getDeclaredField("instance"),
                LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
            single.setAccessible(true);
            single.set(null, null);
        }
        MyApplication.currentLocation = null;
    }

    /** The start's own handlers (MyApplication's api/diff) are made before {@code @Before}: keep them until now. */
    @After
    public void dropHandlers() {
        KeepResponseHandlers.kept.clear();
    }

    /**
     * loopj 1.4.4 delivers an answer to its response handler through a weak reference, and the app
     * keeps no other; while Robolectric's paused main looper holds the answer a garbage collection
     * can drop it. The tests keep every handler until the test ends.
     */
    @Implements(value = AsyncHttpResponseHandler.class, isInAndroidSdk = false)
    public static class KeepResponseHandlers {
        static final List<Object> kept = Collections.synchronizedList(new ArrayList<>());
        @RealObject
        AsyncHttpResponseHandler real;

        @Implementation
        protected void __constructor__() {
            kept.add(real);
            Shadow.invokeConstructor(AsyncHttpResponseHandler.class, real);
        }
    }

    /** Runs the main looper until the condition holds; network answers arrive on other threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until this many requests have shown their loading dialogs and none is showing any
     * more: they have all been answered, also those whose answer changes nothing on screen.
     */
    static void waitForRequests(int count) {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count() >= count
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Advances the app's clock, running the timers that fall due. */
    static void clock(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The device reports this position; the app's GPS polling picks it up. */
    void feedLocation(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis() - 1000);
        shadowOf(lm).simulateLocation(l);
        waitFor(() -> {
            clock(1);
            return MyApplication.currentLocation != null
                    && Math.abs(MyApplication.currentLocation.getLatitude() - lat) < 1e-9;
        });
    }

    /** Logs the demo user in as LoginActivity does: the reply and the credentials are kept. */
    HashMap<String, Object> login() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gsm", GSM);
        params.put("password", PASSWORD);
        String reply = http("https://www.cabfinder.example/api/user/login", "payload="
                + URLEncoder.encode(new Gson().toJson(params), "UTF-8"));
        HashMap<String, Object> user = ApiManager.convertJsonObjectToHashmap(new JSONObject(reply));
        LocalData.saveUserFromWebResponse(app, user);
        HashMap<String, Object> credentials = new HashMap<>();
        credentials.put("code", "+90");
        credentials.put("phone", "5551234567");
        credentials.put("password", PASSWORD);
        LocalData.setCredentials(app, credentials);
        return user;
    }

    /** The driver side of the stand-in: /driver/accept, move, checkin, complete, abort. */
    static String driver(String route) throws Exception {
        return http("http://dev.cabcall.example/driver/" + route, null);
    }

    /** A plain request to the stand-in; a form body makes it a POST. */
    static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** The next activity the app asked to start, or null. */
    Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }
}
