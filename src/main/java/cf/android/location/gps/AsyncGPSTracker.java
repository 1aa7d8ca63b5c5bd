package cf.android.location.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class AsyncGPSTracker extends GPSTracker {

	private final String TAG = "APGSTracker";

	public AsyncGPSTracker(Context context) {
		super(context);
	}

	/**
	 * Stop using GPS listener Calling this function will stop using GPS in your
	 * app
	 * */
	public void stopLocationServices() {
		if (locationManager != null) {
			locationManager.removeUpdates(AsyncGPSTracker.this);
		}
	}

	/**
	 * Uses the last known location if it is at most a minute old,
	 * otherwise requests fresh updates from the provider
	 * */
	public void requestLocationUpdate(String locationProvider) throws Exception{
		// Stores the manager in the inherited field so that stopLocationServices can later remove
		// updates.
		locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        
        Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
        
        Long tsLong = System.currentTimeMillis();
        long ageMillis = 0;
        // Age of the last fix in ms; it stays 0 when there is no last fix.
        if(lastKnownLocation != null) ageMillis = tsLong - lastKnownLocation.getTime();
        ageMillis = Math.abs(ageMillis);
        
        // Requests fresh updates when the fix is older than a minute or missing; an age of exactly
        // 0 is treated the same way.
        if(ageMillis > 60000 || ageMillis == 0){
        	updateLocation(locationProvider);
        }
        else{
        	onLocationChanged(lastKnownLocation);
        }
	}
	
	public void updateLocation(String locationProvider) throws Exception{
		   boolean enabled = locationManager
	                .isProviderEnabled(locationProvider);

	        // check if the provider is enabled
	        if (!enabled) {

            if(listener!=null)
                listener.onGPSNotEnabled();

	        } else {
	            this.canGetLocation = true;
	            // Minimum time 0 ms and minimum distance 10 m between updates.
	            locationManager.requestLocationUpdates(locationProvider,
	                    0,
	                    10, this);
	        }
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Throws if no listener was set before a location arrives.
		listener.locationChanged(location);
	}	
	
	
	public void setGpsTrackerListener(GPSTrackerListener trackerListener) {
		listener = trackerListener;
	}

}
