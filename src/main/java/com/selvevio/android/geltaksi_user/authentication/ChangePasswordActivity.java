/*
 * Finishes a password reset. The screen opens with the country code and phone passed as extras,
 * and the user enters the reset code and the new password twice. updatePassword checks the fields
 * and then sends the combined number, the reset code and the password. On a JSON object reply it
 * saves the returned user and the credentials, broadcasts "password-change" locally and closes.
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

public class ChangePasswordActivity extends BaseActivity {
	/**
	 * Start as the intent extras; updatePassword overwrites them from the fields, and
	 * saveCredentials reads them.
	 */
	String code,phone;
	EditText codeField,gsmField;
	EditText resetCodeField;
	EditText passwordField,passwordAgainField;

	public ChangePasswordActivity() {
		super(R.string._change_password);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		code=getIntent().getStringExtra("code");
		phone=getIntent().getStringExtra("phone");
		
		codeField=(EditText) findViewById(R.id.codeField);
		gsmField=(EditText) findViewById(R.id.gsmField);
		
		resetCodeField=(EditText) findViewById(R.id.activationCodeField);
		passwordField=(EditText) findViewById(R.id.passwordField);
		passwordAgainField=(EditText) findViewById(R.id.passwordAgainField);
		
		codeField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openCountryCodes();
			}
		});
		
		codeField.setText(code);
		gsmField.setText(phone);
		
		
		// The alert appears each time the screen is created.
		AlertManager.showAlert(R.string._status_wait_activation_code, this);
	}

	@Override
	protected boolean canCallTaxi() {
		return false;
	}
	
	/**
	 * The picker opens on index 39 of the country code list. Choosing an entry writes that entry's
	 * "areacode" into codeField.
	 */
	public void openCountryCodes(){
		final ArrayList<HashMap<String, Object>> codes=Utility.getCountryCodes(this);
		PickerAdapter pa=new PickerAdapter(this, codes);
		AlertPicker ap=new AlertPicker(this, pa);
		ap.showPicker();
		ap.getPicker().setCurrentItem(39);
		ap.setListener(new AlertPicker.AlertPickerListener(){

			@Override
			public void onItemSelected(int selectedIndex) {
				String code=(String) codes.get(selectedIndex).get("areacode");
				codeField.setText(code);
			}
			
		});
	}
	

	public void updatePassword(View view) {
		final String resetCode=resetCodeField.getText().toString();
		// Kept in the fields, so the saved credentials are the number actually changed.
		code=codeField.getText().toString();
		phone=gsmField.getText().toString();
		final String password=passwordField.getText().toString();
		String passwordAgain=passwordAgainField.getText().toString();
		
		// The plus sign is dropped and the phone is appended; for example, code "+1" and phone
		// "5550100" give "15550100".
		String gsm=code.replace("+", "")+phone;
		
		
		// The code field is not checked; if it is empty, gsm is just the phone.
		if(resetCode.isEmpty() || password.isEmpty()|| phone.isEmpty() || passwordAgain.isEmpty() ){
			AlertManager.showAlert(R.string._error_missing_fields, this);
		}else if (!password.equals(passwordAgain)){
			AlertManager.showAlert(R.string._error_password_should_same, this);
		}else{
			HashMap<String, Object> params=new HashMap<String, Object>();
			params.put("gsm", gsm);
			params.put("resetcode", resetCode);
			params.put("password", password);
			
			
			WebManager api=new WebManager(this);
			api.setJsonListener(new ApiManager.JsonListener() {
	
				@Override
				public void onSuccess() {
					System.out.println("onSuccess: ");
				}
	
				@Override
				public void onResponse(JSONArray arr) {}
	
				@Override
				public void onResponse(JSONObject obj) {
					HashMap<String, Object> user=ApiManager.convertJsonObjectToHashmap(obj);
					LocalData.saveUserFromWebResponse(ChangePasswordActivity.this,user);
					
					// Uses the code and phone fields reassigned above, not the original extras.
					saveCredentials(password);
					
					// ForgetPasswordActivity finishes on this action, and LoginActivity refills
					// its fields from the credentials just saved.
					Intent intent = new Intent("password-change");
					LocalBroadcastManager.getInstance(ChangePasswordActivity.this).sendBroadcast(intent);
					finish();
				}
	
				@Override
				public void onError(String err) {
					// The screen stays open on error; nothing is shown to the user.
					System.out.println("Error: " + err);
				}
			});
			api.changePassword(params);
		}
	}
	
	public void saveCredentials(String password ){
		HashMap<String, Object> credentials=new HashMap<String, Object>();
		credentials.put("code", code);
		credentials.put("phone", phone);
		credentials.put("password", password);
		LocalData.setCredentials(this, credentials);
	}

}
