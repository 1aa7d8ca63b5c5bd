/*
 * Base for the app's HTTP API calls. Subclasses send requests through an AsyncHttpClientTag kept
 * in request and pass one of two shared response handlers. Each handler shows a ProgressDialog on
 * start and hides it on finish. It forwards parsed results or error strings to the registered
 * JsonListener and also passes failed bodies to the overridable onError(JSONObject) hook. A
 * listener must be set with setJsonListener before any reply arrives, because the handlers call it
 * without a null check. Static helpers turn JSON objects and arrays into nested HashMaps, and
 * getUUID caches a per-device id in shared preferences.
 */
package cf.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.widget.ProgressBar;

import cf.android.utilities.Utility;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.shouldit.proxy.lib.APL;
import com.shouldit.proxy.lib.ProxyConfiguration;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {

	/**
	 * Client of the latest request only; each subclass sender replaces it with a new instance.
	 */
	protected AsyncHttpClientTag request;
	protected Activity parentActivity;
	protected ProgressDialog dialog;
	protected JsonListener listener;
	protected ProgressBar progressBar;
	/**
	 * When false, showDialog and hideDialog both do nothing, so requests run without any dialog.
	 */
	public boolean shouldDialogDisplay = true;
	protected String message;
	
	/**
	 * The loading message is set only for a non-null activity; with null it stays unset.
	 */
	public ApiManager(Activity parentActivity) {
		this();
		this.parentActivity = parentActivity;
		if(parentActivity!=null) {
			this.message=Utility.loading;//loading text shown in the progress dialog
		}
	}
	
	/**
	 * Asks the proxy library for the proxy it would use for a plain HTTP address on the current
	 * network. A non-null host means true; any exception in the lookup yields false. Needs a
	 * non-null parentActivity for its application context.
	 */
	protected boolean checkProxy(){
		APL.setup(parentActivity.getApplicationContext());
		try {
		     URI uri = URI.create("http://www.google.com");
		     ProxyConfiguration pc = APL.getCurrentProxyConfiguration(uri);
		     if(pc.getProxyHost()!=null) {
		    	 return true;
		     }
		} catch (Exception e) {
		     e.printStackTrace();
		}
		return false;
	}

	public void setJsonListener(JsonListener listener) {
		this.listener = listener;
	}

	public ApiManager() {
	}

	/**
	 * Handler for calls whose reply has no JSON body. The listener's onSuccess fires only when the
	 * body is exactly empty, so a non-empty successful body reaches no callback.
	 */
	protected AsyncHttpResponseHandler stringHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			showDialog();
		}

		@Override
		public void onSuccess(String s) {
			if(s.equals("")){
				listener.onSuccess();
			}
		};

		@Override
		public void onFailure(Throwable error, String string) {

			// The status text "Bad Request" is reported as the string "400"; any other message,
			// including null, is passed on unchanged.
			if (error.getMessage() != null && error.getMessage().equals("Bad Request")) {
				listener.onError("400");
			} else {
				listener.onError(error.getMessage());
			}
			// Called after the listener, so the onError hook also gets the raw failure body.
			showFailure(string);
		}

		@Override
		public void onFinish() {
			hideDialog();
		}
	};

	/**
	 * Handler for JSON replies; the library chooses the onSuccess or onFailure overload by whether
	 * the body parses as an object, an array or neither.
	 */
	protected JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			showDialog();
			System.out.println("Request on Start");
		}

		@Override
		public void onSuccess(JSONObject response) {
			System.out.println("request on success");
			listener.onResponse(response);
		}

		@Override
		public void onSuccess(JSONArray response) {
			System.out.println("request on success");
			listener.onResponse(response);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			System.out.println("request on error : " + e.getMessage());
			System.out.println("Error Response : " + errorResponse);
			listener.onError(e.getMessage());
			// Only object-shaped error bodies reach the onError hook; the array overload below
			// does not call it.
			if (errorResponse != null)
				onError(errorResponse);
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			System.out.println("request on error : " + e.getMessage());
			listener.onError(e.getMessage());
		}

		@Override
		public void onFailure(Throwable error, String string) {

			System.out.println("request on error : " + error.getMessage());
			// Maps status texts to code strings: "Bad Request" becomes "400" and "Not Found"
			// becomes "404". Comparing from the literal side sends a null message to the last
			// branch without throwing.
			if ("Bad Request".equals(error.getMessage())) {
				listener.onError("400");
			} else if ("Not Found".equals(error.getMessage())) {
				listener.onError("404");
			} else {
				listener.onError(error.getMessage());
			}
			showFailure(string);
		}

		@Override
		public void onFinish() {
			System.out.println("on finish ");
			hideDialog();
		}

	};
	
	/**
	 * Callbacks the handlers drive: onResponse for parsed JSON, onSuccess for an empty text reply,
	 * and onError with a message or a status code string.
	 */
	public interface JsonListener {
		public void onResponse(JSONObject obj);
		public void onResponse(JSONArray arr);
		public void onSuccess();
		public void onError(String errorMessage);
	}

	/**
	 * Async client with an int tag that callers can set to tell requests apart; the tag starts at
	 * 0.
	 */
	public class AsyncHttpClientTag extends AsyncHttpClient {
		
		private int tag;

		public int getTag() {
			return tag;
		}

		public void setTag(int tag) {
			this.tag = tag;
		}

	}
	
	/**
	 * Returns a device id that is created once and cached under "uuid" in the private "device.xml"
	 * preferences. The hardware serial is used unless it is empty or "unknown"; in that case the
	 * Android id is used with a leading underscore. commit() writes synchronously, so the id is
	 * stored before it is returned.
	 */
	public String getUUID(){
		SharedPreferences pref = parentActivity.getSharedPreferences("device.xml", Context.MODE_PRIVATE);
		String uuid = pref.getString("uuid", "");
		if(uuid == null || uuid.equals("")){

			final String serialNumber = Build.SERIAL;
			
			final String androidId = Settings.Secure.getString(parentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
			
			if(serialNumber.equals("") || serialNumber.equals("unknown")){
				uuid = "_" + androidId;				
			}
			else{
				uuid = serialNumber;
			}
			
			SharedPreferences.Editor mPrefsEditor = pref.edit();
			mPrefsEditor.putString("uuid", uuid);
			mPrefsEditor.commit();
		}
		
		return uuid;
	}

	/**
	 * Wraps the whole map as one JSON string in the form field "d"; for example, {a=1} is sent as
	 * d={"a":1}.
	 */
	protected RequestParams paramsfromMap(HashMap<String, Object> map) {
		RequestParams params = new RequestParams();
		JSONObject obj = new JSONObject(map);
		params.put("d", obj.toString());
		System.out.println("Object " + obj);
		return params;
	}
	
	/**
	 * Recursively copies a JSONObject into a HashMap. Strings, Booleans, Integers, Longs and
	 * Doubles are copied as they are, nested objects become maps, and nested arrays become lists
	 * of maps. A value of any other type is not added.
	 */
	public static HashMap<String, Object> convertJsonObjectToHashmap(JSONObject obj){
		//Converting JSONObject to HashMap.
				HashMap<String,Object> map = new HashMap<String, Object>();
				Iterator<String> ite = obj.keys();
				while(ite.hasNext()){
					String key = ite.next();
					Object item = null;
					try {
						item = obj.get(key);
					} catch (JSONException e) {
						e.printStackTrace();
						// A key that cannot be read is stored as the text "Empty".
						item = "Empty";
					}
					// Checked after the read, so a JSON null becomes "" instead of the library's
					// NULL object, which matches none of the type checks below.
					if(obj.isNull(key)){
						item = "";
					}
					if(item instanceof String){
						map.put(key, (String)item );
					}
					if(item instanceof Boolean){
						map.put(key, (Boolean)item);
					}
					if(item instanceof Integer){
						map.put(key, (Integer)item);
					}
					if(item instanceof Long){
						map.put(key, (Long)item);
					}
					if(item instanceof Double){
						map.put(key, (Double)item);
					}
					if(item instanceof JSONObject){
						HashMap<String,Object> valueMap = convertJsonObjectToHashmap((JSONObject) item);
						map.put(key, valueMap);
					}
					if(item instanceof JSONArray){
						ArrayList<HashMap<String,Object>> valueList = convertJsonArrayToArrayListHashMap((JSONArray)item);
						map.put(key, valueList);
					}
				}
				return map;
	}
	
	/**
	 * Converts each element as an object. An element that is not a JSONObject becomes an empty
	 * map, so the list always has the array's length.
	 */
	public static ArrayList<HashMap<String, Object>> convertJsonArrayToArrayListHashMap(JSONArray array){
		
		ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String,Object>>();
		
		for(int i=0;i<array.length();i++) {
			HashMap<String, Object> map = null;
			try {
				map = convertJsonObjectToHashmap(array.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
				map = new HashMap<String, Object>();
			}
			arr.add(map);
		}
		
		return arr;
	}
	
	/**
	 * Hook for parsed error bodies; empty here, and WebManager overrides it to show the first
	 * error.
	 */
	protected void onError(JSONObject jsonObject) {
		
	}
	
	/**
	 * A failed reply's body, when it is the server's {"errors":[...]}, goes to onError(JSONObject);
	 * any other failure (no network, a timeout, a body that is not JSON) as _error_server.
	 */
	private void showFailure(String body) {
		try {
			onError(new JSONObject(body));
		} catch (Exception e) {
			try {
				onError(new JSONObject("{\"errors\":[\"_error_server\"]}"));
			} catch (JSONException ignored) {
			}
		}
	}
	
	private void showDialog() {
		// Shows a dialog only if none is already up, so overlapping requests share one dialog. Any
		// failure to show it is swallowed.
		if ((dialog == null || !dialog.isShowing()) && shouldDialogDisplay) {
			try {
				dialog = ProgressDialog.show(parentActivity, "", message);
				dialog.setCancelable(true);
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Cancels the last dialog shown, so the first overlapping request to finish hides it for all.
	 * A null dialog throws inside the try and is ignored.
	 */
	private void hideDialog() {
		if(shouldDialogDisplay){
			try {
				dialog.cancel();
			} catch (Exception e) {

			}
		}
	}

}
