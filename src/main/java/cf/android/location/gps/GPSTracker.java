package cf.android.location.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Location listener base: holds the context, the LocationManager once updates are requested
 * (see AsyncGPSTracker) and the listener that receives the locations.
 */
public class GPSTracker implements LocationListener {

	/**
	 * The app-wide tracker, created by the application at start.
	 */
	public static GPSTracker sharedTracker;

	protected Context mContext;
	protected LocationManager locationManager;
	protected GPSTrackerListener listener;
	protected boolean canGetLocation;

	public interface GPSTrackerListener {
		void onGPSNotEnabled();
		void locationChanged(Location location);
	}

	public GPSTracker(Context context) {
		mContext = context;
	}

	/**
	 * Only marks the tracker as no longer getting locations; the LocationManager updates stay
	 * registered (AsyncGPSTracker.stopLocationServices removes them).
	 */
	public void stopUpdating() {
		canGetLocation = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (listener != null) {
			listener.locationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
