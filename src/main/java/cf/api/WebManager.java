/*
 * Sends the app's calls to its own backend and to map web services, reusing ApiManager's handlers
 * and dialog. Each endpoint method chooses a URL or action and hands the params map to one of five
 * senders. Each sender serializes the map with Gson into a "payload" form field. The signed
 * senders first add method, action and a timestamp to the map, then send an HMAC-SHA256 of that
 * payload as "hash", keyed with the stored private key. If the constructor found a proxy, every
 * sender skips the request and reports _error_http_proxy through onError, and the handler is not
 * called. Error bodies shaped {"errors":[...]} end as a toast of the first entry.
 */
package cf.api;

import android.app.Activity;
import android.widget.Toast;

import cf.local.storage.LocalData;

import com.selvevio.android.geltaksi_user.utilities.Utility;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebManager extends ApiManager {


	public final static String HOST = "https://www.cabfinder.example/";

	/**
	 * When true, the senders print the target and payload.
	 */
	private boolean debug =false;
	/**
	 * When false, showError neither prints nor shows a toast.
	 */
	public boolean shouldDisplayError = true;
	private boolean isProxyEnabled = false;
	
	
	/**
	 * The toast text is the error string passed through Utility.stringFromKey, using the shared
	 * application context.
	 */
	public void showError(String errorMessage){
		if(shouldDisplayError){
			System.out.println("Error: " + errorMessage);
			Toast.makeText( Utility.sharedContext, Utility.stringFromKey(errorMessage), Toast.LENGTH_LONG).show();	
		}
	}

	@Override
	protected void onError(JSONObject jsonObject) {
		super.onError(jsonObject);
		try {
			JSONArray errors = jsonObject.getJSONArray("errors");
			if(errors.length()>0){
				String error = errors.get(0).toString();
				showError(error);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Checks for a proxy twice: first through the proxy library when an activity is given, then
	 * through the JVM's http.proxyHost property. The property check can only turn the flag on.
	 */
	public WebManager(Activity activity) {
		super(activity);
		if(activity!=null){
			isProxyEnabled = checkProxy();		
		}
		String host = System.getProperty("http.proxyHost");
		if(host!=null && !host.equals("")){
			isProxyEnabled = true;
		}

	}

	private void displayProxyError(){//Displays a toast informing user that an http proxy is set
		// Builds the same {"errors":[...]} shape the server sends, so the proxy warning takes the
		// normal onError path.
		JSONArray arr = new JSONArray();
		arr.put("_error_http_proxy");
		JSONObject obj = new JSONObject();
		try {
			obj.put("errors", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onError(obj);
	}

	private long getTimestamp(){
		// Whole seconds since the epoch; for example, 1500 ms gives 1.
		long tsLong = System.currentTimeMillis()/1000;
		return tsLong;
	}

	/**
	 * Unsigned POST; target is a full URL, unlike the signed senders, which take a path under
	 * HOST.
	 */
	private void postWithoutHash(String target,HashMap<String, Object> params,AsyncHttpResponseHandler h){
		
		if(isProxyEnabled) {
			displayProxyError();
		} else {
		
		RequestParams requestParams = new RequestParams();
		Gson gson = new Gson(); 
		String payload = gson.toJson(params);
		requestParams.put("payload",payload);
		if(debug){
			System.out.println("Target "+ target);
			System.out.println("payload " + payload);
		}

		// A new client for each call replaces request, so the field refers only to the latest
		// call.
		request = new AsyncHttpClientTag();
		request.post(target, requestParams, h);
		}
	}

	private void getWithHash(String action, HashMap<String, Object> params,
			AsyncHttpResponseHandler h) {

		if(isProxyEnabled) {
			displayProxyError();
		} else {
		
		String target = HOST + action;
		// These keys are written into the caller's own map, so they are part of the signed payload
		// and remain in the map afterwards.
		params.put("method", "GET");
		params.put("action", action);
		// Local seconds adjusted with the difference stored by LocalData for this activity.
		params.put("timestamp" , getTimestamp() + LocalData.getDifference(parentActivity));

		RequestParams requestParams = new RequestParams();
		Gson gson = new Gson();
		String payload =(gson.toJson(params));
		// The hash covers the exact Gson string that is sent as payload, so the two must come from
		// the same serialization.
		String hash = createHashFromPayload(payload);
		requestParams.put("payload",payload);
		requestParams.put("hash", hash);

		if(debug){
			System.out.println("Payload:" + payload);
			System.out.println("Target " + target);
		}
		request = new AsyncHttpClientTag();
		request.get(target, requestParams, h);
		}
	}



	private void postWithHash(String action , HashMap<String, Object> params,
			AsyncHttpResponseHandler h) {

		if(isProxyEnabled) {
			displayProxyError();
		} else {
		
		String target = HOST + action;
		params.put("method", "POST");
		params.put("action", action);
		params.put("timestamp" , getTimestamp() + LocalData.getDifference(parentActivity));

		RequestParams requestParams = new RequestParams();
		Gson gson = new Gson();
		String payload = gson.toJson(params);
		String hash = createHashFromPayload(payload);
		requestParams.put("payload",payload);
		requestParams.put("hash", hash);

		if(debug){
			System.out.println("Payload:" + payload);
			System.out.println("Target " + target);
		}

		request = new AsyncHttpClientTag();
		request.post(target, requestParams, h);
		}
	}

	private void putWithHash(String action , HashMap<String, Object> params,
			AsyncHttpResponseHandler h){
		
		if(isProxyEnabled) {
			displayProxyError();
		} else {
		
		String target = HOST + action;
		params.put("method", "PUT");
		params.put("action", action);
		params.put("timestamp" , getTimestamp() + LocalData.getDifference(parentActivity));
		RequestParams requestParams = new RequestParams();
		Gson gson = new Gson();
		String payload =(gson.toJson(params));
		requestParams.put("payload",payload);
		// PUT carries the same payload-plus-hash form as the signed GET and POST.
		requestParams.put("hash" , createHashFromPayload(payload));
		if(debug){
			System.out.println("Payload:" + payload);
			System.out.println("Target " + target);
		}
		request = new AsyncHttpClientTag();
		request.put(target, requestParams, h);
		}
	}
	
	
	/**
	 * Unsigned GET used both for backend URLs and for external map service URLs; params travel as
	 * one JSON payload field.
	 */
	public void getWithoutHash(String target,HashMap<String, Object> params,AsyncHttpResponseHandler h){
		
		if(isProxyEnabled) {
			displayProxyError();
		} else {
		
		RequestParams requestParams = new RequestParams();
		Gson gson = new Gson();
		String payload =(gson.toJson(params));
		requestParams.put("payload",payload);
		if(debug){
			System.out.println("Payload:" + payload);
			System.out.println("Target " + target);
		}
		request = new AsyncHttpClientTag();
		request.get(target, requestParams, h);

		}
	}
	
	
	public void getTimeDifference(){
		// Sends the local epoch seconds in the path; the reply reaches the listener through the
		// JSON handler.
		String target = "http://dev.cabcall.example/api/diff/" + getTimestamp();
		getWithoutHash(target, new HashMap<String, Object>(), handler);
	}

	/**
	 * Builds a driving directions query from "lat,lng" pairs; the parsed reply goes to the
	 * listener.
	 */
	public void getRoutePoints(LatLng source,LatLng destination){
		String sourceString = source.latitude + "," + source.longitude;
		String destString = destination.latitude + "," + destination.longitude ;
		String target = "http://maps.googleapis.com/maps/api/directions/json?origin=" + sourceString + "&destination=" + destString + "&sensor=false&mode=driving&language=tr";
		System.out.println("Target " + target);
		getWithoutHash(target , new HashMap<String, Object>(),handler);
	}

	
	public void calculatePrice(String zipCode , int distanceInMeters){
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The value is sent under the key "city", next to the distance in meters.
		params.put("city", zipCode);
		params.put("distance",distanceInMeters );
		String target = "http://dev.cabcall.example/api/user/estimate";
		getWithoutHash(target, params, handler);
	}
	
	public void placesForAddress(String address , LatLng coordinate){
		String ll = coordinate.latitude + "," + coordinate.longitude;
		String key = "YOUR_GOOGLE_PLACES_API_KEY";
		// If encoding fails, the raw address is used. The query and location values are wrapped in
		// single quotes in the URL.
		try {
			address = URLEncoder.encode(address, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String target = "https://maps.googleapis.com/maps/api/place/textsearch/json?query='" + address + "'&location='" + ll  +  "'&key=" + key;
		System.out.println("Target: " + target);
		getWithoutHash(target, new HashMap<String, Object>(), handler);
	}
	
	public void searchPlaces(){
		String target = "http://maps.google.com/maps?q=Terra&f=q&mrt=yp&output=js&start=1&num=10&oe=UTF8&sll=36.9001379,30.6449158&sspn=0.10000,0.10000&filter=0&hl=en";
		// Uses its own handler, so no dialog is shown, the listener is not called and the reply is
		// only printed.
		getWithoutHash(target, new HashMap<String, Object>(), new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String str) {
				System.out.println("Data : " + str);
			}
		});
	}


	/**
	 * Unsigned POST of the caller's map to a full URL, with the JSON handler.
	 */
	public void login(HashMap<String, Object> hashMap) {
		String target = HOST + "api/user/login";
		postWithoutHash(target, hashMap, handler);
	}
	public void userResetCode(HashMap<String, Object> hashMap) {
		String target = HOST + "api/user/resetcode";
		// Uses stringHandler, so only an empty reply body counts as success.
		getWithoutHash(target, hashMap, stringHandler);
	}
	public void changePassword(HashMap<String, Object> hashMap) {
		String target = HOST + "api/user/changepassword";
		postWithoutHash(target, hashMap, handler);
	}

	public void changeProfile(HashMap<String, Object> hashMap){
		String action = "api/user/update";
		// Signed POST: the map gets method, action and timestamp added, and the payload is sent
		// with its hash.
		postWithHash(action,hashMap,handler);
	}

	public void register(HashMap<String, Object> hashMap) {
		String target = HOST + "api/user/register";
		postWithoutHash(target, hashMap, handler);
	}

	public void activate(HashMap<String, Object> hashMap) {
		// The map must hold "uid" and "activationCode", or toString throws. Both values go into
		// the URL path, and an empty map is sent as payload.
		String uid = hashMap.get("uid").toString();
		String activationCode = hashMap.get("activationCode").toString();
		String target = HOST + "api/user/activate" + "/" + uid + "/" + activationCode;
		getWithoutHash(target, new HashMap<String, Object>(), handler);

	}

	public void resendCode(HashMap<String, Object> hashMap) {
		String target = HOST + "api/user/activationcode";
		getWithoutHash(target, hashMap, stringHandler);
	}

	public void getPending(HashMap<String, Object> hashMap) {
		String action = "api/user/pending";
		// Turns the dialog off for this manager for this and every later call on the same
		// instance; the flag is never set back to true.
		shouldDialogDisplay = false;
		getWithHash(action,hashMap,handler);
	}
	
	public void getVehicles(HashMap<String, Object>hashMap){
		String action = "api/user/vehicles";
		shouldDialogDisplay = false;
		getWithHash(action,hashMap,handler);
	}
	
	public void startTransferRequest(HashMap<String, Object>hashMap){
		String action = "api/user/transferrequest";
		postWithHash(action, hashMap, handler);
	}

	public void cancelTransferRequest(HashMap<String, Object>hashMap){
		String action = "api/user/transferrequest";
		// Same action as startTransferRequest, but sent as PUT with stringHandler.
		putWithHash(action, hashMap, stringHandler);
	}

	
	public void checkTransferRequest(HashMap<String, Object>hashMap){
		String action = "api/user/transferrequest";
		shouldDialogDisplay = false;
		getWithHash(action, hashMap, handler);
	}

	public void checkTransfer(HashMap<String, Object>hashMap){
		String action = "api/user/transfer";
		shouldDialogDisplay = false;
		getWithHash(action, hashMap, handler);
	}

	public void declineTransfer(HashMap<String, Object>hashMap){
		String action = "api/user/aborttransfer";
		postWithHash(action,hashMap,stringHandler);
	}

	public void rateTransfer(HashMap<String, Object>hashMap){
		String action = "api/user/rating";
		postWithHash(action, hashMap, stringHandler);
	}


public void getListOfTransfers(HashMap<String, Object>hashMap){
		String action = "api/user/transfer";
		// Same action as checkTransfer, but it leaves the dialog flag unchanged.
		getWithHash(action, hashMap, handler);

	}

	public void getDetailOfTransfer(HashMap<String, Object>hashMap){
		String action = "api/user/transferdetails";
		getWithHash(action, hashMap, handler);

	}

	public void getRatingsOfDriver(HashMap<String, Object>hashMap){
		String action ="api/user/driverratings";
		getWithHash(action, hashMap, handler);

	}

	public void getDrivers(HashMap<String, Object>hashMap){
		String action ="api/user/drivers";
		getWithHash(action, hashMap, handler);

	}
	
	
	/**
	 * Hex MD5 of uuid followed by username, using the platform default charset; returns null if
	 * MD5 is unavailable.
	 */
	public String hash(String uuid, String username){
		String str = null;
		String text = uuid + username;
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");

			byte[] array = md.digest(text.getBytes());

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing 0x100 forces three hex digits and substring(1,3) keeps the last two,
				// which preserves a leading zero; for example, 0x0A becomes "10a" and then "0a".
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
			}
			str = sb.toString();

		} catch (NoSuchAlgorithmException e) {
		}

		return str;
	}

	public String createHashFromPayload(String payload){

		// Keyed with the private key that LocalData stores for this activity.
		String privateKey = LocalData.getPrivateKey(parentActivity);
		String hash = hmacsha256(privateKey,payload);
		return hash;
	}

	/**
	 * Returns lowercase hex of the HMAC-SHA256 of data's UTF-8 bytes. If any of the caught
	 * exceptions occurs, it returns the text "Empty".
	 */
	public String hmacsha256(String privateKey,String data) {
		String hashed = "Empty";

		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			SecretKeySpec secret = new SecretKeySpec(privateKey.getBytes("UTF-8"), mac.getAlgorithm());
			mac.init(secret);
			byte[] digest = mac.doFinal(data.getBytes("UTF-8"));
			hashed = bytesToHex(digest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return hashed;
	}

	/**
	 * Two lowercase hex characters per byte, high nibble first; for example, 0xAF gives "af".
	 */
	private String bytesToHex(byte[] bytes) {
		char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			// Masking removes sign extension, so the byte -81 becomes 175 and both nibble indexes
			// stay within 0 to 15.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
}
