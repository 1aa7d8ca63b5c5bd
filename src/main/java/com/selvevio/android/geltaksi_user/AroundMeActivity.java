/*
 * Starts from the location extra, asks PlaceLoader for "taxi" places around it and keeps the
 * answer in pois, which the list adapter, the row taps and the map item all read. The next screens
 * receive the list through static fields instead of the intent, so each hand-off assigns the
 * static field just before startActivity.
 */
package com.selvevio.android.geltaksi_user;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cf.android.location.PlaceLoader;
import cf.android.location.TaxiPOI;
import cf.android.slidingmenu.BaseActivity;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvevio.android.geltaksi.values.GeltaksiLocation;
import com.elitis.taksibul.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the taxi stands around the GeltaksiLocation passed under "location", nearest first. A tap
 * opens the stand in PlaceActivity; the map item shows them all in PlaceOnMapActivity. Both get the
 * stands through their static fields and the same "location" extra.
 */
public class AroundMeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	ListView placesList;
	GeltaksiLocation geltaksiLocation;
	/**
	 * Starts empty, so using the map item before the reply arrives opens a map with no stands; the
	 * reply replaces this list rather than filling it.
	 */
	ArrayList<TaxiPOI> pois = new ArrayList<TaxiPOI>();

	public AroundMeActivity() {
		super(R.string._around_me);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_around_me);
		
		placesList = (ListView)findViewById(R.id.placesList);
		placesList.setOnItemClickListener(this);
		
		// The starting intent has to carry a GeltaksiLocation under "location"; every later step
		// reads its coordinates.
		geltaksiLocation = getIntent().getExtras().getParcelable("location");
		
		// This bare Location only carries the coordinates to PlaceLoader; the provider name is
		// just a label, and no fix is requested.
		Location location = new Location("GPS");
		location.setLatitude(geltaksiLocation.getLatitude());
		location.setLongitude(geltaksiLocation.getLongitude());
		
		PlaceLoader loader = new PlaceLoader(this);
		loader.findPlacesAround(location, "taxi", new PlaceLoader.onPlaceFoundListener() {
			
			@Override
			public void onPlaceFound(ArrayList<TaxiPOI> result) {
				// The adapter is built over this same list object, so a row's position indexes
				// pois directly in onItemClick.
				pois = result;
				placesList.setAdapter(new PlaceAdapter(AroundMeActivity.this, R.layout.list_item_faq, pois));
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 1454 is matched in onOptionsItemSelected to open the map.
		MenuItem itemMap = menu.add(Menu.NONE,1454,Menu.NONE,R.string._map);
		itemMap.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		super.onCreateOptionsMenu(menu);
		// Returns true so the menu is shown whatever the base class returns.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		    case 1454:
		        openMap();
		        return true;
		    default:
		        return super.onOptionsItemSelected(item);
    	}
	}
	
	public void openMap() {
		// Assigns the reference, not a copy, so the map shows the current list of stands.
		PlaceOnMapActivity.pois = pois;
		
		Intent i = new Intent(this,PlaceOnMapActivity.class);
		i.putExtra("location", geltaksiLocation);
		startActivity(i);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows exist only for loaded entries, so a tapped position lies within pois.
		PlaceActivity.poi = pois.get(position);
		
		Intent i = new Intent(this,PlaceActivity.class);
		i.putExtra("location", geltaksiLocation);
		startActivity(i);
	}

	public static class ViewHolder {
		public TextView title;
		public TextView detail;
	}
	
	/**
	 * Uses the list_item_faq layout: the stand's name as the title, its distance and vicinity as
	 * the detail.
	 */
	public class PlaceAdapter extends ArrayAdapter<TaxiPOI> {
	    
	    protected ArrayList<TaxiPOI> items;
	    
	    /**
	     * entries is also kept as items, which getView reads by position.
	     */
	    public PlaceAdapter(Activity context, int textViewResourceId, ArrayList<TaxiPOI> entries) {
            super(context, textViewResourceId, entries);
            this.items = entries;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // The two TextViews are inflated and cached only for a new row; a recycled row reuses
            // the holder stored in its tag.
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
            // A null entry leaves the recycled row's earlier text in place.
            if (item != null) {
            	// Two decimals in the device locale: for example, 1.234 gives "1.23 km", and the
            	// detail becomes "1.23 km - " followed by the vicinity.
            	String distance = String.format(Locale.getDefault(), "%.02f km", item.getDistance());
            	holder.title.setText(item.getName());
            	holder.detail.setText(distance + " - " + item.getVicinity());
            }
            return v;
		}
	}
}
