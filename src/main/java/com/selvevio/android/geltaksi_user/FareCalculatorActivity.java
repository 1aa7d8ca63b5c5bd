/*
 * Lets the user pick a trip source and destination on a map, draws the route between them, shows
 * its distance and time, and asks the server for an estimated fare. Until routing is turned on,
 * each map-center address change rewrites source. Choices from LocationChooser come back through
 * onActivityResult and go to updateLocationLabel. Once both ends exist, that method starts
 * findPointsAndOverlay. Its asynchronous response fits the camera, fills the labels, starts
 * calculatePrice and redraws the route. okClick hands both locations to MainActivity.
 */
package com.selvevio.android.geltaksi_user;

import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cf.android.customui.FadeOutButton;
import cf.android.location.BaseMapActivity;
import cf.api.ApiManager;
import cf.api.WebManager;

import com.selvevio.android.geltaksi.values.GeltaksiBrain;
import com.selvevio.android.geltaksi.values.GeltaksiLocation;
import com.selvevio.android.geltaksi.values.TransferRequest;
import com.selvevio.android.geltaksi.values.Vehicle;
import com.selvevio.android.geltaksi_user.utilities.Utility;
import com.elitis.taksibul.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FareCalculatorActivity extends BaseMapActivity{
	
	public static int RESULT_LOGIN_CODE=1453;
	/**
	 * Request code for every LocationChooser launch here; onActivityResult ignores results with
	 * any other code.
	 */
	public static int RESULT_LOCATION_CHOOSE=1071;
	public static final String LOCATION_SUPPLIED = "location-supplied";

    /**
     * Set from the map-center address while routing is off, or from LocationChooser; both chooser
     * buttons do nothing while it is still null.
     */
    GeltaksiLocation source;
    GeltaksiLocation destination;

    /**
     * Once showDestination sets this, moving the map no longer overwrites source; only
     * hideDestination clears it again.
     */
    Boolean isRoutingEnabled = false;
    boolean taxiAccepted = false;
    
    TextView sourceLabel;
    TextView headerSourceLabel;
    TextView destinationLabel;
    RelativeLayout routeLayout;
    LinearLayout centerMarker;
    LinearLayout semihs;
    TextView warningLabel;
	LinearLayout messageBox;
	TextView messageBoxLabel;
	TextView messageBoxDetailLabel;
	
	RelativeLayout mapLayout;
	RelativeLayout searchLayout;
	RelativeLayout driverLayout;
	ImageView driverImageView;
	TextView driverNameTextView;
	TextView vehicleBrandTextView;
	TextView driverLanguageTextView;
	TextView driverDistanceTextView;
	
	ArrayList<Marker> taxiDrivers=new ArrayList<Marker>();
	ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
	
	Marker userMarker;
	GeltaksiBrain brain;
	FadeOutButton cancelButton, callButton;
	
	Handler taxiDriversHandler;
	int taxiDriverHandlerInterval;
	public final int MESSAGE_DISPLAY_TIME_MS = 5000;
	
	public FareCalculatorActivity(){
        super(R.string._fare_calculator);
    }
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fare_calculator);
        
        sourceLabel = (TextView) findViewById(R.id.dynamicSourceLabel);
        headerSourceLabel = (TextView) findViewById(R.id.sourceLabel);
        destinationLabel = (TextView) findViewById(R.id.destLabel);
        routeLayout = (RelativeLayout) findViewById(R.id.aboveContainer);
        centerMarker = (LinearLayout) findViewById(R.id.centerLocationMarker); 
        semihs = (LinearLayout) findViewById(R.id.semihs);
        warningLabel = (TextView) findViewById(R.id.warning);
         
        messageBox = (LinearLayout) findViewById(R.id.messageBox);
        messageBoxLabel = (TextView) findViewById(R.id.messageBoxLabel);
        messageBoxDetailLabel = (TextView) findViewById(R.id.messageBoxDetailLabel);
               
        mapLayout = (RelativeLayout) findViewById(R.id.map_container);
        searchLayout = (RelativeLayout) findViewById(R.id.bottom_container);
        driverLayout = (RelativeLayout) findViewById(R.id.driver_container);
        driverImageView = (ImageView) findViewById(R.id.driverImageView);
        driverNameTextView = (TextView) findViewById(R.id.driverNameTextView);
        vehicleBrandTextView = (TextView) findViewById(R.id.vehicleBrandTextView);
        driverLanguageTextView = (TextView) findViewById(R.id.driverLanguagesTextView);
        driverDistanceTextView = (TextView) findViewById(R.id.driverDistanceTextView);
        
        setUpMapIfNeeded();
       
    }
    
    @Override
    protected void setUpMap() {
    	super.setUpMap();
    	zoomToUserLocation();
    } 
    
    @Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		if(requestCode==RESULT_LOCATION_CHOOSE){
			if (resultCode == RESULT_OK){
				// Type 1 means a destination and 2 a source, matching the "type" extra put by
				// destinationButtonClick and sourceButtonClicked; a missing extra gives 0 and is
				// ignored.
				int type = data.getIntExtra("type", 0);
				if(type==1){
					destinationGiven(data);
				}
				if(type==2){
					
					sourceGiven(data);
				}
			}
		}
	}
	
    @Override
    protected void centerAddressChange(Address address){
    	super.centerAddressChange(address);
    	if(!isRoutingEnabled){
    		// The label and the location title are the first two address lines joined by a space;
    		// centerCoordinate comes from the base map activity.
    		String addressLine = address.getAddressLine(0)+" "+(address.getAddressLine(1) == null ? "" : address.getAddressLine(1));
    		sourceLabel.setText(addressLine);
        	source = new GeltaksiLocation(centerCoordinate, addressLine);
        	// The third address line is taken as the zip code and cut to five characters, so
        	// "12345 Town" is stored as "12345"; when that line is absent, no zip is set.
        	String zipCode =  address.getAddressLine(2); 
        	if(zipCode!=null)
        	{
        		if(zipCode.length()>5)
        			zipCode = zipCode.substring(0, 5);
        		source.setZipCode(zipCode);
        	}
    	}
    	
    }
    
    @Override
    protected void centerAddressLoading(){
    	// Placeholder text shown until centerAddressChange delivers the resolved address.
    	sourceLabel.setText(getString(R.string._loading));
    }
    

	/**
	 * Opens the chooser centred on the current source, marked as type 2, with a slide transition.
	 */
	public void sourceButtonClicked(View v){
		if(source!=null){
			Intent i = new Intent(this,LocationChooser.class);
        	Bundle args = new Bundle();
        	args.putParcelable("location", source.coordinate);
    		args.putInt("type", 2);
    		i.putExtras(args);
    		startActivityForResult(i, RESULT_LOCATION_CHOOSE);
    		overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		}
	}
	
	public void destinationButtonClick(View v){
		if(source!=null){
			Intent i = new Intent(this,LocationChooser.class);
        	Bundle args = new Bundle();
        	// The chooser starts at the previous destination if there is one, otherwise at the
        	// source.
        	if(destination!=null){
        		args.putParcelable("location", destination.coordinate);
        	}else{
        		args.putParcelable("location", source.coordinate);
        	}
    		args.putInt("type", 1);
    		i.putExtras(args);
    		startActivityForResult(i, RESULT_LOCATION_CHOOSE);
		}
	}
	
	
	/**
	 * Replaces source with the chosen location; updateLocationLabel then decides whether a route
	 * can be requested.
	 */
	public void sourceGiven(Intent data){
    	source = data.getExtras().getParcelable("geltaksilocation");
    	updateLocationLabel(source, destination);
    }
    
    public void destinationGiven(Intent data){
    	destination = data.getExtras().getParcelable("geltaksilocation");
    	updateLocationLabel(source, destination);
    }
	
    /**
     * The labels come from the arguments, but the route check reads the fields. Every call
     * switches to routing mode, so picking only a source also stops map moves from changing it.
     */
    public void updateLocationLabel(GeltaksiLocation src, GeltaksiLocation tar){
		if(src!=null)
			headerSourceLabel.setText(src.title);
		if(tar!=null)
			destinationLabel.setText(tar.title);
		showDestination();
		if(source != null && destination != null){
			findPointsAndOverlay(source, destination);
			semihs.setVisibility(View.VISIBLE);
		}
    }
    
    public void showDestination(){
    	routeLayout.setVisibility(View.VISIBLE);
    	isRoutingEnabled=true;
    	centerMarker.setVisibility(View.GONE);
    }
    
    /**
     * Clears every marker, the route and the destination, and returns to picking the source from
     * the map center.
     */
    public void hideDestination(){
    	routeLayout.setVisibility(View.GONE);
    	isRoutingEnabled=false;
    	destination=null;
    	mMap.clear();
		centerMarker.setVisibility(View.VISIBLE);
    }
    
    /**
     * Removes any earlier user marker first, so at most one is on the map.
     */
    public void putUserMarker(TransferRequest transferRequest){
    	if(userMarker!=null){
    		userMarker.remove();   		
    	}
    	
    	userMarker = mMap.addMarker(new MarkerOptions()
				.position(transferRequest.currentRoute.source.coordinate)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.customer_location)));
    }
	
	/**
	 * Sends an asynchronous route request between the two coordinates; all map and label updates
	 * happen later in onResponse.
	 */
	public void findPointsAndOverlay(final GeltaksiLocation source, final GeltaksiLocation target){
		WebManager api=new WebManager(this);
		api.setJsonListener(new ApiManager.JsonListener(){

			@Override
			public void onSuccess() {
				
			}

			@Override
			public void onResponse(JSONArray arr) {
				
			}

			@Override
			public void onResponse(JSONObject obj) {
				HashMap<String,Object> response = ApiManager.convertJsonObjectToHashmap(obj);
				
				//Set map view to the route bounds
				ArrayList<HashMap<String,Object>> routes = (ArrayList<HashMap<String,Object>>)response.get("routes");
				// Only the first route and its first leg are used; with no route nothing changes.
				if (routes == null || routes.isEmpty()) {
					return;
				}
				HashMap<String,Object> route = routes.get(0);
				
				
				HashMap<String,Object> bounds = (HashMap<String,Object>)route.get("bounds");
				HashMap<String,Object> northeast = (HashMap<String,Object>)bounds.get("northeast");
				HashMap<String,Object> southwest = (HashMap<String,Object>)bounds.get("southwest");
				
				// The corners are parsed as float before widening to LatLng's doubles, so their
				// precision is limited to float.
				LatLng ne = new LatLng(Float.parseFloat(northeast.get("lat").toString()),Float.parseFloat(northeast.get("lng").toString()));
				LatLng sw = new LatLng(Float.parseFloat(southwest.get("lat").toString()),Float.parseFloat(southwest.get("lng").toString()));
				
				adjustRegion(ne, sw);
				
				//Set distance and duration labels
				ArrayList<HashMap<String,Object>> legs = (ArrayList<HashMap<String,Object>>)route.get("legs");
				HashMap<String,Object> leg = legs.get(0);
				HashMap<String,Object> distance = (HashMap<String,Object>)leg.get("distance");
				HashMap<String,Object> duration = (HashMap<String,Object>)leg.get("duration");
				
				TextView distanceLabel = (TextView) findViewById(R.id.distanceLabel);
				TextView durationLabel = (TextView) findViewById(R.id.timeLabel);
				
				distanceLabel.setText(getString(R.string._distance)+" "+ distance.get("text").toString());
				durationLabel.setText(getString(R.string._time)+" "+ duration.get("text").toString());
				
				// The leg's numeric "value" is sent as the distance in meters, while the "text"
				// fields only feed the labels.
				int distanceInMeters = Integer.parseInt(distance.get("value").toString());

				// This is whatever zip was stored on the source; it stays unset when
				// centerAddressChange found no third address line.
				String zipCode = source.getZipCode();
				calculatePrice(zipCode, distanceInMeters);
				
				//Draw the route
				HashMap<String,Object> polyline = (HashMap<String,Object>)route.get("overview_polyline");
				String encodedPolyLine=(String)polyline.get("points");
				// Utility.decodePoly turns the encoded "points" string into the ordered LatLng
				// list for drawing.
				ArrayList<LatLng> directionPoint = Utility.decodePoly(encodedPolyLine);
				drawRouteOnMap(source,target,directionPoint);
				
			}

			@Override
			public void onError(String err) {
				System.out.println("Error: "+err);
			}
			
		});
		
		api.getRoutePoints(source.coordinate, target.coordinate);
	}
	
	public void drawRouteOnMap(GeltaksiLocation source,GeltaksiLocation destination,ArrayList<LatLng> directionPoint){
		// Clearing first removes the previous route, markers and the user marker, so each response
		// replaces the whole drawing.
		mMap.clear();
		
		mMap.addMarker(new MarkerOptions()
			     .position(source.coordinate)
			     .title(source.title)
			     .icon(BitmapDescriptorFactory.fromResource(R.drawable.customer_location)));
		mMap.addMarker(new MarkerOptions()
	    	.position(destination.coordinate)
	    	.title(destination.title)
	    	.icon(BitmapDescriptorFactory
	    	.fromResource(R.drawable.finish_icon)));
		
	    // Draws a 3-pixel red line through the decoded points in their given order.
	    PolylineOptions rectLine = new PolylineOptions().width(3).color(Color.RED);
		    
		for (int i = 0; i < directionPoint.size(); i++) {
			rectLine.add(directionPoint.get(i));
		}
		
		mMap.addPolyline(rectLine);
	}
	
	/**
	 * Builds bounds from the two corners and jumps the camera, without animation, so that both fit
	 * inside a 30-pixel margin.
	 */
	public void adjustRegion(LatLng ne, LatLng sw){
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
	    builder.include(ne);
	    builder.include(sw);

	    LatLngBounds bounds = builder.build();
	    int padding = 30; // offset from edges of the map in pixels
	    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
	    
		mMap.moveCamera(cu);
	}
	
	/**
	 * Sends a separate request for the fare; the reply's "price" field is appended to the label,
	 * and on an error the label is left as it was.
	 */
	public void calculatePrice(String zipCode , int distanceInMeters){
		WebManager api=new WebManager(this);
		api.setJsonListener(new ApiManager.JsonListener(){

			@Override
			public void onSuccess() {
				
			}

			@Override
			public void onResponse(JSONArray arr) {
				
			}

			@Override
			public void onResponse(JSONObject obj) {
				TextView priceLabel = (TextView) findViewById(R.id.priceLabel);
				
				HashMap<String,Object> priceObject = ApiManager.convertJsonObjectToHashmap(obj);
				priceLabel.setText(getString(R.string._estimated_price)+" "+priceObject.get("price"));
			}

			@Override
			public void onError(String err) {
			}
			
		});
		
		api.calculatePrice(zipCode, distanceInMeters);
	}
	public void userLocationClick(View v){
		zoomToUserLocation();
	}
	
	/**
	 * Sends both locations to MainActivity; destination may still be null if none was chosen.
	 */
	public void okClick(View v){
		Intent intent = new Intent(this, MainActivity.class);
		Bundle args=new Bundle();
		args.putParcelable("sourcelocation", source);
		args.putParcelable("destinationlocation", destination);
		intent.putExtras(args);
		
		// CLEAR_TOP brings an existing MainActivity forward and finishes the activities above it,
		// this screen included.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(intent);
	}
}
