/*
 * Handles sign-in with a country code, phone and password. Stored credentials are copied into the
 * fields when remember-me is on, and again after a "password-change" broadcast or a successful
 * registration. The remember button keeps the flag in its tag, as 0 or 1, and saves it at once.
 * login sends the combined number and the password. On a JSON object reply it saves the user, the
 * flag and the credentials, then returns to MainActivity.
 */
package com.selvevio.android.geltaksi_user.authentication;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cf.android.slidingmenu.BaseActivity;
import cf.api.ApiManager;
import cf.api.WebManager;
import cf.local.storage.LocalData;

import com.selvevio.android.geltaksi_user.MainActivity;
import com.selvevio.android.geltaksi_user.utilities.PickerAdapter;
import com.selvevio.android.geltaksi_user.utilities.Utility;
import com.elitis.taksibul.R;

import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.adapters.AlertPicker;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	/**
	 * Request code for RegisterActivity; onActivityResult matches on it.
	 */
	private static int REGISTER_CODE=1071;
	
	EditText codeField,gsmField, passwordField;
	boolean rememberMe=true;
	public LoginActivity() {
		super(R.string._taksibul_user);
	}
	
	@Override
	protected boolean canCallTaxi() {
		return false;
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			fillCredentials();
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
		setContentView(R.layout.activity_login);
		
		codeField=(EditText) findViewById(R.id.codeField);
		gsmField=(EditText) findViewById(R.id.gsmField);
		passwordField=(EditText) findViewById(R.id.passwordField);
		
		codeField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openCountryCodes();
			}
		});
		// The stored flag picks between prefilling and clearing the fields; the receiver below
		// refills them regardless of the flag.
		rememberMe=LocalData.getRememberMe(this);
		if(rememberMe)
			fillCredentials();
		else
			emptyCredentials();
		
		ImageButton rememberButton=(ImageButton) findViewById(R.id.rememberButton);
		// The tag mirrors rememberMe as 1 or 0; onRememberMe parses and flips it.
		rememberButton.setTag(rememberMe ? 1 : 0);
		refreshRememberButton(rememberButton);
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("password-change"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from registration refills the fields; any other request or result is
		// ignored.
		if(requestCode==REGISTER_CODE && resultCode==Activity.RESULT_OK){
		    fillCredentials();
		}
	}
	
	/**
	 * Only the "phone" key is checked. Code and password are read too, because saveCredentials
	 * here and in ChangePasswordActivity always writes all three keys together.
	 */
	public void fillCredentials(){
		HashMap<String, Object> credentials=LocalData.getCredentials(this);
		if(credentials.containsKey("phone")){
			codeField.setText(credentials.get("code").toString());
			gsmField.setText(credentials.get("phone").toString());
			passwordField.setText(credentials.get("password").toString());
		}
	}
	
	/**
	 * The country code field is left as is.
	 */
	public void emptyCredentials(){
		gsmField.setText("");
		passwordField.setText("");
	}

	public void goBack(){
		 Intent intent = new Intent(this, MainActivity.class);
		 // CLEAR_TOP with NEW_TASK brings an existing MainActivity forward and drops the
		 // activities above it, including this one.
		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 startActivity(intent);
	}
	
	public void onRememberMe(View v){
		ImageButton b=(ImageButton) v;
		int tag=Integer.parseInt(b.getTag().toString());
		// Flips the value: 1 becomes 0 and 0 becomes 1.
		tag=(tag+1)%2;
		b.setTag(tag);
		if(tag==0)
			rememberMe=false;
		else
			rememberMe=true;
		refreshRememberButton(b);
		// Saved immediately, before any login.
		LocalData.setRememberMe(this, rememberMe);
	}
	
	
	private void refreshRememberButton(ImageButton button){
		if(!rememberMe)
			button.setImageDrawable(null);
		else
			button.setImageDrawable(getResources().getDrawable(R.drawable.tick));
		
	}
	
	/**
	 * No fields are checked before sending. On success the credentials are saved whatever
	 * rememberMe is; the flag only decides whether they are prefilled next time.
	 */
	public void login(View v){
		final String code=codeField.getText().toString();
		final String phone=gsmField.getText().toString();
		String gsm=code.replace("+", "")+phone;
		final String password=passwordField.getText().toString();
		
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("gsm", gsm);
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
				System.out.println("JSONObject: " + obj);
				HashMap<String, Object> user=ApiManager.convertJsonObjectToHashmap(obj);
				LocalData.saveUserFromWebResponse(LoginActivity.this,user);
				// The current toggle state is stored again with the login.
				LocalData.setRememberMe(LoginActivity.this,rememberMe);
				saveCredentials(code,phone,password);
				goBack();
			}

			@Override
			public void onError(String err) {
				System.out.println("Error: " + err);
			}
		});
		api.login(params);
		
	}
	
	public void signup(View v){
		Intent i=new Intent(this,RegisterActivity.class);
		startActivityForResult(i, REGISTER_CODE);
	}
	
	public void forgetPassword(View v){
		Intent i=new Intent(this,ForgetPasswordActivity.class);
		startActivity(i);
	}
	
	public void openCountryCodes(){
		final ArrayList<HashMap<String, Object>> codes=Utility.getCountryCodes(this);
		PickerAdapter pa=new PickerAdapter(this, codes);
		AlertPicker ap=new AlertPicker(this, pa);
		ap.showPicker();
		ap.getPicker().setCurrentItem(39);
		ap.setListener(new AlertPicker.AlertPickerListener(){

			@Override
			public void onItemSelected(int selectedIndex) {
				String code=codes.get(selectedIndex).get("areacode").toString();
				codeField.setText(code);
			}
			
		});
	}
	
	/**
	 * Stores the code and phone as typed, not the combined gsm, so fillCredentials can restore
	 * each field.
	 */
	public void saveCredentials(String code,String phone, String password){
		HashMap<String, Object> credentials=new HashMap<String, Object>();
		credentials.put("code", code);
		credentials.put("phone", phone);
		credentials.put("password", password);
		LocalData.setCredentials(this, credentials);
	}
}
