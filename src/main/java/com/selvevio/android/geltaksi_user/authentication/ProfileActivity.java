/*
 * Shows and edits the user's profile. onCreate binds the fields and fills them from the locally
 * stored user (name, surname) and credentials (code, phone). fillFields leaves the password field
 * untouched, and save sends nothing until a password is typed. Tapping the code field opens a
 * country-code picker whose chosen area code replaces the field text. save posts name, surname,
 * combined gsm and password to the profile-change call. A JSONObject reply updates the stored user
 * and credentials and sends a local "user-update" broadcast, while the screen stays open.
 * changePassword hands off to NewPasswordActivity.
 */
package com.selvevio.android.geltaksi_user.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import cf.android.slidingmenu.BaseActivity;
import cf.android.ui.dialogs.AlertManager;
import cf.api.ApiManager;
import cf.api.WebManager;
import cf.local.storage.LocalData;

import com.selvevio.android.geltaksi_user.utilities.PickerAdapter;
import com.selvevio.android.geltaksi_user.utilities.Utility;
import com.elitis.taksibul.R;

import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.adapters.AlertPicker;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
	EditText nameField;
	EditText lastnameField;
	EditText codeField;
	EditText gsmField;
	EditText passwordField;

	public ProfileActivity() {
		super(R.string._myinfo);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		nameField = (EditText) findViewById(R.id.nameField);
		lastnameField = (EditText) findViewById(R.id.lastnameField);
		codeField = (EditText) findViewById(R.id.codeField);
		gsmField = (EditText) findViewById(R.id.gsmField);
		passwordField = (EditText) findViewById(R.id.passwordField);

		codeField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openCountryCodes();	
			}
		});
		
		// fillFields must run after the findViewById calls above, because it writes into those
		// fields.
		fillFields();
	}

	public void openCountryCodes(){
		final ArrayList<HashMap<String,Object>> codes=Utility.getCountryCodes(this);
		PickerAdapter pa=new PickerAdapter(this, codes);
		AlertPicker ap=new AlertPicker(this, pa);
		ap.showPicker();
		// Row 39 of the list is preselected. The listener indexes into the same codes list the
		// adapter was built from, so selectedIndex maps straight to an entry.
		ap.getPicker().setCurrentItem(39);
		ap.setListener(new AlertPicker.AlertPickerListener() {
			
			@Override
			public void onItemSelected(int selectedIndex) {
				String code=(String)codes.get(selectedIndex).get("areacode");
				codeField.setText(code);
			}
		});
	}
	public void save(View v) {
		String name = nameField.getText().toString();
		String lastname = lastnameField.getText().toString();
		final String code = codeField.getText().toString();
		final String phone = gsmField.getText().toString();
		final String password = passwordField.getText().toString();
		// The plus sign is stripped and the area code is put in front of the number. For example,
		// code "+44" and phone "5551234567" give gsm "445551234567".
		final String gsm=code.replace("+", "")+phone;

		// The code field is not part of this check. An empty code yields a gsm that is just the
		// phone number, since "" plus "5551234567" is "5551234567".
		if (name.isEmpty() || lastname.isEmpty() || phone.isEmpty()|| password.isEmpty()) {

			AlertManager.showAlert(R.string._error_missing_fields, this);

		} else {

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", LocalData.getUserId(this));
			params.put("name", name);
			params.put("surname", lastname);
			params.put("gsm", gsm);
			params.put("password", password);

			WebManager api = new WebManager(this);
			api.setJsonListener(new ApiManager.JsonListener() {

				@Override
				public void onSuccess() {
					System.out.println("onSuccess: ");
				}

				@Override
				public void onResponse(JSONArray arr) {

				}

				@Override
				public void onResponse(JSONObject obj) {
					System.out.println("User Updated: " + obj);
					HashMap<String, Object> user = ApiManager
							.convertJsonObjectToHashmap(obj);
					LocalData.saveUserFromWebResponse(getBaseContext(), user);
					// Credentials are stored from the raw code and phone, not from gsm, because
					// fillFields reads them back in that split form.
					saveCredentials(code,phone,password);
					

					// LocalBroadcastManager delivers this intent only to receivers registered
					// inside this app process.
					Intent intent = new Intent("user-update");
					LocalBroadcastManager.getInstance(ProfileActivity.this)
							.sendBroadcast(intent);
						
				}

				@Override
				public void onError(String err) {
					System.out.println("Error: " + err);
				}
			});
			api.changeProfile(params);
		}

	}
	public void saveCredentials(String code,String phone,String password){
		HashMap<String, Object> credentials=new HashMap<String, Object>();
		credentials.put("code", code);
		credentials.put("phone", phone);
		credentials.put("password", password);
		LocalData.setCredentials(this, credentials);
	}
	
	public void changePassword(View v) {
		Intent i = new Intent(this, NewPasswordActivity.class);
		startActivity(i);
	}
	
	@Override
	protected void afterMenuClick(String menuTitle) {
		if(menuTitle.equals("_myinfo")){
			finish();
		}
	}
	public void fillFields() {
		// Each get(...).toString() needs its key to be present in the stored map. So this relies
		// on a user and credentials having already been saved, for example by
		// UserActivationActivity after activation.
		String name = LocalData.getUser(this).get("name").toString();
		String surname = LocalData.getUser(this).get("surname").toString();
		String code = LocalData.getCredentials(this).get("code").toString();
		String phone = LocalData.getCredentials(this).get("phone").toString();
	
		nameField.setText(name);
		lastnameField.setText(surname);
		codeField.setText(code);
		gsmField.setText(phone);

	}
	public void onWebsite(View v) {
		goWebsite();
	}
}
