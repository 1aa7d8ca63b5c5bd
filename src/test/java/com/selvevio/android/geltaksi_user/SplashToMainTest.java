/*
 * Checks app start-up. The application sets up the image loader, takes a location fix and stores a
 * server time difference, and the splash screen then opens the main map screen after one to three
 * seconds.
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cf.local.storage.LocalData;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

public class SplashToMainTest extends AppTest {

    @Test
    public void launcherShowsSplashThenMainScreenAfterAppInit() {
        assertTrue(app instanceof MyApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        feedLocation(LAT, LON);
        assertNotNull(MyApplication.currentLocation);
        // Only the app's answer from api/diff stores a time difference.
        waitFor(() -> app.getSharedPreferences("time.xml", 0).contains("difference"));
        // The stored difference is under 5 either way.
        assertTrue(Math.abs(LocalData.getDifference(app)) < 5);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(SplashActivity.class, launch);
        // Nothing is started after one second; by three seconds the splash has started
        // MainActivity, which shows the map.
        clock(1);
        assertEquals(null, started());
        clock(2);
        Intent next = started();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(start(MainActivity.class, next).findViewById(com.elitis.taksibul.R.id.map));
    }
}
