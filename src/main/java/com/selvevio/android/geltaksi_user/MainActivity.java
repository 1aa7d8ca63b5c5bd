/*
 * Runs the main taxi-calling screen. It shows a map whose center address becomes the pickup point,
 * an optional destination that turns on a route panel with distance, time and price, and the
 * course of a ride. Button presses go to the shared GeltaksiBrain singleton, which reports
 * progress back through the GeltaksiListener callbacks at the end of the class; those callbacks
 * swap layouts, buttons, menu items and status messages. The methods share several fields: source,
 * destination, isRoutingEnabled, taxiAccepted and mapState. mapState switches between following
 * the user (TRACKING) and leaving the camera alone after a manual pan (USERMOVED).
 */
package com.selvevio.android.geltaksi_user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cf.android.customui.FadeAnimator;
import cf.android.customui.FadeOutButton;
import cf.android.location.BaseMapActivity;
import cf.android.ui.dialogs.AlertManager;
import cf.android.utilities.ImageDownloader;
import cf.api.ApiManager;
import cf.api.WebManager;
import cf.local.storage.LocalData;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvevio.android.geltaksi.values.Driver;
import com.selvevio.android.geltaksi.values.GeltaksiBrain;
import com.selvevio.android.geltaksi.values.GeltaksiLocation;
import com.selvevio.android.geltaksi.values.MapState;
import com.selvevio.android.geltaksi.values.Transfer;
import com.selvevio.android.geltaksi.values.TransferRequest;
import com.selvevio.android.geltaksi.values.TransferRoute;
import com.selvevio.android.geltaksi.values.TransferUpdate;
import com.selvevio.android.geltaksi.values.Vehicle;
import com.selvevio.android.geltaksi_user.authentication.LoginActivity;
import com.selvevio.android.geltaksi_user.utilities.CFAudioManager;
import com.selvevio.android.geltaksi_user.utilities.Utility;
import com.crashlytics.android.Crashlytics;
import com.elitis.taksibul.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseMapActivity implements GeltaksiBrain.GeltaksiListener {
    /**
     * Action of the local broadcast registered in onCreate; a broadcast with this action hands its
     * "geltaksilocation" extra to destinationGiven.
     */
    public static final String LOCATION_SUPPLIED = "location-supplied";
    public static final String ROUTE_SUPPLIED = "source-destination-supplied";
    /**
     * Request code for LoginActivity; onActivityResult refreshes the menu only when this code
     * comes back with RESULT_OK.
     */
    public static int RESULT_LOGIN_CODE = 1453;
    /**
     * Request code for LocationChooser, sent by sourceButtonClicked and destinationButtonClick and
     * matched in onActivityResult.
     */
    public static int RESULT_LOCATION_CHOOSE = 1071;

    /**
     * Geltaksi stuff
     */
    GeltaksiBrain brain;
    /**
     * Taxi icons created on the first putTaxiDrivers call and reused afterwards: normal, in use,
     * and the one for the driver who accepted this user's request.
     */
    private BitmapDescriptor mTaxiIconDescriptor;
    private BitmapDescriptor mTaxiBusyDescriptor;
    private BitmapDescriptor mTaxiForMeDescriptor;
    
    /**
     * Pickup point; while no route is shown and no request exists, centerAddressChange rebuilds it
     * from each reverse-geocoded map center.
     */
    GeltaksiLocation source;
    /**
     * Drop-off point; null means a call without a route, in which case callTaxi replaces the
     * source coordinate with the current one.
     */
    GeltaksiLocation destination;

    /**
     * In TRACKING, locationUpdated recenters on every fix; USERMOVED, set after a manual pan,
     * stops that until the tracking timer or the location button restores TRACKING.
     */
    public MapState mapState;
    public boolean zoomProgrammatically = true;
    
    /**
     *  View member variables
     */
    
    Handler trackingHandler = new Handler();
	
	/**
	 * Posted by onUpdateMapAfterUserInterection; going through userLocationClick both restores
	 * TRACKING and recenters the map.
	 */
	Runnable trackingRunnable = new Runnable() {
		@Override
		public void run() {
			System.out.println("Tracking timer fired");
			userLocationClick(null);
		}
	};
	
    TextView sourceLabel;
    TextView headerSourceLabel;
    TextView destinationLabel;

    /**
     * Non-null while the taxi-is-close alert is on screen, so repeated distance updates do not
     * stack alerts; its click handler sets it back to null.
     */
    AlertDialog taxiCloseDialog = null;

    RelativeLayout routeLayout;
    RelativeLayout centerMarker;
    RelativeLayout mapLayout;
    RelativeLayout searchLayout;
    RelativeLayout driverLayout;
    
    TextView driverNameTextView;
    TextView vehicleBrandTextView;
    TextView driverLanguageTextView;
    TextView driverDistanceTextView;
    
    ImageView driverImageView;
    
    Button okButton;
    FadeOutButton callButton;
    FadeOutButton cancelButton;
    
    LinearLayout messageBox;
    TextView messageBoxLabel;
    TextView messageBoxDetailLabel;
    
    ImageView currentLocation;

    /**
     *  Status variables
     */
    
    Boolean isRoutingEnabled = false;
    
    Handler taxiDriversHandler;
    int taxiDriverHandlerInterval;
    
    ArrayList<Marker> taxiDrivers = new ArrayList<Marker>();
    ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
    
    /**
     * Marker for the pickup when a call is made without a route; putUserMarker replaces it and
     * resetScreen removes it.
     */
    Marker userMarker;

    // message time in milliseconds, 1000 ms = 1 second
    public final int MESSAGE_DISPLAY_TIME_MS = 3000;
    /** Runs the hide of the message shown last. */
    private final Handler messageHandler = new Handler();

    public MainActivity() {
        super(R.string._call_taxi);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println("ON CREATE");

        Crashlytics.start(this);

        setContentView(R.layout.activity_main);
        Utility.sharedContext = getBaseContext();

        // Local broadcasts with the LOCATION_SUPPLIED action are passed to destinationGiven
        // through mMessageReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter(LOCATION_SUPPLIED));

        /* UI Setup */
        sourceLabel = (TextView) findViewById(R.id.dynamicSourceLabel);
        headerSourceLabel = (TextView) findViewById(R.id.sourceLabel);
        destinationLabel = (TextView) findViewById(R.id.destLabel);

        routeLayout = (RelativeLayout) findViewById(R.id.aboveContainer);
        centerMarker = (RelativeLayout) findViewById(R.id.centerLocationMarker);
        messageBox = (LinearLayout) findViewById(R.id.messageBox);
        messageBoxLabel = (TextView) findViewById(R.id.messageBoxLabel);
        messageBoxDetailLabel = (TextView) findViewById(R.id.messageBoxDetailLabel);

        currentLocation = (ImageView) findViewById(R.id.currentLocation);

        mapLayout = (RelativeLayout) findViewById(R.id.map_container);
        searchLayout = (RelativeLayout) findViewById(R.id.bottom_container);
        driverLayout = (RelativeLayout) findViewById(R.id.driver_container);
        
        driverImageView = (ImageView) findViewById(R.id.driverImageView);
        driverNameTextView = (TextView) findViewById(R.id.driverNameTextView);
        vehicleBrandTextView = (TextView) findViewById(R.id.vehicleBrandTextView);
        driverLanguageTextView = (TextView) findViewById(R.id.driverLanguagesTextView);
        driverDistanceTextView = (TextView) findViewById(R.id.driverDistanceTextView);


        callButton = (FadeOutButton) findViewById(R.id.callTaxiButton);
        cancelButton = (FadeOutButton) findViewById(R.id.cancelButton);
        okButton = (Button) findViewById(R.id.ok);

        // Both the call button and the OK button end in callTaxi; OK gets there by simulating a
        // click on the call button.
        callButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                callTaxi();
            }
        });
        
        okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                callButton.performClick();
			}
		});
        
        // Cancels the brain's pending request with false as the third argument, the same call
        // onDestroy makes; taxiCallingExpired is the only caller here that passes true.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeltaksiBrain brain = GeltaksiBrain.getInstance();

                brain.cancelTransferRequest(brain.transferRequest, MainActivity.this, false);
            }
        });
        
        setUpMapIfNeeded();

        FadeAnimator fa = new FadeAnimator(0);
        // The message box starts hidden; showMessage fades it in when there is a status to report.
        fa.hide(messageBox, this);

        /*
         * Initialize GeltaksiBrain to process all transfer requests & be up to
         * date
         */
        GeltaksiBrain brain = GeltaksiBrain.getInstance();
        // The activity becomes the brain's listener, so the GeltaksiListener callbacks below are
        // driven by the singleton's state changes.
        brain.setListener(this);
        brain.startUpdatingTaxiDriversAround();

        

        /* Just check geltaksi state */
        
        
        Handler h = new Handler();
        // checkState runs once, two seconds after creation.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkState();
            }
        }, 2000);

        

        /**
         * Sound
         */
        CFAudioManager.sharedInstance(this);
        
        
        // Custom Menu Icon
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
    	getSupportActionBar().setCustomView(R.layout.actionbar_layout);
    	getSupportActionBar().setHomeButtonEnabled(true);
    	getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.bt_menu_yellow));
        
		// When the activity is started with both "sourcelocation" and "destinationlocation"
		// extras, the route is shown and a taxi is requested at once, without a press of the call
		// button. If only one of them is present, nothing is taken from the intent.
		Bundle b = getIntent().getExtras();
		if(b != null) {
			if((b.getParcelable("sourcelocation") != null) && (b.getParcelable("destinationlocation") != null)) {
				this.source = b.getParcelable("sourcelocation");
				this.destination = b.getParcelable("destinationlocation");
				updateLocationLabel(this.source, this.destination);
				callTaxi();
			}	
		}		
		
		// The map starts in TRACKING, so locationUpdated recenters on each new fix until the user
		// pans.
		this.mapState = MapState.TRACKING;
    }

    @Override
    protected void onDestroy() {
        // An open transfer request is cancelled when the activity is destroyed, so the brain is
        // asked to drop a request made from this screen.
        GeltaksiBrain brain = GeltaksiBrain.getInstance();

        if ((brain != null) && (brain.transferRequest != null)) {
            brain.cancelTransferRequest(brain.transferRequest, this, false);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void checkState() {
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateMenu();
        
        // Each time the screen returns to the foreground, the brain is asked for pending state,
        // with this activity passed as the argument.
        GeltaksiBrain.getInstance().getPending(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        GeltaksiBrain br = GeltaksiBrain.getInstance();

        // The abort item exists only during an active transfer; resetScreen and
        // taxiAcceptedTransferRequest call invalidateOptionsMenu so this check runs again when
        // that changes.
        if ((br != null) && br.hasAnActiveTransfer()) {
            MenuItem itemAdd = menu.add(0, 1071, 0, "");
            itemAdd.setIcon(R.drawable.bt_abort_taxi);
            itemAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            // Id 1071 is the abort item added in onCreateOptionsMenu; any other item goes to the
            // base class.
            case 1071:
                showAbortTransferDialog();
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }
    
    @Override
    protected void setUpMap() {
    	super.setUpMap();
        // Each time the base class sets the map up, the camera moves to the user's location.
        zoomToUserLocation();
    }
    
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println(LOCATION_SUPPLIED);
            destinationGiven(intent);
        }
    };
    
    private BroadcastReceiver routeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            routeGiven(intent);
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A login result only refreshes the menu; a cancelled login changes nothing.
        if ((requestCode == RESULT_LOGIN_CODE) && (resultCode == RESULT_OK)) {
            updateMenu();
        }
        
        if ((requestCode == RESULT_LOCATION_CHOOSE) && (resultCode == RESULT_OK)) {
            // Type 0, the default when the extra is missing, matches neither branch and is
            // ignored.
            int type = data.getIntExtra("type", 0);
            if(type == 1) {
            	destinationGiven(data);
            }
            if(type == 2) {
            	sourceGiven(data);
            }
        }
    }
    
    protected void centerAddressChange(Address address) {
    	super.centerAddressChange(address);

    	//Reverse geo coding was a success
    	if(!isRoutingEnabled && (GeltaksiBrain.getInstance().transferRequest == null)){
    		// The first two address lines, joined by a space, are used as both the label text and
    		// the location title.
    		String addressLine = address.getAddressLine(0)+" "+(address.getAddressLine(1) == null ? "" : address.getAddressLine(1));
    		sourceLabel.setText(addressLine);
    		this.source = new GeltaksiLocation(centerCoordinate, addressLine);
    		
    		// The third line, when present, supplies a zip code cut to its first five characters,
    		// so "12345 Town" becomes "12345"; findPointsAndOverlay later passes it to
    		// calculatePrice.
    		String zipCode = address.getAddressLine(2);
    		if(zipCode != null){
    			if(zipCode.length()>5){
    				zipCode = zipCode.substring(0, 5);	
    			}
    			this.source.setZipCode(zipCode);
    		}
    	}
    }
    
    protected void centerAddressLoading() {
    	// Placeholder text shown until centerAddressChange delivers the address of the new center.
    	sourceLabel.setText(getString(R.string._loading));
    }
    
    public void onUpdateMapAfterUserInterection(){
    	//restart the timer that switches back to tracking after two minutes
    	trackingHandler.removeCallbacks(trackingRunnable);
    	trackingHandler.postDelayed(trackingRunnable, 1000 * 60 * 2);
    	
    	mapState = MapState.USERMOVED;
    }


    /**
     * BaseMapActivity related methods
     */
    
    @Override
	protected void onMenuLogin() {
		Intent i = new Intent(this, LoginActivity.class);
		startActivityForResult(i, RESULT_LOGIN_CODE);
	}
    
    @Override
	protected void onMenuLogout() {
		// Stored login data is cleared before the menu is refreshed, so the rebuilt menu sees the
		// logged-out state.
		LocalData.clear(this);
		updateMenu();
	}
    
    protected boolean canCallTaxi() {
		return false;
	}
	

    /**
     * Geltaksi API wrapper functions
     */
    
    public void callTaxi() {    	
    	// Switches to TRACKING and recenters before the request is made.
    	userLocationClick(null);
		// Without a destination, the pickup is the device's current coordinate rather than the map
		// center. If source is still null, the assignment throws, the exception is printed, and
		// the null check below skips the request.
		if(destination == null){
            try {
            	source.coordinate = MyApplication.currentCoordinate();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		if(source != null){
			TransferRoute tr = new TransferRoute(source, destination);
	    	
	    	// A false result is shown as the login error, and OK opens the login screen through
	    	// onMenuLogin.
	    	boolean success = GeltaksiBrain.getInstance().callATaxiAround(tr, this);
	        
	    	if(!success) {
	    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	 
	    		// set dialog message
	    		alertDialogBuilder.setMessage(R.string._login_error)
	    			.setCancelable(false)
	    			.setPositiveButton(kankan.wheel.R.string._ok,new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog,int id) {
	    					dialog.cancel();
	    					onMenuLogin();
	    				}
	    			  });
	    
	    			// create alert dialog
	    			AlertDialog alertDialog = alertDialogBuilder.create();
	    			// show it
	    			alertDialog.show();
	    	}
		}
	}

    private void showAbortTransferDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder
                .setMessage(R.string._status_abort_transfer_dialog)
                .setCancelable(true)
                .setNegativeButton(kankan.wheel.R.string._cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(kankan.wheel.R.string._ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // Call decline API
                        GeltaksiBrain br = GeltaksiBrain.getInstance();
                        // Acts on brain.transfer, the accepted transfer, rather than on
                        // brain.transferRequest, which the cancel button uses.
                        br.declineTransfer(br.transfer, MainActivity.this);
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    
    /**
     * UI Related methods
     */
    
    public void sourceButtonClicked(View v) {
    	// Location picking is blocked while the brain holds a request, so the route cannot change
    	// during a call.
    	if(GeltaksiBrain.getInstance().transferRequest == null){
	        Intent i = new Intent(this, LocationChooser.class);
	        // type 1 picks a destination, type 2 a source
	        Bundle args = new Bundle();
	        
	        // The chooser opens at the current pickup, or at the user's coordinate when no source
	        // has been set.
	        if(source != null){
	        	args.putParcelable("location", source.coordinate);
	        }else{
	        	args.putParcelable("location", userCoordinate);
	        }
	        
	        // Before a route exists, this button picks the destination and the map-center address
	        // stays the source; once the route is shown, it re-picks the source instead.
	        if(!isRoutingEnabled){
	        	args.putInt("type", 1);	
	        }else{
	        	args.putInt("type", 2);
	        }
	        
	        i.putExtras(args);
	        startActivityForResult(i, RESULT_LOCATION_CHOOSE);
	        this.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    	}
    }
    
    public void destinationButtonClick(View v) {
    	// Offers two choices in a single-choice list: index 0 re-picks the destination on the map,
    	// and index 1 removes it and returns to the no-route layout.
    	if(GeltaksiBrain.getInstance().transferRequest == null){
			ArrayAdapter <String> adapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice);
			adapter.add(getResources().getString(R.string._choose_from_map));
			adapter.add(getResources().getString(R.string._remove_point));
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	if(item == 0){
				        Intent i = new Intent(MainActivity.this, LocationChooser.class);
				        Bundle args = new Bundle();
				        // Starts the chooser at the current destination, so this branch requires
				        // destination to be non-null.
				        args.putParcelable("location", destination.coordinate);
				        args.putInt("type", 1);
				        
				        i.putExtras(args);
				        startActivityForResult(i, RESULT_LOCATION_CHOOSE);
			    	}
			    	if(item == 1){
			    		hideDestination();
			    		destination = null;
			    	}
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
    	}
    }
    
    public void sourceGiven(Intent data){
    	// Chooser results and broadcasts both carry the point under "geltaksilocation"; the other
    	// end of the route is kept, and both labels and the route are redrawn.
    	this.source = data.getExtras().getParcelable("geltaksilocation");
    	updateLocationLabel(this.source, this.destination);
    }
    
    public void destinationGiven(Intent data) {
    	this.destination = data.getExtras().getParcelable("geltaksilocation");
    	updateLocationLabel(this.source, this.destination);
    }
    
    public void routeGiven(Intent data) {
    	// Replaces both ends from "sourcelocation" and "destinationlocation", the same keys
    	// onCreate reads from its launch intent.
    	Bundle b = data.getExtras();
    	this.source = b.getParcelable("sourcelocation");
    	this.destination = b.getParcelable("destinationlocation");
    	updateLocationLabel(this.source, this.destination);
    }

    public void updateLocationLabel(GeltaksiLocation src, GeltaksiLocation tar){
        // Both arguments must be non-null because both titles are read; after the labels are set,
        // the route panel is shown and an asynchronous route request starts.
        headerSourceLabel.setText(src.title);
        destinationLabel.setText(tar.title);
        
    	showDestination();
    	findPointsAndOverlay(src, tar);
    }

    
    public void showDestination(){
    	// Setting isRoutingEnabled stops centerAddressChange from overwriting source; the center
    	// pin and the location button are hidden while the route is shown.
    	routeLayout.setVisibility(View.VISIBLE);
    	isRoutingEnabled = true;
        
    	centerMarker.setVisibility(View.GONE);
    	currentLocation.setVisibility(View.GONE);
    }
    
    public void hideDestination(){
    	routeLayout.setVisibility(View.GONE);
    	isRoutingEnabled = false;
    	destination = null;
    	
    	// Clearing the map removes the route line and every marker, taxi markers included; the
    	// taxis come back on the next putTaxiDrivers call.
    	mMap.clear();
    	
    	centerMarker.setVisibility(View.VISIBLE);
        currentLocation.setVisibility(View.VISIBLE);
    }
    
    /**
     * Map & location overlay methods
     */
    
    public void putUserMarker(TransferRequest transferRequest) {
        // Only one user marker exists at a time; the old one is removed before the new one is
        // added at the request's pickup, with its info window opened to show the title.
        if (userMarker != null) {
            userMarker.remove();
        }

        userMarker = mMap.addMarker(new MarkerOptions()
                .position(transferRequest.currentRoute.source.coordinate)
                .title(
                        transferRequest.currentRoute.source.title)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.customer_location)));

        userMarker.showInfoWindow();
    }

    public void putTaxiDrivers(ArrayList<HashMap<String, Object>> items) {
        if((mTaxiIconDescriptor == null) || (mTaxiBusyDescriptor == null) || (mTaxiForMeDescriptor == null)) {
        	mTaxiIconDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.taxi_top_48dp);
        	mTaxiBusyDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.taxi_top_red_48dp);
        	mTaxiForMeDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.taxi_top_green_48dp); 
        }

        // Every refresh removes the old markers and rebuilds the list, so after each call vehicles
        // holds only the latest items; entries whose "lat" is an empty string are dropped.
        for(Vehicle v : vehicles) {
        	v.getMarker().remove();
        }
        
        vehicles.clear();
        
        for(HashMap<String,Object> hashMap : items) {
        	if (hashMap.get("lat").toString().length() > 0) {
                Vehicle vehicle = new Vehicle(hashMap);
                vehicles.add(vehicle);
            }
        }
        
        for(Vehicle v : vehicles) {
            BitmapDescriptor descriptor = mTaxiIconDescriptor;
        	// After acceptance, the accepted driver's vehicle gets the green icon; this reads
        	// brain.transfer.driver, so taxiAccepted must be true only while the brain holds a
        	// transfer.
        	if(taxiAccepted) {
        		int driverid = GeltaksiBrain.getInstance().transfer.driver.getId();
        		if(driverid == v.getDriverId()) {
        			descriptor = mTaxiForMeDescriptor;
        		}
        	}
        	// The in-use check comes last, so a busy vehicle shows the red icon even if it belongs
        	// to the accepted driver.
        	if(v.isInUse()) {
        		descriptor = mTaxiBusyDescriptor;
        	}
        	
        	// Rotation is 360 divided by a random value from 1 to 6, giving 360, 180, 120, 90, 72
        	// or 60 degrees; flat markers anchored at their center turn about the vehicle
        	// position.
        	Marker m = mMap.addMarker(new MarkerOptions().position(v.getCoordinate()).draggable(false).flat(true).anchor(0.5f, 0.5f)
	                .icon(descriptor)
	                .rotation(360/((new Random().nextInt(6))+1)));
        	       	
        	v.setMarker(m);
        }
    }

    public void updateDriverDistance(Transfer transfer) {
        final Driver driver = transfer.driver;

        // Unknown (-1) when no listed vehicle belongs to the driver, and then nothing is shown or
        // alerted; if several match, the last one in the list wins.
        double distance = -1;
        
        for(Vehicle vehicle : vehicles) {
            if (driver.getId() == vehicle.getDriverId()) {
            	distance = vehicle.getDistanceFrom(transfer.transferRequest.currentRoute.source.coordinate);
            }
        }
        if (distance < 0) {
            return;
        }
        
        // The close alert fires when the value is at most 0.3, the same value later shown with a
        // km suffix. It fires only until the user acknowledges it, which sets transfer.isClose.
        if ((distance <= 0.3) && (GeltaksiBrain.getInstance().transfer != null) && !GeltaksiBrain.getInstance().transfer.isClose) {
            if (taxiCloseDialog == null) {
                taxiCloseDialog = AlertManager.showAlert(R.string._status_taxi_close, this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if(GeltaksiBrain.getInstance().transfer != null) {
                            GeltaksiBrain.getInstance().transfer.isClose = true;
                        }
                        
                        taxiCloseDialog = null;
                    }
                });
            }
            
            // The taxi sound plays 200 ms later on every qualifying update, even while an alert
            // from an earlier update is still open.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    CFAudioManager.sharedInstance(MainActivity.this).playSound("Taxi");
                }
            }, 200);

        }
        
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, so 0.456
        // is shown as "0.46 km".
        String str = String.format(Locale.ENGLISH, "%.02f",distance);
        
        driverDistanceTextView.setText(getString(R.string._distance)+" " + str + " km");            
    }

    public void findPointsAndOverlay(final GeltaksiLocation source, final GeltaksiLocation target) {
        // A fresh WebManager is used for each request, and its listener handles only the
        // JSONObject form of the reply.
        WebManager api = new WebManager(this);

        api.setJsonListener(new ApiManager.JsonListener() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onResponse(JSONArray arr) {

            }

            @Override
            public void onResponse(JSONObject obj) {
                HashMap<String, Object> response = ApiManager.convertJsonObjectToHashmap(obj);
                ArrayList<HashMap<String, Object>> routes = (ArrayList<HashMap<String, Object>>) response.get("routes");

                // Only the first route is used; an empty or missing "routes" list leaves the map
                // and labels unchanged.
                if ((routes != null) && (routes.size() > 0)) {
                    HashMap<String, Object> route = routes.get(0);

                    HashMap<String, Object> bounds = (HashMap<String, Object>) route.get("bounds");
                    HashMap<String, Object> northeast = (HashMap<String, Object>) bounds.get("northeast");
                    HashMap<String, Object> southwest = (HashMap<String, Object>) bounds.get("southwest");

                    // Corners are parsed through Float, so coordinates carry float precision
                    // before they become LatLng doubles.
                    LatLng ne = new LatLng(Float.parseFloat(northeast.get("lat").toString()),
                            Float.parseFloat(northeast.get("lng").toString()));
                    LatLng sw = new LatLng(Float.parseFloat(southwest.get("lat").toString()),
                            Float.parseFloat(southwest.get("lng").toString()));

                    // The camera is fitted to the route bounds before the route is drawn.
                    adjustRegion(ne, sw);

                    ArrayList<HashMap<String, Object>> legs = (ArrayList<HashMap<String, Object>>) route.get("legs");

                    HashMap<String, Object> leg = legs.get(0);
                    HashMap<String, Object> distance = (HashMap<String, Object>) leg.get("distance");
                    HashMap<String, Object> duration = (HashMap<String, Object>) leg.get("duration");
                    TextView distanceLabel = (TextView) findViewById(R.id.distanceLabel);
                    TextView durationLabel = (TextView) findViewById(R.id.timeLabel);
                    
                    distanceLabel.setText(getString(R.string._distance)+" " + distance.get("text").toString()); 
                    durationLabel.setText(getString(R.string._time)+" " + duration.get("text").toString());

                    // The first leg's "value" is parsed as an integer and passed on as
                    // distanceInMeters, while its "text" fields are shown as returned.
                    int distanceInMeters = Integer.parseInt(distance.get("value").toString());
                    
                    // Whatever zip code the source holds, null included, is passed to the price
                    // request unchanged.
                    String zipCode = source.getZipCode();
                    
                    calculatePrice(zipCode, distanceInMeters);

                    HashMap<String, Object> polyline = (HashMap<String, Object>) route.get("overview_polyline");
                    String points = (String) polyline.get("points");
                    ArrayList<LatLng> directionPoint = Utility.decodePoly(points);

                    // drawRouteOnMap clears the map first, so markers added before this response
                    // arrives are gone afterwards.
                    drawRouteOnMap(source, target, directionPoint);
                }
            }

            @Override
            public void onError(String err) {
                // Errors are only printed; the distance and time labels keep their previous text.
                System.out.println("Error: " + err);

            }
        });

        // The request sends only the two coordinates; the titles are used later when the markers
        // are drawn.
        api.getRoutePoints(source.coordinate, target.coordinate);
    }

    public void drawRouteOnMap(GeltaksiLocation source, GeltaksiLocation destination, ArrayList<LatLng> directionPoint) {
        // The pickup gets the customer icon and the drop-off the finish icon; the red line, 3
        // pixels wide, joins the decoded points in list order.
        mMap.clear();
        mMap.addMarker(new MarkerOptions()
                .position(source.coordinate)
                .title(source.title)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.customer_location)));

        mMap.addMarker(new MarkerOptions()
                .position(destination.coordinate)
                .title(destination.title)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.finish_icon)));

        PolylineOptions rectLine = new PolylineOptions().width(3).color(Color.RED);

        for (int i = 0; i < directionPoint.size(); i++) {
            rectLine.add(directionPoint.get(i));
        }

        // Adding route on the map
        mMap.addPolyline(rectLine);

    }

    /**
     * Including both corners in a builder gives the smallest bounds that contain them; the camera
     * then jumps without animation so both fit inside a 30-pixel margin.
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

    public void calculatePrice(String zipCode, int distanceInMeters) {
        WebManager api = new WebManager(this);

        api.setJsonListener(new ApiManager.JsonListener() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onResponse(JSONArray arr) {

            }

            @Override
            public void onResponse(JSONObject obj) {
                TextView priceLabel = (TextView) findViewById(R.id.priceLabel);

                HashMap<String, Object> priceObject = ApiManager.convertJsonObjectToHashmap(obj);
                // The reply's "price" value is appended to the label as it is; errors are ignored,
                // so the previous price stays on screen.
                priceLabel.setText(getString(R.string._estimated_price)+" " + priceObject.get("price"));
            }

            @Override
            public void onError(String err) {
                
            }
        });
        api.calculatePrice(zipCode, distanceInMeters);
    }

    public void userLocationClick(View v) {
        // Also called by the tracking timer and by callTaxi, both of which pass a null view; the
        // view is not read.
        mapState = MapState.TRACKING;
    	zoomToUserLocation();
    }

    public void showMessage(String message) {
        // Only the main label is set; messageBoxDetailLabel keeps whatever text it had.
        messageBoxLabel.setText(message);

        FadeAnimator fa = new FadeAnimator();
        fa.show(messageBox, this);
    }

    public void hideMessage() {
        FadeAnimator fa = new FadeAnimator();
        fa.hide(messageBox, this);
    }

    public void displayMessage(String message) {
        // A new message cancels the earlier one's hide, so each is shown for its full 3000 ms.
        showMessage(message);

        messageHandler.removeCallbacksAndMessages(null);
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideMessage();
            }
        }, MESSAGE_DISPLAY_TIME_MS);
    }

    public void updateDriverInfo(final Transfer transfer) {
        // Requires transfer.driver and the driver's vehicle to be non-null.
        final Driver driver = transfer.driver;

        Vehicle vehicle = driver.getVehicle();
        
        ImageDownloader imageManager = new ImageDownloader();
        
        imageManager.setOnImageDownloadListener(new ImageDownloader.OnImageDownloadListener() {
			
			@Override
			public void downloadComplete(boolean successful) {
				System.out.println("downloadComplete " + successful);
				
				if(!successful) {
					driverImageView.setImageResource(R.drawable.mainbutton);
				}
			}
		});
        // The driver's id, as a string, is the download key; the mainbutton drawable is the
        // placeholder and is set again if the download fails.
        imageManager.download("" + driver.getId(), driver.getImageUrl(), driverImageView, R.drawable.mainbutton);
        
        driverNameTextView.setText(driver.getName());
        vehicleBrandTextView.setText(vehicle.getLicensePlate() + ", " + vehicle.getBrand());
        driverLanguageTextView.setText(driver.getLanguages());
        
        updateDriverDistance(transfer);
        
        ImageButton b = (ImageButton) findViewById(R.id.callButton);
        // The call button is rebound on each update, so it dials the driver of the latest transfer
        // passed in.
        b.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	driver.call(MainActivity.this);
            }
        });
        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        // Consuming every touch and disabling focus make the bar display-only.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
        
        ratingBar.setFocusable(false);
        ratingBar.setMax(100);
        
        // The bar runs from 0 to 100 and the rating is multiplied by 20, so a rating of 4.5 shows
        // as progress 90.
        int ratingProgress = (int) (driver.getRating() * 20.0f);
        ratingBar.setProgress(ratingProgress);
    }

    public void resetScreen() {
    	// Returns to the idle layout however a call ended; the menu is rebuilt so the abort item
    	// goes once the brain has no active transfer.
    	this.invalidateOptionsMenu();

        cancelButton.disappear();
        
        FadeAnimator fa = new FadeAnimator();
        fa.show(callButton, this);

        // hideDestination also clears the map, nulls destination and turns routing off, so the
        // next map-center address can become the source again.
        hideDestination();

        centerMarker.setVisibility(View.VISIBLE);
        currentLocation.setVisibility(View.VISIBLE);
        
        if(userMarker != null) {
            userMarker.remove();
        }
        searchLayout.setVisibility(View.VISIBLE);
        driverLayout.setVisibility(View.GONE);
        // Cleared last, so later taxi refreshes stop looking up the accepted driver.
        taxiAccepted = false;
    }

    public void openRating(final Transfer transfer) {
    	Intent i = new Intent(this, RateDriverActivity.class);
    	// The transfer is handed over through a static field of RateDriverActivity, set before the
    	// start, not through intent extras.
    	RateDriverActivity.transfer = transfer;
    	startActivity(i);
    }
    
    /**
     * True from acceptance until resetScreen; putTaxiDrivers reads it to highlight the accepted
     * driver's vehicle.
     */
    boolean taxiAccepted = false;
    
    
    /*
     * Custom listener
     */
    
    @Override
    public void locationUpdated(LatLng latlng) {
    	// Location fixes move the camera only in TRACKING; after a pan, they are ignored until
    	// TRACKING returns.
    	if(mapState == MapState.TRACKING){
    		zoomToUserLocation();
    	}
    }
    
    
    /*
     * Geltaksi Listener methods
     */
    
    @Override
    public void shouldFindDriversAround() {
        GeltaksiBrain brain = GeltaksiBrain.getInstance();

        // If the user location cannot be read, the exception is printed and no driver search is
        // made this time.
        try {
            LatLng l = getUserLocation();
            brain.getDriversAround(this, l);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void foundDriversAround(ArrayList<HashMap<String, Object>> vehicles) {
        putTaxiDrivers(vehicles);
    }

    @Override
    public void taxiCalled(TransferRequest tr) {
        // Swaps the call button for cancel and shows a status message that stays until
        // taxiCallingCancelled hides it or another message replaces its text.
        cancelButton.appear();
        
        FadeAnimator fa = new FadeAnimator();
        fa.hide(callButton, this);

        showMessage(getResources().getString(R.string._status_calling_taxi_around));

        centerMarker.setVisibility(View.GONE);
        currentLocation.setVisibility(View.GONE);

        // A request without a route gets just a pickup marker; with a route, the labels, panel and
        // line are rebuilt from the request's own route.
        if (tr.currentRoute.shouldDrawRoute == false) {
            putUserMarker(tr);
        } else {
            updateLocationLabel(tr.currentRoute.source, tr.currentRoute.destination);
        }
    }

    @Override
    public void noTaxiFound(final GeltaksiLocation location) {
    	// The dialog cannot be dismissed by back or outside taps; OK opens AroundMeActivity with
    	// the given location under "location".
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		 
		// set dialog message
		alertDialogBuilder.setMessage(R.string._error_no_vehicles_in_range)
			.setCancelable(false)
			.setPositiveButton(kankan.wheel.R.string._ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
					Bundle args = new Bundle();
					args.putParcelable("location", location);
					Intent i = new Intent(MainActivity.this, AroundMeActivity.class);
					i.putExtras(args);
				    startActivity(i);
				}
			  })
			.create().show();
    }

    @Override
    public void taxiCallingCancelled(boolean expired) {
        // The layout is reset and the calling message hidden before any follow-up dialog appears.
        resetScreen();
        hideMessage();
        
        // Only an expired call shows the no-taxi dialog, and only if the brain still holds the
        // request whose pickup it needs.
        if(expired) {
        	GeltaksiBrain brain = GeltaksiBrain.getInstance();
        	TransferRequest tr = brain.transferRequest;
            
            if(tr != null) {
            	noTaxiFound(tr.currentRoute.source);
            }	
        }        
    }

    @Override
    public void taxiCallingExpired() {
        System.out.println("TAXI EXPIRED");
        GeltaksiBrain brain = GeltaksiBrain.getInstance();

        // Cancels with true as the third argument, unlike the cancel button and onDestroy, which
        // pass false.
        brain.cancelTransferRequest(brain.transferRequest, this, true);
    }

    @Override
    public void shouldCheckTransferRequest(TransferRequest transferRequest) {
        GeltaksiBrain brain = GeltaksiBrain.getInstance();

        // Hands the check straight back to the brain, with this activity as the second argument.
        brain.checkTransferRequest(transferRequest, this);
    }

    @Override
    public void taxiAcceptedTransferRequest(Transfer transfer) {
    	// Rebuilding the menu lets the abort item appear now that a transfer exists.
    	this.invalidateOptionsMenu();
    	
        displayMessage(getString(R.string._status_taxi_accepted));
        updateDriverInfo(transfer);
        searchLayout.setVisibility(View.GONE);
        driverLayout.setVisibility(View.VISIBLE);
        // Set after updateDriverInfo; from now on, putTaxiDrivers colors this driver's vehicle
        // green.
        taxiAccepted = true;
        CFAudioManager.sharedInstance(this).playSound("Ring");
    }

    @Override
    public void shouldCheckTransfer(Transfer transfer) {
        GeltaksiBrain brain = GeltaksiBrain.getInstance();

        brain.checkTransfer(transfer, this);
    }

    @Override
    public void transferUpdated(TransferUpdate transferUpdate) {
        // Each update recomputes the distance from the current vehicle list, which can raise the
        // close alert and sound.
        updateDriverDistance(transferUpdate.getTransfer());
    }

    @Override
    public void transferCheckin() {
        // The layout is unchanged; only a 3000 ms status message appears.
        displayMessage(getString(R.string._status_taxi_checkin));
    }

    @Override
    public void transferAborted() {
        // The message is shown first and survives resetScreen, which does not touch the message
        // box, so it stays visible for its 3000 ms.
        displayMessage(getString(R.string._status_taxi_declined));

        resetScreen();
    }

    @Override
    public void transferAbortedByUser() {
        displayMessage(getString(R.string._status_user_transfer_aborted));

        resetScreen();
    }

    @Override
    public void transferCompleted(Transfer transfer) {
        // The screen is reset before the rating screen opens, so returning from rating lands on
        // the idle layout.
        resetScreen();
        
        openRating(transfer);
    }
    
    
}
