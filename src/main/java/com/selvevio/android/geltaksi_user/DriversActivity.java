/*
 * Fetches the drivers for the stored user id, turns each JSON object into a Driver and shows them,
 * with the add and call actions reported back to this activity. Favourites live only in the shared
 * file. Each check and each add reads that file afresh through PersistObject, and an add rewrites
 * the whole list.
 */
package com.selvevio.android.geltaksi_user;

import android.os.Bundle;
import android.widget.ListView;

import cf.android.jsonserialization.PersistObject;
import cf.android.slidingmenu.BaseActivity;
import cf.android.ui.dialogs.AlertManager;
import cf.api.ApiManager;
import cf.api.JsonAdapter;
import cf.api.WebManager;
import cf.local.storage.LocalData;

import com.selvevio.android.geltaksi.values.Driver;
import com.selvevio.android.geltaksi_user.utilities.DriverAdapter;
import com.elitis.taksibul.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Lists the drivers from the server; the add button stores a driver in the favourite drivers
 * file, and once one was added the screen returns RESULT_OK so FavoriteDriversActivity reloads.
 */
public class DriversActivity extends BaseActivity implements DriverAdapter.OnDriverClickListener {

	ListView driverList;
	
	public DriversActivity() {
		super(R.string._drivers);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drivers);
		
		driverList = (ListView)findViewById(R.id.driverList);
		
		requestDrivers();
	}
	
	public void requestDrivers() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", LocalData.getUserId(this));
		
		WebManager api = new WebManager(this);
		api.setJsonListener(new JsonAdapter() {
			
			@Override
			public void onResponse(JSONArray arr) {
				ArrayList<Driver> drivers = new ArrayList<Driver>();
				// A map without an integer id makes the Driver constructor throw out of
				// onResponse, so showDrivers is not reached.
				for (HashMap<String, Object> map : ApiManager.convertJsonArrayToArrayListHashMap(arr)) {
					drivers.add(new Driver(map));
				}
				showDrivers(drivers);
			}
		});
		api.getDrivers(params);
	}
	
	private void showDrivers(ArrayList<Driver> drivers) {
		DriverAdapter adapter = new DriverAdapter(this, R.layout.list_item_driver_add, drivers);
		adapter.added = true;
		adapter.setListener(this);
		driverList.setAdapter(adapter);
	}
	
	/**
	 * Returns an empty list if the stored favourites cannot be restored.
	 */
	public ArrayList<Object> getLocalData() {
		PersistObject po = new PersistObject();
		String className = Driver.class.getCanonicalName();
		ArrayList<Object> arr = new ArrayList<Object>();
		try {
			// Driver's canonical name lets PersistObject build each entry through Driver's
			// no-argument constructor and fromJson; any failure leaves the empty list.
			arr = po.restoreArray(FavoriteDriversActivity.FAVOURITE_DRIVERS_FILE_LOCATION, this, className);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arr;
	}
	
	/**
	 * Matches by id only, so a driver whose name or vehicle has changed still counts as stored.
	 */
	public boolean checkDriverIsFavourite(Driver driver) {
		boolean isFavourite = false;
		for (Object object : getLocalData()) {
			Driver d = (Driver) object;
			if(d.getId() == driver.getId())
				isFavourite = true;
		}
		return isFavourite;
	}

	@Override
	public void add(Driver driver) {
		if(!checkDriverIsFavourite(driver)){
			// Reads the file a second time, appends the new driver and saves the full list;
			// Driver.toJson writes back its whole server map.
			ArrayList<Object> items = getLocalData();
			items.add(driver);
			
			PersistObject object = new PersistObject();
			try {
				object.saveArray(items, FavoriteDriversActivity.FAVOURITE_DRIVERS_FILE_LOCATION, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The result stays RESULT_OK for the rest of this screen's life, even if later taps
			// hit duplicates.
			setResult(RESULT_OK);
			AlertManager.showToast(getString(R.string._success_add_favourite), this);
		} else {
			AlertManager.showToast(getString(R.string._error_already_favourite), this);
		}
	}

	@Override
	public void call(Driver driver) {
		driver.call(this);
	}
}
