/*
 * Runs two AsyncGPSTracker instances, one on the network provider and one on gps. Their listeners
 * store each fix in the shared location field and forward it to the OnLocationListener along with
 * the provider name. Whichever provider reported last decides what getLocation returns. Set the
 * location listener before starting, since a recent cached fix is delivered during the start call
 * itself.
 */
package cf.android.location.gps;

import android.content.Context;
import android.location.Location;

public class GPSManager {

	protected AsyncGPSTracker network;
	protected AsyncGPSTracker satellite;
	protected Context mContext;
    private Location location;
    private OnLocationListener locationListener;

    public interface OnLocationListener{
        public void onLocationChanged(Location location, String provider);
    }

	public GPSManager(Context context){
		mContext = context;
		network = new AsyncGPSTracker(mContext);
		satellite = new AsyncGPSTracker(mContext);
	}
	
	public void startNetworkLocation(){
		network.setGpsTrackerListener(new GPSTracker.GPSTrackerListener(){

			@Override
			public void onGPSNotEnabled() {
			}

			@Override
			public void locationChanged(Location currentLocation) {
                setLocation(currentLocation);
                getLocationListener().onLocationChanged(currentLocation, "network");
			}
			
		});
		try {
			// A last known fix under a minute old goes straight to the listener; otherwise live
			// updates are requested, and a disabled provider produces no callback.
			network.requestLocationUpdate("network");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopNetworkLocation(){
		network.stopUpdating();
	}
	
	public void startSatelliteLocation(){
		satellite.setGpsTrackerListener(new GPSTracker.GPSTrackerListener(){

			@Override
			public void onGPSNotEnabled() {
			}

			@Override
			public void locationChanged(Location currentLocation) {
                setLocation(currentLocation);
                getLocationListener().onLocationChanged(currentLocation, "gps");
			}
			
		});
		try {
			satellite.requestLocationUpdate("gps");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopSatelliteLocation(){
		// Removes this tracker from LocationManager updates before calling stopUpdating.
		satellite.stopLocationServices();
		satellite.stopUpdating();
	}

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public OnLocationListener getLocationListener() {
        return locationListener;
    }

    public void setLocationListener(OnLocationListener locationListener) {
        this.locationListener = locationListener;
    }
}
