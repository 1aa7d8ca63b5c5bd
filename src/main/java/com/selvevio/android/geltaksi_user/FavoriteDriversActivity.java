/*
 * Lists the favourite drivers stored under the local file name "favourite_drivers" and reloads the
 * list from that file each time it changes. The plus menu item opens DriversActivity, and the list
 * is re-read when that activity returns RESULT_OK. Adapter callbacks either remove a driver from
 * the stored list or start a call to that driver.
 */
package com.selvevio.android.geltaksi_user;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cf.android.jsonserialization.PersistObject;
import cf.android.slidingmenu.BaseActivity;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.selvevio.android.geltaksi.values.Driver;
import com.selvevio.android.geltaksi_user.utilities.DriverAdapter;
import com.elitis.taksibul.R;

import java.util.ArrayList;

public class FavoriteDriversActivity extends BaseActivity implements DriverAdapter.OnDriverClickListener{
	ArrayList<Object> arr = new ArrayList<Object>();
	ListView driverList;
	public static final String FAVOURITE_DRIVERS_FILE_LOCATION = "favourite_drivers";
	
	public FavoriteDriversActivity(){
		super(R.string._favourite_drivers);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_drivers);

		driverList = (ListView)findViewById(R.id.driverList);
		
		reload(); 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 1453 is matched in onOptionsItemSelected to open DriversActivity.
		MenuItem itemAdd = menu.add(Menu.NONE,1453,Menu.NONE,"");
		itemAdd.setIcon(R.drawable.bt_plus_yellow);
		itemAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		super.onCreateOptionsMenu(menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
		    case 1453:
		        openDrivers();
		        return true;
		    default:
		        return super.onOptionsItemSelected(item);
    	}
	}
	
	@Override
	protected void afterMenuClick(String menuTitle){
		// Finishes this screen when the side menu selects the entry with this title.
		if(menuTitle.equals("_favourite_drivers")){
			finish();
		}
	}

	
	
	public void reload(){

    	ArrayList<Driver> driverArray=new ArrayList<Driver>();
    	for (Object object : getLocalData()) {
			Driver driver = (Driver)object;
			driverArray.add(driver);
		}
		
    	DriverAdapter adapter = new DriverAdapter(this, R.layout.list_item_driver,driverArray);
    	adapter.setListener(this);
    	driverList.setAdapter(adapter);
    }
	
	/**
	 * Restores the stored list as Driver objects by canonical class name; any failure, such as a
	 * missing file, is printed and an empty list is returned.
	 */
	public ArrayList<Object> getLocalData(){
		PersistObject po = new PersistObject();
		String className = Driver.class.getCanonicalName();
		ArrayList<Object> arr = new ArrayList<Object>();
		try {
			arr = po.restoreArray(FAVOURITE_DRIVERS_FILE_LOCATION, this, className);
		} catch (Exception e) {
			e.printStackTrace();
		   
		}
		
		return arr;
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// Request code 0 is the one openDrivers uses; the list is reloaded only on RESULT_OK.
		if(requestCode==0){
			if (resultCode == RESULT_OK){
				reload();
			}
		}
	}
	
	
	public void openDrivers(){
		Intent i = new Intent(this,DriversActivity.class);
		startActivityForResult(i, 0);
	}
	
	/**
	 * Rewrites the file with every entry whose id differs from the given driver's, so all entries
	 * with that id go, then reloads the list.
	 */
	private void removeDriver(Driver driver){
		ArrayList<Object> temp = new ArrayList<Object>();
		for (Object object : getLocalData()) {
			Driver d = (Driver)object;
			if(d.getId()!=driver.getId()){
				temp.add(d);
			}
		}
		PersistObject object = new PersistObject();
		try {
			object.saveArray(temp, FAVOURITE_DRIVERS_FILE_LOCATION, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		reload();
	}
	@Override
	public void add(Driver driver) {
		removeDriver(driver);
	}

	@Override
	public void call(Driver driver) {
		driver.call(this);
	}
}
