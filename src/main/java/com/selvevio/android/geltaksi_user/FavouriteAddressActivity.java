/*
 * Manages the user's frequent places, stored under the local file name "favourite_addresses".
 * reload reads the file into arr and rebuilds the list. addLocation and removeLocation change arr,
 * save it again and reload. The plus item opens LocationChooser at the current position, and the
 * chosen location is appended on return. Using an entry broadcasts it locally as
 * "location-supplied" and then calls onCallTaxi.
 */
package com.selvevio.android.geltaksi_user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import cf.android.jsonserialization.PersistObject;
import cf.android.slidingmenu.BaseActivity;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvevio.android.geltaksi.values.GeltaksiLocation;
import com.selvevio.android.geltaksi_user.utilities.AddressAdapter;
import com.elitis.taksibul.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class FavouriteAddressActivity extends BaseActivity implements AddressAdapter.OnAddressClickListener{
	public static final int ADD_MENU_ID = 1453;
	public static final int CALL_TAXI_MENU_ID = 1071;
	public static final String FAVOURITE_ADDRESS_FILE_LOCATION = "favourite_addresses";
	/**
	 * Holds the stored list as restored by reload; add and remove change this copy and save it, so
	 * reload must run first, which onCreate does.
	 */
	ArrayList<Object> arr = new ArrayList<Object>();
	ArrayList<GeltaksiLocation> locationArray = new ArrayList<GeltaksiLocation>();
	ListView addressList;
	
	public FavouriteAddressActivity(){
		super(R.string._frequent_places);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourite_address);
		addressList = (ListView)findViewById(R.id.addressList);
       
		reload();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem itemAdd = menu.add(Menu.NONE,ADD_MENU_ID,Menu.NONE,"");
		itemAdd.setIcon(R.drawable.bt_plus_yellow);
		itemAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	    case CALL_TAXI_MENU_ID:
	        onMenuCallTaxi();
	        return true;
	    case ADD_MENU_ID:
	    	openDestination();
	    	return true;
	    default:
	        return super.onOptionsItemSelected(item);
    	}
	}
	
	@Override
	protected void afterMenuClick(String menuTitle){
		// Finishes this screen when the side menu selects either of these titles.
		if(menuTitle.equals("_call_taxi")||menuTitle.equals("_frequent_places")){
			finish();
		}
	}

	public void reload(){
		PersistObject po = new PersistObject();
		String className = GeltaksiLocation.class.getCanonicalName();
		try {
			// If restoring fails, arr keeps its previous contents, which is an empty list on first
			// load.
			arr = po.restoreArray(FAVOURITE_ADDRESS_FILE_LOCATION,this, className);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	ArrayList<GeltaksiLocation> items = new ArrayList<GeltaksiLocation>();
		for (Object object : arr) {
			GeltaksiLocation item = (GeltaksiLocation)object;
			items.add(item);
		}
		
		this.locationArray = items;

    	AddressAdapter adapter=new AddressAdapter(this, R.layout.list_item_addresses,items);
    	adapter.setListener(this);
    	addressList.setAdapter(adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// The same MainActivity request code is used to launch the chooser and to recognise its
		// result here.
		if(requestCode==MainActivity.RESULT_LOCATION_CHOOSE){
			if (resultCode == RESULT_OK){
    			GeltaksiLocation location = data.getExtras().getParcelable("geltaksilocation");
    			addLocation(location);
			}
		}
	}
	
	
	public void openDestination(){
		Intent i = new Intent(this,LocationChooser.class);
    	Bundle args = new Bundle();
    	try {
			// If reading the current coordinate throws, the error is printed and the chooser is
			// not opened.
			LatLng userCoordinate = MyApplication.currentCoordinate();
			args.putParcelable("location", userCoordinate);
	    	// Type 2 asks the chooser for the same kind of pick that FareCalculatorActivity uses
	    	// for a source.
	    	args.putInt("type", 2);
	    	i.putExtras(args);
	    	startActivityForResult(i, MainActivity.RESULT_LOCATION_CHOOSE);
	    	overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void addLocation(GeltaksiLocation gelTaksiLocation){
		// The location is appended with no check for duplicates; two entries with the same title
		// both stay stored.
		arr.add(gelTaksiLocation);
		PersistObject po = new PersistObject();
		try {
			po.saveArray(arr, FAVOURITE_ADDRESS_FILE_LOCATION,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		reload();
	}
	
	private void removeLocation(GeltaksiLocation location){
		ArrayList<Object> temp = new ArrayList<Object>();
		for (Object object : arr) {
			GeltaksiLocation gl = (GeltaksiLocation)object;
			// Entries are matched by title, so every entry with the deleted item's title is
			// removed.
			if(!gl.title.equals(location.title)){
				temp.add(gl);
			}
		}
		
		arr = temp;
		
		PersistObject po = new PersistObject();
		try {
			po.saveArray(arr, FAVOURITE_ADDRESS_FILE_LOCATION,this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		reload();
	}

	@Override
	public void use(GeltaksiLocation item) {
		
		// Receivers registered in this app get the location under the "geltaksilocation" extra.
		Intent intent = new Intent(MainActivity.LOCATION_SUPPLIED);
		Bundle args = new Bundle();
		args.putParcelable("geltaksilocation", item);
		intent.putExtras(args);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		onCallTaxi();
	}

	@Override
	public void delete(GeltaksiLocation item) {
		removeLocation(item);
	}
}
