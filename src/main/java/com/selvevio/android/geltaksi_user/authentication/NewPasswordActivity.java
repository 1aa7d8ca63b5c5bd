/*
 * Changes the signed-in user's password. updatePassword reads the three fields and rejects empty
 * or mismatched input with an alert. Otherwise it sends the user id, old password and new password
 * to the profile-change call. Only a JSONObject reply counts as success: it refreshes the stored
 * user, overwrites the password in the stored credentials through saveCredentials, and closes the
 * screen. Errors are only logged and array replies are ignored, so in those cases the screen stays
 * open.
 */
package com.selvevio.android.geltaksi_user.authentication;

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

public class NewPasswordActivity extends BaseActivity {
	EditText oldPasswordField;
	EditText passwordField;
	EditText passwordAgainField;

	public NewPasswordActivity() {
		super(R.string._change_password);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_password);

		// The old password is read from the view whose id is activationCodeField in this layout.
		oldPasswordField=(EditText)findViewById(R.id.activationCodeField);
		passwordField=(EditText)findViewById(R.id.passwordField);
		passwordAgainField=(EditText)findViewById(R.id.passwordAgainField);
		
	}
	@Override
	protected boolean canCallTaxi(){
		return false;
	}
	public void updatePassword(View v){
		String oldPassword=oldPasswordField.getText().toString();
		final String password=passwordField.getText().toString();
		final String passwordAgain=passwordAgainField.getText().toString();
		
		// All three fields must be non-empty before the match check runs. The old password is
		// never compared locally; it is only sent to the server with the request.
		if(password.isEmpty() || oldPassword.isEmpty() || passwordAgain.isEmpty()){
			AlertManager.showAlert(R.string._error_missing_fields, this);
		}else if(password.equals(passwordAgain)==false){
    		AlertManager.showAlert(R.string._error_password_should_same,this);
    	}else{
    		HashMap<String, Object> params=new HashMap<String, Object>();
    		// Concatenating with an empty string sends the user id as a String, whatever type
    		// LocalData returns for it.
    		params.put("uid", ""+LocalData.getUserId(this));
    		params.put("password", oldPassword);
    		params.put("new_password", password);
    		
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
    				HashMap<String, Object> user=ApiManager.convertJsonObjectToHashmap(obj);
    				LocalData.saveUserFromWebResponse(getBaseContext(), user);
    				// password is final so that this callback, which runs after updatePassword has
    				// returned, can still read it.
    				saveCredentials(password);
    				
    				finish();
    			}
    			
    			@Override
    			public void onError(String err) {
    				System.out.println("Error: "+err);					
    			}
    		});
    		api.changeProfile(params);    		
    	}
	}
	/**
	 * Reads the stored credentials and replaces only the password key, so the saved code and phone
	 * stay as they were. ProfileActivity.saveCredentials instead writes a fresh map with all three
	 * keys.
	 */
	public void saveCredentials(String password){
		HashMap<String, Object> credentials=LocalData.getCredentials(this);
		credentials.put("password", password);
		LocalData.setCredentials(this, credentials);
	}
}
