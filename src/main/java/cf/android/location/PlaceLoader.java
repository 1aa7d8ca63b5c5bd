/*
 * Searches the Google Places web service for taxi stands within 5000 m of a location and reports
 * them nearest-first to a listener. Gson parses the asynchronous answer into GooglePOIResult, and
 * each TaxiPOI gets its distance from the searched location. fireUpdate then cancels the progress
 * dialog shown during the request, sorts the list and calls the listener. A listener must be set
 * before the answer arrives, since fireUpdate calls it without a null check.
 */
package cf.android.location;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cf.Helper;
import cf.android.utilities.Utility;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class PlaceLoader{

	private onPlaceFoundListener listener;
	private Context mContext;
	private ArrayList<TaxiPOI> result;
	protected ProgressDialog dialog;
	private final Gson mGson;
	private Location currentLocation;
	WebView webview;
	public Activity loaderActivity = null;
	
	WebViewClient webclient = new WebViewClient(){
		public void onPageFinished(WebView view, String url) {
		    super.onPageFinished(view, url);
		    view.loadUrl("javascript:window.HTMLOUT.processHTML(document.body.innerHTML);");
		}

	};

	public PlaceLoader(Context c){
		mContext = c;
		// Each answer fills a new list, so a repeated search replaces the earlier places.
		result = new ArrayList<TaxiPOI>();
		mGson = new Gson();
	}
	
	public void findPlacesAround(Location location, String keyword){
		// Kept in a field because the callback reads it when the answer arrives; a newer search
		// overwrites it.
		currentLocation = location;
		// Concatenated as a double, it appears in the query as radius=5000.0 metres.
		double radius = 5000;
		String latlon = location.getLatitude()+","+location.getLongitude();
		String target = "https://maps.googleapis.com/maps/api/place/search/json?location="+latlon+"&radius="+radius+"&types=taxi_stand&sensor=true&key=YOUR_API_KEY";
		AsyncHttpClient httpclient = new AsyncHttpClient();
		httpclient.get(target, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String json){
				GooglePOIResult data = mGson.fromJson(json, GooglePOIResult.class);
				result = new ArrayList<TaxiPOI>();
                for(TaxiPOI poi : data.results){

                    // Distance is taken from the location passed to the search, not from a fresh
                    // fix.
                    poi.setDistance(Helper.calculateDistance(currentLocation.getLatitude(), currentLocation.getLongitude(), poi.geometry.location.lat, poi.geometry.location.lng, 'K'));
                    result.add(poi);
                }
				
				fireUpdate();
			}

			@Override
			public void onFailure(Throwable error, String content){
				// A failed search finds no places.
				result = new ArrayList<TaxiPOI>();
				fireUpdate();
			}
		});
		// Shown after the request is queued; the success and failure paths both cancel it through
		// fireUpdate.
		showDialog();
	}
	
	/**
	 * Setting the listener first ensures it is in place when the answer comes back.
	 */
	public void findPlacesAround(Location location, String keyword, onPlaceFoundListener listener){
		setListener(listener);
		findPlacesAround(location, keyword);
	}
	
	public ArrayList<TaxiPOI> sortByDistance(ArrayList<TaxiPOI> pois){
		System.out.println("POIS "+pois);
		// Sorts the given list in place and returns the same instance, ascending by stored
		// distance.
		Collections.sort(pois, new POIComparator());
		return pois;
	}
	
	private void fireUpdate(){
		hideDialog();
		getListener().onPlaceFound(sortByDistance(result));
	}
	
	private String stringFromAsset(Context context, String filename){
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader =  new BufferedReader(
	                new InputStreamReader(context.getAssets().open(filename)));
			 
	    	// do reading, usually loop until end of file reading  
			    String temp;
				while ((temp = reader.readLine()) != null) {
				    sb.append(temp);
				}
			} catch (IOException ex) {
			    ex.printStackTrace();
		} finally { 
		   try {
			if (reader != null) reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
		return sb.toString();
	}
	
	private void saveStringTofile(String data, String filename, Context context){
		File dir = new File(context.getFilesDir()+"/html");
		dir.mkdirs();
		File file = new File(dir, filename);

		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data.getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showDialog(){
    	// Reuses a dialog that is still showing, so repeated searches do not stack dialogs;
    	// failures to show one are ignored and the search goes on.
    	if(dialog == null || !dialog.isShowing()){
	    	try{
	    		String message = Utility.loading;
	    		dialog = ProgressDialog.show(mContext, "", message);
	    		// Cancelable, so the user can dismiss it; the answer is still delivered.
	    		dialog.setCancelable(true);
	    	}catch(Exception e){}
    	}
    }
    
    private void hideDialog(){
    	try{
    		// Throws when no dialog was ever created; the catch turns that into a no-op.
    		dialog.cancel();
    	}catch(Exception e){};
    }
	
	/**
	 * Receives the sorted list, which is empty after a failed request.
	 */
	public interface onPlaceFoundListener{
		public void onPlaceFound(ArrayList<TaxiPOI> result);
	}

	public onPlaceFoundListener getListener() {
		return listener;
	}

	public void setListener(onPlaceFoundListener listener) {
		this.listener = listener;
	}
}
