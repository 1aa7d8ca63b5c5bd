/*
 * Shows one transfer on a map screen. The screen is fed by the static transferList, which must be
 * set before the activity starts. onCreate sets the title and the start and end times, then fires
 * two independent web requests. The route request fits the camera, fills the distance and time
 * labels and draws markers and a line. The details request fills the driver panel and stores the
 * transfer in currentTransfer, which showRatings later hands to RatingsActivity. The two replies
 * can land in either order, since each touches only its own views.
 */
package com.selvevio.android.geltaksi_user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cf.android.location.BaseMapActivity;
import cf.android.utilities.ImageDownloader;
import cf.api.ApiManager;
import cf.api.WebManager;
import cf.local.storage.LocalData;

import com.selvevio.android.geltaksi.values.Driver;
import com.selvevio.android.geltaksi.values.GeltaksiLocation;
import com.selvevio.android.geltaksi.values.Transfer;
import com.selvevio.android.geltaksi.values.TransferList;
import com.selvevio.android.geltaksi.values.Vehicle;
import com.selvevio.android.geltaksi_user.utilities.Utility;
import com.elitis.taksibul.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferDetailActivity extends BaseMapActivity {
	/**
	 * Read by onCreate and passed to getTransferDetails; it supplies the title, times, route
	 * endpoints and transfer id.
	 */
	public static TransferList transferList;
	/**
	 * Null until the details reply arrives; showRatings checks it before use.
	 */
	Transfer currentTransfer;
	TextView distanceLabel, timeLabel;
	TextView startLabel, endLabel;
	TextView driverNameTextView,vehicleBrandTextView,driverLanguagesTextView;
	
	public TransferDetailActivity() {
		super(R.string._transfers);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Handed over in a static field, which a new process no longer holds.
		if (transferList == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_transfer_detail);
		setTitle(transferList.checkinDay);
		setUpMapIfNeeded();
		mMap.setMyLocationEnabled(false);
		// Only starts the route request; the reply, not this call, writes distanceLabel and
		// timeLabel and draws on the map.
		findPointsAndOverlay(transferList.getSource(),transferList.getDestination());
		
		distanceLabel=(TextView) findViewById(R.id.distanceLabel);
		timeLabel=(TextView) findViewById(R.id.timeLabel);
		
		startLabel=(TextView) findViewById(R.id.startLabel);
		endLabel=(TextView) findViewById(R.id.endLabel);
		
		driverNameTextView=(TextView) findViewById(R.id.driverNameTextView);
		driverLanguagesTextView=(TextView) findViewById(R.id.driverLanguagesTextView);
		vehicleBrandTextView=(TextView) findViewById(R.id.vehicleBrandTextView);
		
		startLabel.setText(transferList.getStartTime());
		endLabel.setText(transferList.getEndTime());
		// Sends the user id from LocalData with the transfer id; the driver panel stays empty
		// until the reply arrives.
		getTransferDetails(transferList);
		
	}
	/**
	 * Only the JSON object callback acts. The success and array callbacks are empty, and errors
	 * are only printed, so on failure the driver panel and currentTransfer stay unset.
	 */
	private void 	getTransferDetails(TransferList transferList) { 
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("uid", LocalData.getUserId(this));
		params.put("tid", transferList.id);
		WebManager api=new WebManager(this);
		api.setJsonListener(new ApiManager.JsonListener() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onResponse(JSONArray arr) {

			}

			@Override
			public void onResponse(JSONObject obj) {
				HashMap<String, Object> map=ApiManager.convertJsonObjectToHashmap(obj);
				Transfer transfer=new Transfer(map, null);
				updateDriverInfo(transfer);
				// Assigned after updateDriverInfo, so showRatings can open ratings only once the
				// panel has been filled from this transfer.
				currentTransfer=transfer;
			}

			@Override
			public void onError(String err) {
				System.out.println("Error: " + err);

			}
		});
		api.getDetailOfTransfer(params);
	}
	
	/**
	 * Fills the driver panel from transfer.driver and its vehicle: the photo, name, vehicle text,
	 * languages, a call button and a read-only rating bar.
	 */
	private void updateDriverInfo(Transfer transfer){
		final Driver driver=transfer.driver;
		Vehicle vehicle= driver.getVehicle();
		
		final ImageView driverImageView=(ImageView) findViewById(R.id.driverImageView);
		
		ImageDownloader imageManager=new ImageDownloader();
		imageManager.setOnImageDownloadListener(new ImageDownloader.OnImageDownloadListener() {
			@Override
			public void downloadComplete(boolean successful) {
				// The same drawable is passed to download below as its default, so a failed
				// download leaves that image shown.
				if(!successful)
					driverImageView.setImageResource(R.drawable.mainbutton);
			}
		});
		imageManager.download(driver.getId()+"", driver.getImageUrl(), driverImageView, R.drawable.mainbutton);
		
		driverNameTextView.setText(driver.getName());
		// Brand, model and plate are joined with a comma after the brand and a space before the
		// plate.
		vehicleBrandTextView.setText(vehicle.getBrand()+","+vehicle.getModel() + " "+vehicle.getLicensePlate());
		driverLanguagesTextView.setText(driver.getLanguages());
		
		ImageButton callButton=(ImageButton) findViewById(R.id.callButton);
		callButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				driver.call(TransferDetailActivity.this);
			}
		});
		
		RatingBar ratingBar=(RatingBar) findViewById(R.id.ratingBar);
		// Returning true consumes every touch, and together with setFocusable(false) the user
		// cannot change the rating.
		ratingBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {return true;}
		});
		ratingBar.setFocusable(false);
		ratingBar.setMax(100);
		
		// The rating is scaled by 20 against a max of 100. For example, a rating of 4.5 gives
		// progress 90 and 3 gives 60; the fraction is truncated by the int cast.
		int ratingProgress=(int) (driver.getRating()*20);
		ratingBar.setProgress(ratingProgress);
	}


	/**
	 * Asks for a route between the two coordinates and reads a Directions-style reply. Only the
	 * first route and its first leg are used, for the bounds, distance, duration and encoded
	 * overview polyline. With no routes the method returns early: the map and labels stay as they
	 * were.
	 */
	public void findPointsAndOverlay(GeltaksiLocation source,GeltaksiLocation target) {
		WebManager api = new WebManager(this);
		// Set only on this request; the details request leaves it at its default.
		api.shouldDialogDisplay = true;
		api.setJsonListener(new ApiManager.JsonListener() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onResponse(JSONArray arr) {

			}

			@Override
			public void onResponse(JSONObject obj) {
				HashMap<String, Object> response = ApiManager
						.convertJsonObjectToHashmap(obj);
				ArrayList<HashMap<String, Object>> routes = (ArrayList) response
						.get("routes");
				if (routes == null || routes.isEmpty()) {
					return;
				}
				HashMap<String, Object> route = routes.get(0);
				HashMap<String, Object> bounds = (HashMap) route.get("bounds");
				HashMap<String, Object> northeast = (HashMap) bounds
						.get("northeast");

				HashMap<String, Object> southwest = (HashMap) bounds
						.get("southwest");

				LatLng ne = new LatLng(
						Float.parseFloat(northeast.get("lat").toString()),
						Float.parseFloat(northeast.get("lng").toString()));
				LatLng sw = new LatLng(
						Float.parseFloat(southwest.get("lat").toString()),
						Float.parseFloat(southwest.get("lng").toString()));

				// The camera is fitted to the route's bounds before anything is drawn.
				adjustRegion(ne, sw);

				ArrayList<HashMap<String, Object>> legs = (ArrayList) route
						.get("legs");
				HashMap<String, Object> leg = legs.get(0);
				HashMap<String, Object> distance = (HashMap) leg.get("distance");
				HashMap<String, Object> duration = (HashMap) leg.get("duration");

				distanceLabel.setText(distance.get("text").toString());
				// The duration text is prefixed with the localized _time string and a space.
				timeLabel.setText(getString(R.string._time) +" "+ duration.get("text").toString());

				HashMap<String, Object> polyline = (HashMap) route
						.get("overview_polyline");
				// Turns the encoded polyline string into an ordered list of points for the route
				// line.
				ArrayList<LatLng> directionPoint = Utility
						.decodePoly((String) polyline.get("points"));
				drawRouteOnMap(source, target, directionPoint);

			}

			@Override
			public void onError(String err) {
				System.out.println("Error: " + err);

			}
		});
		api.getRoutePoints(source.coordinate, target.coordinate);
	}

	

	/**
	 * Redraws the whole overlay. Two markers are placed at the given locations, and a 3-pixel red
	 * line joins the decoded points in their order. The line comes from the route's points, not
	 * from the marker coordinates.
	 */
	public void drawRouteOnMap(GeltaksiLocation source,
			GeltaksiLocation destination, ArrayList<LatLng> directionPoint) {
		// Clears every earlier marker and line, so repeated calls do not stack overlays.
		mMap.clear();

		// Marker at the start location.
		mMap.addMarker(new MarkerOptions().position(source.coordinate)
				.title(source.title)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.customer_location)));

		// Marker at the destination.
		mMap.addMarker(new MarkerOptions().position(destination.coordinate)
				.title(destination.title)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.finish_icon)));

		// Creating polyline options
		PolylineOptions rectLine = new PolylineOptions().width(3).color(
				Color.RED);

		// An empty point list adds a polyline with no points, leaving only the two markers.
		int i = 0;
		while (i < directionPoint.size()) {
			rectLine.add(directionPoint.get(i));
			i++;
		}

		mMap.addPolyline(rectLine);

	}

	/**
	 * Builds bounds that span both corners and moves the camera with no animation. This form of
	 * newLatLngBounds needs the map view to have been laid out already; here it runs when the
	 * route reply arrives.
	 */
	public void adjustRegion(LatLng ne, LatLng sw) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(ne);
		builder.include(sw);

		LatLngBounds bounds = builder.build();

		int padding = 30; // offset from edges of the map in pixels
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

		mMap.moveCamera(cu);
	}


	/**
	 * Click handler. The driver is passed to RatingsActivity through its static field, not through
	 * the Intent.
	 */
	public void showRatings(View v){
		// The driver is known only once the transfer's details have arrived.
		if (currentTransfer == null) {
			return;
		}
		Intent i=new Intent(this, RatingsActivity.class);
		// Assigned before startActivity, so the field is set when RatingsActivity is created.
		RatingsActivity.driver=currentTransfer.driver;
		startActivity(i);
	}
}
