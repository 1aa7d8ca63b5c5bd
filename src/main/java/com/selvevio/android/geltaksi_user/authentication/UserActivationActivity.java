/*
 * Confirms a new account with the code the user receives. onCreate reads uid, code, phone and
 * password from the Intent extras set by RegisterActivity.openActivation, then alerts the user to
 * wait for the code. send posts the uid and the typed code to the activate call. A JSONObject
 * reply stores the returned user and the credentials, then finishes with RESULT_OK so that
 * RegisterActivity closes too. sendAgain asks for a new code using the gsm and password, and its
 * reply is only logged.
 */
package com.selvevio.android.geltaksi_user.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cf.android.slidingmenu.BaseActivity;
import cf.android.ui.dialogs.AlertManager;
import cf.api.ApiManager;
import cf.api.WebManager;
import cf.local.storage.LocalData;

import com.elitis.taksibul.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserActivationActivity extends BaseActivity {
	EditText activationCodeField;
	String phone;
	String code;
	String uid;
	String password;

	public UserActivationActivity() {
		super(R.string._confirmation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_activation);

		activationCodeField = (EditText) findViewById(R.id.activationCodeField);
		uid=getIntent().getStringExtra("uid");
		code=getIntent().getStringExtra("code");
		phone=getIntent().getStringExtra("phone");
		password=getIntent().getStringExtra("password");
		AlertManager.showAlert(R.string._status_wait_activation_code, this);

	}

	@Override
	protected boolean canCallTaxi() {
		return false;
	}

	public void sendAgain(View v) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Built the same way as in RegisterActivity.signup, so the server sees the same gsm. For
		// example, "+44" and "5551234567" give "445551234567". This needs the code and phone
		// extras to be present.
		String gsm=code.replace("+", "")+phone;
		
		params.put("gsm", gsm);
		params.put("password",password);
		
		WebManager api=new WebManager(this);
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
				
				System.out.println("REsend Complete: "+obj);
				
			}
			
			@Override
			public void onError(String err) {
				System.out.println("Error: "+err);					
			}
		});
		api.resendCode(params);    		
	}
	public void send(View v) {
		// The typed code is sent without any local check, even when empty, and the server reply
		// decides the outcome.
		String activationCode=activationCodeField.getText().toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("activationCode", activationCode);
		
		WebManager api=new WebManager(this);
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
				
				System.out.println("ACtivation Complete: "+obj);
				HashMap<String, Object>user=ApiManager.convertJsonObjectToHashmap(obj);
				
				LocalData.saveUserFromWebResponse(UserActivationActivity.this, user);
				saveCredentials();
				goBack();
			}
			
			@Override
			public void onError(String err) {
				System.out.println("Error: "+err);					
			}
		});
		api.activate(params);    
	}
	public void goBack() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
	public void saveCredentials(){
		// Writes the code, phone and password keys that ProfileActivity.fillFields and
		// NewPasswordActivity.saveCredentials later read.
		HashMap<String, Object> credentials=new HashMap<String, Object>();
		credentials.put("code", code);
		credentials.put("phone", phone);
		credentials.put("password", password);
		LocalData.setCredentials(this, credentials);
	}
}
