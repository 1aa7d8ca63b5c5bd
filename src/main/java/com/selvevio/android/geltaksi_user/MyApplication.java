/*
 * Sets up process-wide state when the application starts: the shared GPS tracker, a repeating
 * location request, image-loader caching, shared strings and a server time offset. A GPSManager
 * listener writes each new fix into the static currentLocation, which currentCoordinate turns into
 * a LatLng for screens such as the place search. A handler on the main thread restarts network and
 * satellite location at once and then every GPS_REQUEST_INTERVAL milliseconds. setTimeDifference
 * asks the server for a "diff" value and stores it through LocalData.
 */
package com.selvevio.android.geltaksi_user;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Handler;

import cf.android.location.gps.GPSManager;
import cf.android.location.gps.GPSTracker;
import cf.android.ui.dialogs.AlertManager;
import cf.android.utilities.Utility;
import cf.api.ApiManager;
import cf.api.WebManager;
import cf.local.storage.LocalData;

import com.elitis.taksibul.R;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyApplication extends Application {

	public static GPSManager gpsManager;
	/**
	 * Milliseconds between location restarts; 3000 means one request every 3 seconds.
	 */
	public static int GPS_REQUEST_INTERVAL = 3000;
	public static Location currentLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        
    	GPSTracker.sharedTracker = new GPSTracker(this);
        
        // Instance field initializers run before onCreate, so the DEBUG value tested here is the
        // one it is declared with.
        if (!DEBUG) {
            // Silence System.out outside debug builds
            PrintStream printStream = new PrintStream(new OutputStream() {
    
                @Override
                public void write(int oneByte) throws IOException {

                }
            });
            System.setOut(printStream);
        }
        
        gpsManager = new GPSManager(getApplicationContext());
        gpsManager.setLocationListener(new GPSManager.OnLocationListener() {
			
			@Override
			public void onLocationChanged(Location location, String provider) {
				currentLocation = location;
			}
		});
        
        final Handler h = new Handler();
        h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				gpsManager.startNetworkLocation();
				gpsManager.startSatelliteLocation();
				// Re-posts itself, so the loop keeps running for the life of the process.
				h.postDelayed(this, GPS_REQUEST_INTERVAL);
			}
		}, 0);
        
        Utility.loading = getString(R.string._loading);
        com.selvevio.android.geltaksi_user.utilities.Utility.sharedContext = getApplicationContext();
        
        AlertManager.buttonTitle = getString(kankan.wheel.R.string._ok);
        
        setTimeDifference();
        
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			.defaultDisplayImageOptions(defaultOptions)
		    .build();
			
		ImageLoader.getInstance().init(config);
    }
    
    private boolean DEBUG = true;
    
    public static LatLng currentCoordinate() throws Exception {
    	LatLng userCoordinate = null;
    	
    	// Stays null until the first fix arrives, so callers must handle a null result.
    	if (currentLocation != null) {
    		double lat = currentLocation.getLatitude();
    		double lon = currentLocation.getLongitude();
    		userCoordinate = new LatLng(lat, lon);
    	}
    	
    	return userCoordinate;
    }
    
    private void setTimeDifference() {
    	final Context context = getApplicationContext();
    	
		WebManager api = new WebManager(null);
		api.shouldDialogDisplay = false;
		api.setJsonListener(new ApiManager.JsonListener() {
			
			@Override
			public void onSuccess() {}
			
			@Override
			public void onResponse(JSONArray arr) {}
			
			@Override
			public void onResponse(JSONObject obj) {
				HashMap<String, Object> response = ApiManager.convertJsonObjectToHashmap(obj);
				String difference = response.get("diff").toString();
				
				// Integer.parseInt throws NumberFormatException on a value that is not a whole
				// number; for example "-120" gives -120, while "3.5" throws.
				int diff = Integer.parseInt(difference);
				
				LocalData.setDifference(context, diff);
			}
			
			@Override
			public void onError(String err) {}
		});
		api.getTimeDifference();
    }

}
