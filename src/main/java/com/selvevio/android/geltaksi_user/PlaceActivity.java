/*
 * Shows the name, vicinity and distance of a place handed over in the static poi field, together
 * with the location passed in the "location" extra. The caller must set poi before starting this
 * activity, or it closes at once. The button handlers forward to email, website and phone actions.
 */
package com.selvevio.android.geltaksi_user;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cf.android.location.TaxiPOI;
import cf.android.slidingmenu.BaseActivity;

import com.selvevio.android.geltaksi.values.GeltaksiLocation;
import com.elitis.taksibul.R;

import java.util.Locale;

public class PlaceActivity extends BaseActivity {

	public static TaxiPOI poi;
	
	TextView name, distance, address, phone;
	GeltaksiLocation geltaksiLocation;
	Location userLocation;

	public PlaceActivity() {
		super(R.string.empty);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Handed over in a static field, which a new process no longer holds.
		if (poi == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_place);
		
		name = (TextView)findViewById(R.id.name);
		distance = (TextView)findViewById(R.id.distance);
		address = (TextView)findViewById(R.id.address);
		phone = (TextView)findViewById(R.id.phone);
		
		final LinearLayout phoneContainer = (LinearLayout)findViewById(R.id.phoneContainer);
		
		name.setText(poi.getName());
		address.setText(poi.getVicinity());
		
		// The extras must hold a GeltaksiLocation under "location", because the next lines
		// dereference it.
		geltaksiLocation = getIntent().getExtras().getParcelable("location");
		
		Location location = new Location("Taksibul");
		location.setLatitude(geltaksiLocation.getLatitude());
		location.setLongitude(geltaksiLocation.getLongitude());
		userLocation = location;
		
		// Formats with two decimals in the default locale: 1.234 becomes "1.23 km", or "1,23 km"
		// where a comma is the decimal mark.
		String distanceStr = String.format(Locale.getDefault(), "%.02f km", poi.getDistance());
		distance.setText(distanceStr);
		
		/*	Hide the phone row when there is no number */
		if (phone == null || phone.getText().toString().equals("")) {
			// Hides the row whenever the phone view's text is empty.
			phoneContainer.setVisibility(View.GONE);
		}
	}
	
	public void call(View v) {
	}

	public void onEmail(View v) {
		sendEmail();
	}

	public void onWebsite(View v) {
		goWebsite();
	}

	public void onPhone(View v) {
		callCompany();
	}
}
