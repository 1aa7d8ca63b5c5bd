/*
 * Asks for a phone number and requests a password reset code for it. After a success callback it
 * opens ChangePasswordActivity with the code and phone. A local receiver for "password-change"
 * closes this screen once the password has been changed; it is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.selvevio.android.geltaksi_user.authentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import cf.android.slidingmenu.BaseActivity;
import cf.android.ui.dialogs.AlertManager;
import cf.api.ApiManager;
import cf.api.WebManager;

import com.selvevio.android.geltaksi_user.utilities.PickerAdapter;
import com.selvevio.android.geltaksi_user.utilities.Utility;
import com.elitis.taksibul.R;

import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.adapters.AlertPicker;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
	EditText codeField,gsmField;
	public ForgetPasswordActivity() {
		super(R.string._forgot_password);
	}
	
	/**
	 * Fires on the broadcast that ChangePasswordActivity sends after a successful change, and
	 * finishes this screen.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		// Unregister since the activity is about to be closed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		codeField=(EditText) findViewById(R.id.codeField);
		gsmField=(EditText) findViewById(R.id.gsmField);
		
		
		codeField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openCountryCodes();
			}
		});
		// The action string must match the one ChangePasswordActivity sends.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("password-change"));
	}
	@Override
	protected boolean canCallTaxi() {
		return false;
	}
	
	public void openCountryCodes(){
		final ArrayList<HashMap<String, Object>> codes=Utility.getCountryCodes(this);
		PickerAdapter pa=new PickerAdapter(this, codes);
		AlertPicker ap=new AlertPicker(this, pa);
		ap.showPicker();
		// Same picker setup as the other screens: it starts at index 39 and writes the chosen
		// "areacode" into codeField.
		ap.getPicker().setCurrentItem(39);
		ap.setListener(new AlertPicker.AlertPickerListener(){

			@Override
			public void onItemSelected(int selectedIndex) {
				String code=(String) codes.get(selectedIndex).get("areacode");
				codeField.setText(code);
			}
			
		});
	}
	

	
	public void sendClick(View view){
		final String code=codeField.getText().toString();
		final String phone=gsmField.getText().toString();
		
		// For example, "+1" and "5550100" become "15550100".
		String gsm=code.replace("+", "")+phone;
		
		// Only the phone is required; an empty code gives a gsm of the phone alone.
		if(phone.isEmpty()){
			AlertManager.showAlert(R.string._error_missing_fields, this);
		}else{
			HashMap<String, Object> params=new HashMap<String, Object>();
			params.put("gsm", gsm);
			
			WebManager api=new WebManager(this);
			api.setJsonListener(new ApiManager.JsonListener() {
	
				@Override
				public void onSuccess() {
					System.out.println("onSuccess: ");
					// The next screen opens from onSuccess; the JSON object reply is ignored.
					openChangePassword(code,phone);
				}
	
				@Override
				public void onResponse(JSONArray arr) {}
	
				@Override
				public void onResponse(JSONObject obj) {}
	
				@Override
				public void onError(String err) {
					System.out.println("Error: " + err);
				}
			});
			api.userResetCode(params);
		}
	}
	
	public void openChangePassword(String code, String phone){
		Intent i=new Intent(this,ChangePasswordActivity.class);
		i.putExtra("phone", phone);
		i.putExtra("code", code);
		// The raw code and phone are passed, not gsm, so ChangePasswordActivity can refill both
		// fields separately.
		startActivityForResult(i, 1);
	}
	
	
	
}
