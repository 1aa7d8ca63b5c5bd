/*
 * Lets the user rate the driver of a transfer that was handed in through the static transfer
 * field. The screen shows the driver's name, plate, brand and photo, and sends the star rating and
 * comment to the server, closing only when the server reports success. The user can also add the
 * driver to the favourites file that FavoriteDriversActivity reads. Back is disabled, so cancel or
 * a successful send are the only ways out.
 */
package com.selvevio.android.geltaksi_user;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import cf.android.jsonserialization.PersistObject;
import cf.android.slidingmenu.BaseActivity;
import cf.android.ui.dialogs.AlertManager;
import cf.api.ApiManager;
import cf.api.WebManager;
import cf.local.storage.LocalData;

import com.actionbarsherlock.app.ActionBar;
import com.selvevio.android.geltaksi.values.Driver;
import com.selvevio.android.geltaksi.values.Transfer;
import com.selvevio.android.geltaksi.values.Vehicle;
import com.elitis.taksibul.R;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RateDriverActivity extends BaseActivity {

	/**
	 * Set before launch and read by onCreate, addFavourite and sendRating; the driver and the
	 * vehicle inside it must both be present.
	 */
	public static Transfer transfer;
	
	TextView nameTextView;
	TextView driverDetailView;

	SmartImageView driverImageView;
	RatingBar ratingBar;
	EditText commentEditText;
	
	public RateDriverActivity()  {
		super(R.string.empty);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Handed over in a static field, which a new process no longer holds.
		if (transfer == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_rate_driver);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        driverDetailView = (TextView) findViewById(R.id.driverDetailTextView);
		driverImageView = (SmartImageView) findViewById(R.id.driverImageView);
		ratingBar = (RatingBar) findViewById(R.id.rateDriver);
		commentEditText = (EditText) findViewById(R.id.commentEditText);
		
		Driver driver = transfer.driver;
		Vehicle vehicle = driver.getVehicle();
		
		nameTextView.setText(driver.getName());
		driverDetailView.setText(vehicle.getLicensePlate() + ", " + vehicle.getBrand());
		// The mainbutton drawable is the fallback that the image view shows when the URL cannot be
		// loaded.
		driverImageView.setImageUrl(driver.getImageUrl(), R.drawable.mainbutton);
		
        // show custom view and home
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.bt_menu_yellow));
	}

	/**
	 * Restores the stored favourites as Driver objects. If restoring throws, the error is printed
	 * and the freshly made empty list is returned, so a missing or unreadable file reads as no
	 * favourites.
	 */
	public ArrayList<Object> getLocalData()
	{
		PersistObject po = new PersistObject();
		String className = Driver.class.getCanonicalName();
		ArrayList<Object> arr = new ArrayList<Object>();
		try {
			arr = po.restoreArray(FavoriteDriversActivity.FAVOURITE_DRIVERS_FILE_LOCATION, this,className);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arr;
	}
	
	public boolean checkDriverIsFavourite(Driver driver)
	{
		ArrayList<Object> items = getLocalData();
		boolean isFavourite = false;
		// The loop scans the whole list without breaking; the result is true if any stored driver
		// has the same id.
		for (Object object : items) {
			Driver d = (Driver) object;
			if(d.getId() == driver.getId())
				isFavourite = true;
		}
		return isFavourite;
	}
	
	/**
	 * Reads the whole stored list, adds the driver and writes it all back; the success toast shows
	 * only once it is saved.
	 */
	public void addFavourite(View v)
	{
		Driver driver = transfer.driver;
		if(!checkDriverIsFavourite(driver)){
			// The file is read a second time after the check, and the full list is rewritten with
			// the new driver appended.
			ArrayList<Object> items = getLocalData();
			items.add(driver);
			
			PersistObject object = new PersistObject();
			try {
				object.saveArray(items, FavoriteDriversActivity.FAVOURITE_DRIVERS_FILE_LOCATION, this);
				// The toast comes after the save, so a failed save prints the error and shows
				// nothing to the user.
				AlertManager.showToast(getString(R.string._success_add_favourite), this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			AlertManager.showToast(getString(R.string._error_already_favourite), this);
		}
	}
	
	public void cancel(View v)
	{
		finish();
	}
	
	public void sendRating(View v)
	{
		String comment = commentEditText.getText().toString();
		// The cast drops any half star, so 3.5 is sent as 3.
		int rating = (int) ratingBar.getRating();
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", LocalData.getUserId(this));
		params.put("tid", transfer.getId());
		params.put("did", transfer.driver.getId());
		params.put("comment", comment);
		params.put("rating", rating);
		
		WebManager api = new WebManager(this);
		
		// Only onSuccess acts: it closes the screen. On an error the screen stays open with no
		// message, and the rating can be sent again.
		api.setJsonListener(new ApiManager.JsonListener() {
			
			@Override
			public void onSuccess() {
				finish();
			}
			
			@Override
			public void onResponse(JSONObject obj) {
				
			}
			
			@Override
			public void onResponse(JSONArray arr) {
				
			}
			
			@Override
			public void onError(String err) {
				
			}
		});
		
		api.rateTransfer(params);
	}
	
	/**
	 * Left empty so back cannot skip the rating screen.
	 */
	@Override
	public void onBackPressed() {
		// Do nothing
	}
	
	public void onWebsite(View v) {
		goWebsite();
	}
	
}
