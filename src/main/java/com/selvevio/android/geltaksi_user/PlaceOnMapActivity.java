/*
 * Shows a map centred on the location passed in the intent, then adds a marker for the user and
 * one marker per taxi stand from the static pois list, and fits the camera around them. Tapping a
 * marker's info window looks up the stand by its name, copies it into PlaceActivity.poi and fills
 * a detail panel over the map. The back button and the dismiss action first fade that panel out;
 * back leaves the screen only when the panel is hidden. The caller must set pois and put a
 * "location" parcelable into the intent before starting the screen.
 */
package com.selvevio.android.geltaksi_user;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cf.android.customui.FadeAnimator;
import cf.android.location.BaseMapActivity;
import cf.android.location.TaxiPOI;

import com.actionbarsherlock.app.ActionBar;
import com.selvevio.android.geltaksi.values.GeltaksiLocation;
import com.elitis.taksibul.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PlaceOnMapActivity extends BaseMapActivity implements GoogleMap.OnInfoWindowClickListener{
    
    public PlaceOnMapActivity() {
        super(R.string._map);
    }

    /**
     * Set by the starting screen before launch and read by onCreate, the delayed marker step and
     * onInfoWindowClick; the stand lookup on info-window taps searches this list, not the markers.
     */
    public static List<TaxiPOI> pois;
    GeltaksiLocation location;
    RelativeLayout placeDetailLayout;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Handed over in a static field, which a new process no longer holds.
		if (pois == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_place_on_map);
		setUpMapIfNeeded();
		
		// Registered right after setUpMapIfNeeded, which this code relies on to provide mMap.
		mMap.setOnInfoWindowClickListener(this);
        placeDetailLayout = (RelativeLayout) findViewById(R.id.placeDetail);
		
		// Precondition: the intent must carry extras with a "location" parcelable; if the intent
		// has no extras, getExtras() returns null and this line throws.
		location = getIntent().getExtras().getParcelable("location");
		zoomToCoordinate(location.coordinate);
		
		Handler h = new Handler();
		// Markers are added one second later, so the zoom from the previous line shows first and
		// adjustRegion then replaces it.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				putUserMarker();
				putTaxiStands(pois);
			}
		}, 1000);
		
        // show custom view and home
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.bt_menu_yellow));
	}
	
	public void putUserMarker()
	{	
		Marker userMarker = mMap.addMarker(new MarkerOptions()
		.position(location.coordinate)
		.title(location.title)
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.customer_location))
		);
		
		// The user's info window opens immediately, so the user marker's title is shown before any
		// tap.
		userMarker.showInfoWindow();
	}

	public void putTaxiStands(List<TaxiPOI> items)
	{	
		// Taxi marker rotations are currently random
		if(items != null){
			LatLng lastStandPoint = location.coordinate;
			
			for (int i = 0; i < items.size() ; i++) {
				TaxiPOI poi = items.get(i);
			
				LatLng mapPoint = new LatLng(
						poi.geometry.location.lat,
						poi.geometry.location.lng);
				
				// Only the last stand in the list is kept, so the camera fits the user and that
				// one stand, not every stand.
				lastStandPoint = mapPoint;
				
				mMap.addMarker(new MarkerOptions()
				.position(mapPoint)
				.draggable(false)
				.flat(true)
				.title(poi.getName())
				.anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_top_48dp))
				.rotation(360 / (new Random().nextInt(6) + 1))
				);
			}
			
			// With an empty list, lastStandPoint is still the user's coordinate, so the bounds
			// collapse to that single point.
			adjustRegion(location.coordinate,lastStandPoint);
		}
	}
	
	/**
	 * The parameter names do not matter, because the builder grows a box around every included
	 * point; the two points may come in either order.
	 */
	public void adjustRegion(LatLng ne, LatLng sw)
	{
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(ne);
        builder.include(sw);
        LatLngBounds bounds = builder.build();
        int padding = 50; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        mMap.moveCamera(cu);
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		System.out.println("Marker Clicked");
		TaxiPOI poi = null;
		
		// The match is by title text, and the loop does not stop early, so if two stands share a
		// name the later one in pois wins. The user marker matches only if a stand has the same
		// name; otherwise poi stays null and the tap does nothing.
		for (TaxiPOI temp : pois) {
			if(marker.getTitle().equals(temp.getName()))
				poi = temp;
		}
		
		System.out.println("POI : " + poi);
		
		if(poi != null){
			PlaceActivity.poi = poi;
			showPlaceDetail(poi);
		}
	}
	
	public void showPlaceDetail(TaxiPOI poi)
	{
		TextView name = (TextView) findViewById(R.id.poiName);
		TextView distance = (TextView) findViewById(R.id.poiDistance);
		TextView address = (TextView) findViewById(R.id.poiAddress);
		TextView phone = (TextView) findViewById(R.id.phone);
		LinearLayout phoneContainer = (LinearLayout) findViewById(R.id.phoneContainer);
		
		name.setText(poi.getName());
		address.setText(poi.getVicinity());
		
		// Two decimals in the device locale, so 1.5 becomes "1.50 km", or "1,50 km" where a comma
		// is the decimal separator.
		String distanceStr  = String.format(Locale.getDefault(), "%.02f km", poi.getDistance());
		distance.setText(distanceStr);
		
		// The phone text is not filled from the poi here, so the container's visibility depends on
		// whatever text the view already holds.
		if(phone == null || phone.getText().toString().equals("")){
			phoneContainer.setVisibility(View.GONE);
		} else {
			phoneContainer.setVisibility(View.VISIBLE);
		}
		
		// Shown instantly; it is hidden only through the 400 ms fade in onDetailDismiss or
		// onBackPressed.
		placeDetailLayout.setVisibility(View.VISIBLE);
		
	}
	
	// DETAIL LAYOUT OPERATIONS 
	public void call(View v)
	{
	    
	}
	
	public void onMail(View v)
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		// The rfc822 type limits the chooser to apps that handle mail; if no app can handle it,
		// the catch below shows a toast instead.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{getString(R.string.company_email)});
		i.putExtra(Intent.EXTRA_SUBJECT, "");
		i.putExtra(Intent.EXTRA_TEXT   , "");
		try {
		    startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onWebsite(View v)
	{
		String url = "http://" + getString(R.string.company_website);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	public void onPhone(View v)
	{
		// ACTION_CALL places the call without a dialer step, and Android allows this only when the
		// app holds the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + getString(R.string.company_tel)));
		startActivity(intent);
	}
	
	public void onDetailDismiss(View v)
	{
		FadeAnimator fa = new FadeAnimator(400);
		fa.hide(placeDetailLayout, this);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open detail panel and stays on the map; a second press leaves the
		// screen.
		if(placeDetailLayout.getVisibility() == View.VISIBLE){
			FadeAnimator fa = new FadeAnimator(400);
			fa.hide(placeDetailLayout, this);
		} else {
	        super.onBackPressed();
		}
	}
}
