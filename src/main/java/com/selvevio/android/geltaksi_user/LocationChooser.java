/*
 * Lets the user pick a start or end point, either by panning the map or by searching places by
 * text, and hands it back to the caller as an activity result. The map base class reports the
 * address at the map centre through centerAddressLoading and centerAddressChange, which keep the
 * label, the address name and a five-character postal code current; okClick returns these. Typing
 * in the action bar search sends a Places text search around the current coordinate and lists the
 * replies. Tapping one reverse-geocodes its coordinate for a postal code and then returns it.
 * Every result carries the "type" the screen was opened with.
 */
package com.selvevio.android.geltaksi_user;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cf.Helper;
import cf.android.location.BaseMapActivity;
import cf.android.location.GeocoderTask;
import cf.android.location.GooglePOIResult;
import cf.android.location.TaxiPOI;
import cf.android.location.gps.GPSTracker;
import cf.local.storage.LocalData;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.SearchView;
import com.selvevio.android.geltaksi.values.GeltaksiLocation;
import com.elitis.taksibul.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class LocationChooser extends BaseMapActivity implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener {

	TextView sourceLabel;
	ArrayList<HashMap<String, Object>> placesArrayList;
	ListView placesList;
	PlaceAdapter pa;
	/** The list of the newest place search; replies to older searches are dropped. */
	ArrayList<TaxiPOI> latestResult;
	String selectedAddressName;
	String postalCode;
	/**
	 * Which end is chosen, from the "type" extra: 2 for start, 1 for end, and 0 when the extra is
	 * absent. It is echoed back in every result.
	 */
	int type;

	WebView webview;
	
	private Gson mGson;

	public LocationChooser() {
		super(R.string.empty);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_chooser);
		
		sourceLabel = (TextView)findViewById(R.id.dynamicSourceLabel);
		placesList = (ListView)findViewById(R.id.placesList);
		
		mGson = new Gson();

		placesList.setOnItemClickListener(this);
		
		// Must run before mMap is used on the next line.
		setUpMapIfNeeded();
		
		mMap.setMyLocationEnabled(false);
		
		LatLng target = getIntent().getParcelableExtra("location");
		type = getIntent().getIntExtra("type", 0);
		
		// 2 = start point, 1 = end point
		if (type == 2) {
			// Any other type value keeps the empty title passed to the constructor.
			setTitle(R.string._choose_start_point);
		}
		if (type == 1) {
			setTitle(R.string._choose_end_point);
		}

		zoomToCoordinate(target);
	}

	@Override
	protected boolean canCallTaxi() {
		return false;
	}
	
	@Override
	protected void centerAddressLoading() {
		sourceLabel.setText(getString(R.string._loading));
	}

	@Override
	protected void centerAddressChange(Address address) {
		super.centerAddressChange(address);
		// An absent line 1 counts as empty.
		this.selectedAddressName = address.getAddressLine(0) + " " + (address.getAddressLine(1) == null ? "" : address.getAddressLine(1));
		// Example: address lines "Main St 5" and null give "Main St 5 ", with a trailing space.
		sourceLabel.setText(selectedAddressName);
		
		String zipCode = address.getAddressLine(2);
		System.out.println("ZIP " + zipCode);
		if (zipCode != null) {
			if (zipCode.length() > 5) {
				zipCode = zipCode.substring(0, 5);
			}
			postalCode = zipCode;
		}
	}
	
	public void okClick(View v) {
		// Nothing is returned until the map centre has been geocoded at least once.
		if (centerCoordinate == null || selectedAddressName == null) { return; }
		Intent i = new Intent();
		
		Bundle args = new Bundle();
		
		GeltaksiLocation loc = new GeltaksiLocation(centerCoordinate, selectedAddressName);
		loc.setZipCode(postalCode);
		
		// The coordinate and the name go out both as separate extras and inside the
		// GeltaksiLocation, whereas returnLocation sends only the latter.
		args.putParcelable("location", centerCoordinate);
		args.putString("address", selectedAddressName);
		
		args.putParcelable("geltaksilocation", loc);
		args.putInt("type", type);
		i.putExtras(args);
		setResult(Activity.RESULT_OK, i);
		onBackPressed();
	}

	public void userLocationClick(View v) {
		zoomToUserLocation();
	}

	@Override
	public void onBackPressed() {
		// The transition is set right after finish so that it animates this screen closing.
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

	
	//	Actionbar
	@Override
	public boolean onQueryTextSubmit(String placeName) {
		System.out.println("onQueryTextSubmit " + placeName);
		// Returning false leaves submit handling to the SearchView; searching is driven by text
		// changes instead.
		return false;
	}


	@Override
	public boolean onQueryTextChange(String newText) {
		if (newText != null) {
			// Clearing the query hides the list; every other change starts a new search, so there
			// is one request per keystroke.
			if (newText.equals("")) {
				enableListView(false);
			} else {
				searchPlaceAround(newText);
			}
		}
		return false;
	}

	@Override
	public void onFocusChange(View view, boolean focused) {
		// The list shows while the search field has focus and hides when it loses it.
		enableListView(focused);
	}
	
	private void enableListView(boolean visible) {
		if (visible) {
			placesList.setVisibility(View.VISIBLE);
		} else {
			placesList.setVisibility(View.GONE);
		}
	}

	private void searchPlaceAround(String placeName) {
		final ArrayList<TaxiPOI> result = new ArrayList<TaxiPOI>();
		// Set before the coordinate check, so even a search that sends no request makes older
		// pending replies stale.
		latestResult = result;

		GPSTracker gpsManager = GPSTracker.sharedTracker;
		
		LatLng coordinate = null;
		try {
			coordinate = MyApplication.currentCoordinate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no fix yet, no request is sent and the list keeps its previous content.
		if (coordinate == null) {
			return;
		}
		final LatLng finalCoordinate = coordinate;
		
		String ll = coordinate.latitude + "," + coordinate.longitude;

		try {
			// Encodes reserved characters for the query string; for example, "taxi stand" becomes
			// "taxi+stand".
			placeName = URLEncoder.encode(placeName, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
    	String lang = LocalData.getApplicationLanguage(this);

		// The Places text search is limited to a 5000-metre radius around the current coordinate.
		String target = "https://maps.googleapis.com/maps/api/place/textsearch/json?query=" + placeName + "&location=" + ll + "&radius=5000&key=YOUR_GOOGLE_API_KEY";

		System.out.println("Target: " + target);
		
		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.get(target, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				System.out.println("response: " + response);
				// A reply to an earlier keystroke that arrives after a later search is dropped.
				if (result != latestResult) {
					return;
				}
				
				GooglePOIResult data = mGson.fromJson(response, GooglePOIResult.class);
				// Each place gets its distance from the coordinate the search was sent from, not
				// from any later fix.
				for (TaxiPOI poi : data.results) {
					poi.setDistance(Helper.calculateDistance(finalCoordinate.latitude, finalCoordinate.longitude, poi.geometry.location.lat, poi.geometry.location.lng, 'K'));
					result.add(poi);
				}

				// The list is replaced with the latest search's response.
				pa = new PlaceAdapter(LocationChooser.this, R.layout.list_item_faq, result);
				placesList.setAdapter(pa);
				enableListView(true);
			}
		});
	}
	
	private void selectPlace(TaxiPOI place) {
		Location centerLocation = new Location("Taksibul");
		centerLocation.setLatitude(centerCoordinate.latitude);
		centerLocation.setLongitude(centerCoordinate.longitude);
		
		confirmPoiForLocation(place);
	}

	public void placeFound(ArrayList<TaxiPOI> pois) {
		if (pois.size() > 0) {
			// Only the first place is used, and an empty list does nothing.
			TaxiPOI p = pois.get(0);
			confirmPoiForLocation(p);
		}
	}
	
	private void confirmPoiForLocation(TaxiPOI p) {
		LatLng coordinate = new LatLng(p.geometry.location.lat, p.geometry.location.lng);
		final GeltaksiLocation loc = new GeltaksiLocation(coordinate, p.formatted_address);
		// The postal code is the chosen place's own: its coordinate is reverse-geocoded, and the
		// place is returned once that answer is in.
		GeocoderTask task = new GeocoderTask(this, new GeocoderTask.GeocoderTaskListener() {
			@Override
			public void startGeocoding() {
			}

			@Override
			public void finishGeocoding(Address address) {
				// Applies the same five-character cut as centerAddressChange, but to the chosen
				// place's own address.
				String zipCode = address.getAddressLine(2);
				if (zipCode != null && zipCode.length() > 5) {
					zipCode = zipCode.substring(0, 5);
				}
				loc.setZipCode(zipCode);
				returnLocation(loc);
			}

			@Override
			public void geocodingFailed() {
				// Without an answer the last map-centre postal code stands in.
				loc.setZipCode(postalCode);
				returnLocation(loc);
			}
		});
		Location location = new Location("Taksibul");
		location.setLatitude(coordinate.latitude);
		location.setLongitude(coordinate.longitude);
		// The result is returned from the listener callbacks, not here, so the screen stays open
		// until geocoding ends.
		task.startReverseGeocode(location);
	}

	private void returnLocation(GeltaksiLocation loc) {
		Intent i = new Intent();
		
		Bundle args = new Bundle();
		args.putParcelable("geltaksilocation", loc);
		args.putInt("type", type);
		i.putExtras(args);
		setResult(Activity.RESULT_OK, i);
		onBackPressed();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// pa belongs to the latest search shown, so positions match the visible rows.
		TaxiPOI poi = pa.getItem(position);
		selectPlace(poi);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint(getString(android.R.string.search_go));
		searchView.setIconified(true);
		searchView.setOnQueryTextListener(this);
		
		// Focus changes of the search field drive the list's visibility through onFocusChange.
		searchView.setOnQueryTextFocusChangeListener(this);
		
		menu.add("Search")
			.setIcon(R.drawable.abs__ic_search)
			.setActionView(searchView)
			.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}
	
	//	Places adapter
	public static class ViewHolder {
		/**
		 * Holds the two text views of a recycled row through its tag, so they are looked up only
		 * when a row is inflated.
		 */
		public TextView title;
		public TextView detail;
	}
	
	public class PlaceAdapter extends ArrayAdapter {
	    
	    protected ArrayList<TaxiPOI> items;
	    private Activity activity;
	    
	    public PlaceAdapter(Activity context, int textViewResourceId, ArrayList<TaxiPOI> entries) {
            super(context, textViewResourceId, entries);
            this.items = entries;
            this.activity = context;
	    }
	    
	    @Override
	    public TaxiPOI getItem(int position) {
	    	// Returns the typed TaxiPOI straight from the list the adapter was built with.
	    	return items.get(position);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                    LayoutInflater vi = ((Activity) this.getContext()).getLayoutInflater();
                    v = vi.inflate(R.layout.list_item_faq, null);
                    holder = new ViewHolder();
                    holder.title = (TextView) v.findViewById(R.id.title);
                    holder.detail = (TextView) v.findViewById(R.id.detail);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolder) v.getTag();
            }
            TaxiPOI item = items.get(position);
            if (item != null) {
            	holder.title.setText(item.getName());
            	holder.detail.setText(item.formatted_address);
            }
            return v;
		}
	}
	
}
