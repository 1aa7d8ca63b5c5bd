/*
 * Base screen for map activities. It takes the map from the layout's SupportMapFragment, tracks
 * the user's position and the camera centre, and reverse-geocodes each new centre.
 * setUpMapIfNeeded must run before the zoom methods, since they use mMap. Camera changes pass
 * through centerChange into a GeocoderTask, whose callbacks reach centerAddressLoading and
 * centerAddressChange; these are empty here, as hooks for subclasses. When no position is known, a
 * dialog offers the location settings.
 */
package cf.android.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.provider.Settings;

import cf.android.slidingmenu.BaseActivity;

import com.selvevio.android.geltaksi_user.MyApplication;
import com.selvevio.android.geltaksi_user.utilities.TouchableWrapper.UpdateMapAfterUserInterection;
import com.elitis.taksibul.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class BaseMapActivity extends BaseActivity implements UpdateMapAfterUserInterection {

	protected	GoogleMap		mMap;
	/**
	 * Latest camera target, replaced on every camera change.
	 */
	protected LatLng          centerCoordinate;
	/**
	 * Set by getUserLocation from the app-wide coordinate and by each my-location fix; either may
	 * overwrite the other.
	 */
	protected LatLng          userCoordinate;
	protected boolean         gpsAlertVisible;
	
	public BaseMapActivity(int titleRes) {
		super(titleRes);
	}
	
	
	/**
	 * Only records the fix and does not move the camera.
	 */
	OnMyLocationChangeListener myLocationChangeListener = new OnMyLocationChangeListener() {
		
		@Override
		public void onMyLocationChange(android.location.Location location) {
			userCoordinate = new LatLng(location.getLatitude(), location.getLongitude());
			
		}
	};
	
	OnCameraChangeListener cameraChangeListener = new OnCameraChangeListener() {
		
		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			// Each change starts a new reverse geocode, so repeated panning sends one request per
			// change.
			centerChange(cameraPosition.target);
			
		}
	};
	/**
	 * Try to initialize mMap by calling SupportMapFragment's getMap
	 */
	protected void setUpMapIfNeeded() {


		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {

			// getMap can return null; then setUpMap is skipped, mMap stays null, and the next call
			// tries again.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			
			if (mMap != null) {
			
				setUpMap();
				
			}
		}
	}

	/**
	 * For personalized functions about MAP
	 */
	protected void setUpMap() {
		
		// With no known position, getUserLocation shows the dialog and then throws. Catching it
		// here lets the listeners and UI settings still be applied.
		try {
			getUserLocation(); 
		} catch (Exception e) {
			e.printStackTrace();
		}

		mMap.setOnMyLocationChangeListener(myLocationChangeListener);
		mMap.setOnCameraChangeListener(cameraChangeListener);
		
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		// This turns on the device fixes that feed myLocationChangeListener; the built-in button
		// is hidden just above.
		mMap.setMyLocationEnabled(true);		
		
		mMap.setTrafficEnabled(true);

	}
	
	/**
	 *  gps status check
	 */

	protected LatLng getUserLocation() throws Exception {
		
		LatLng coordinate = null;

		// A failure in currentCoordinate is treated the same as having no position.
		try {
			coordinate = MyApplication.currentCoordinate();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null result also clears any fix stored by the listener.
		userCoordinate = coordinate;
		
		if (userCoordinate == null) {
			showSettingsAlert(BaseMapActivity.this);
		}
		 

		if ( userCoordinate == null ) {
			throw new Exception();
		} 

		  return userCoordinate;
	}
	
	protected void zoomToUserLocation() {
		try {
			getUserLocation();
			// Reached only when a position was found, since the throw skips it.
			zoomToCoordinate(userCoordinate);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void zoomToCoordinate (LatLng coordinate) {
		
		if ( coordinate != null ) {
			 
			// Fixed zoom 15; tilt and bearing keep the builder's defaults of 0.
			CameraPosition cp = new CameraPosition.Builder().target(coordinate).zoom(15).build();
			
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
	
		}
	}
	
	protected void centerChange(LatLng center) {
		centerCoordinate  = center;
		
		// Failures are only logged, so the hooks hear of a start but never of a failure.
		GeocoderTask task = new GeocoderTask(this, new GeocoderTask.GeocoderTaskListener() {

			@Override
			public void startGeocoding() {
				centerAddressLoading();
			}

			
			@Override
			public void geocodingFailed() {
				System.out.println("geocoding Failed");
			}
			
			@Override
			public void finishGeocoding(Address address) {
				System.out.println(" finishGeocoding "+address);
			
				centerAddressChange(address);
			}
			
		});


		// The provider name is a label only; the task reads just latitude and longitude.
		android.location.Location location = new android.location.Location("GPS");
		location.setLatitude(center.latitude);
		location.setLongitude(center.longitude);
	
		// This takes the web path, not execute, so the Geocoder in doInBackground is not used
		// here.
		task.startReverseGeocode(location);
	}
	
	protected void centerAddressChange(Address address) {
		
	}
	
	protected void centerAddressLoading() {
		
	}
	
	@Override
	public void onUpdateMapAfterUserInterection() {
		
	}
	/**
	 * Show alert dialog, for show gps status if GPS is disabled  
	 * @param context 
	 */

	protected void showSettingsAlert(final Context context)
	{

		// The flag stops stacked dialogs; the two buttons and a cancel (back, a tap outside) reset
		// it.
		if (gpsAlertVisible == false) {
		  AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
 

		  alertDialog.setTitle("Konum Servisleri");			
		  alertDialog.setMessage("Şu an ki konumunuz bulunamadı. Konum servislerini açmak için ayarlara gitmek ister misiniz?");

		 
		  // The settings screen opens through the context passed in, not necessarily this
		  // activity.
		  alertDialog.setPositiveButton("Ayarlar", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,int which) {
		            	gpsAlertVisible=false;
		            	dialog.dismiss();
		            	
		                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
		                context.startActivity(intent);
		            }
		        });

		  alertDialog.setNegativeButton("Vazgeç", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		    	  gpsAlertVisible=false;
		          dialog.cancel();
		      }
		  });

		  alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		      public void onCancel(DialogInterface dialog) {
		    	  gpsAlertVisible=false;
		      }
		  });

		  alertDialog.show();
		  
		  // The flag is set after show returns, and the button and cancel callbacks reset it.
		  gpsAlertVisible= true;

		}  
	}

	

}
