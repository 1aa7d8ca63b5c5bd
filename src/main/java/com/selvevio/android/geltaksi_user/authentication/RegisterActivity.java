/*
 * Runs the sign-up form and chains into activation. signup first requires the agreement toggle. It
 * then requires non-empty name, surname, phone and password, a ten-character phone starting with
 * 5, and matching passwords, before posting the form to the register call. The id from the
 * JSONObject reply, together with code, phone and password, goes to UserActivationActivity, which
 * is started for result with request code 1. When that returns RESULT_OK, goBack passes RESULT_OK
 * on to this screen's own caller and finishes, so a successful activation closes both screens.
 */
package com.selvevio.android.geltaksi_user.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import cf.android.slidingmenu.BaseActivity;
import cf.android.ui.dialogs.AlertManager;
import cf.api.ApiManager;
import cf.api.WebManager;

import com.selvevio.android.geltaksi_user.AgreementActivity;
import com.selvevio.android.geltaksi_user.utilities.PickerAdapter;
import com.selvevio.android.geltaksi_user.utilities.Utility;
import com.elitis.taksibul.R;

import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.adapters.AlertPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	EditText nameField;
	EditText lastnameField;
	EditText codeField;
	EditText gsmField;
	EditText mailField;
	EditText passwordField;
	EditText passwordAgainField;
	

	public RegisterActivity() {
		super(R.string._register);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		nameField = (EditText)findViewById(R.id.nameField);
		lastnameField = (EditText)findViewById(R.id.lastnameField);
		codeField = (EditText)findViewById(R.id.codeField);
		gsmField = (EditText)findViewById(R.id.gsmField);
		mailField = (EditText)findViewById(R.id.mailField);
		passwordField = (EditText)findViewById(R.id.passwordField);
		passwordAgainField= (EditText)findViewById(R.id.passwordAgainField);
		
		codeField.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCountryCodes();
			}
		});
	}
	/**
	 * The uid and credentials travel as Intent extras because UserActivationActivity needs them to
	 * verify the code, resend it and save credentials.
	 */
	public void openActivation(String uid,String code,String phone,String password){
		Intent i=new Intent(this,UserActivationActivity.class);
		i.putExtra("phone", phone);
		i.putExtra("code", code);
		i.putExtra("password", password);
		i.putExtra("uid", uid);
		
		startActivityForResult(i, 1);
	}
	@Override
	protected boolean canCallTaxi(){
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as the user backing out of activation with RESULT_CANCELED,
		// leaves this form open with its input intact.
		if (requestCode == 1) {
			if(resultCode == RESULT_OK){
				goBack();
			}
		}
	}
	public void goBack() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}
	public void signup(View v){
		
		// The agreement check comes first, so no field alert appears until the agreement is
		// ticked.
		if(agreementAccepted==false){
			AlertManager.showAlert(R.string._error_agreement_not_accepted, this);
		} else {
			String name=nameField.getText().toString();
			String lastname=lastnameField.getText().toString();
			String email = mailField.getText().toString();
			final String code=codeField.getText().toString();
			final String phone=gsmField.getText().toString();
			final String password=passwordField.getText().toString();
			String passwordAgain=passwordAgainField.getText().toString();
			// gsm is computed before validation. For example, code "+1" and phone "5551234567"
			// give "15551234567".
			final String gsm=code.replace("+", "")+phone;
			
			// Email and passwordAgain are not in this check. An empty email is sent as is. An
			// empty passwordAgain fails the match test below, because password is already known to
			// be non-empty.
			if(name.isEmpty()||lastname.isEmpty()||phone.isEmpty()||password.isEmpty()){
				AlertManager.showAlert(R.string._error_missing_fields, this);
			}else if(phone.length()!=10||phone.substring(0, 1).equals("5")==false){
				AlertManager.showAlert(R.string._error_gsm_format, this);
			}else if(password.equals(passwordAgain)==false){
	    		AlertManager.showAlert(R.string._error_password_should_same,this);
	    	}else{
	    		HashMap<String, Object> params = new HashMap<String, Object>();
	    		params.put("name", name);
	    		params.put("surname", lastname);
	    		params.put("gsm", gsm);
	    		params.put("password", password);
	    		params.put("email", email);
	    		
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
	    				
	    				//obj includes user_id which is needed to activate user
	    				System.out.println("Registration complete Go to actoivation: "+obj);
	    				// If the reply has no "id", the JSONException is only printed and
	    				// activation still opens with uid "0".
	    				String uid = "0";
						try {
							uid = obj.getString("id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
	    				openActivation(uid,code,phone,password);
	    			}
	    			
	    			@Override
	    			public void onError(String err) {
	    				System.out.println("Error: "+err);					
	    			}
	    		});
	    		api.register(params);    		
	    	}
		}
	}
	public void openCountryCodes(){
		final ArrayList<HashMap<String,Object>> codes=Utility.getCountryCodes(this);
		PickerAdapter pa=new PickerAdapter(this, codes);
		AlertPicker ap=new AlertPicker(this, pa);
		ap.showPicker();
		ap.getPicker().setCurrentItem(39);
		ap.setListener(new AlertPicker.AlertPickerListener() {
			
			@Override
			public void onItemSelected(int selectedIndex) {
				String code=(String)codes.get(selectedIndex).get("areacode");
				codeField.setText(code);
			}
		});
	}     
	public void onTapOutside(View v){
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard for the window the tapped view belongs to. Flag 0 adds no extra
		// conditions.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	/**
	 * Starts false and is flipped only by onRememberMe; signup reads it before anything else.
	 */
	private boolean	agreementAccepted;
	
	public void onRememberMe(View v){
		// The image is refreshed right after each flip, so the tick shown always matches the flag.
		agreementAccepted=!agreementAccepted;
		refreshAgreementButton((ImageButton) v);
	}
	public void onShowAgreement(View v){
		Intent intent=new Intent(this,AgreementActivity.class);
		startActivity(intent);	
	}
	private void refreshAgreementButton(ImageButton button) {
		if (agreementAccepted == false) {
			// Removing the drawable clears the tick for the not-accepted state.
			button.setImageDrawable(null);
		} else {
			button.setImageDrawable(getResources().getDrawable(R.drawable.tick));
		}
	}
}
