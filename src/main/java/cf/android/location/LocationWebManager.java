/*
 * ApiManager subclass that sends GET requests, each through a new AsyncHttpClientTag stored in the
 * inherited request field. reverseGeocode queries the Google Geocoding web service and passes the
 * reply to the inherited handler.
 */
package cf.android.location;

import android.app.Activity;

import cf.api.ApiManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class LocationWebManager extends ApiManager {

	public LocationWebManager() {
		super();
	}
	
	public LocationWebManager(Activity activity) {
		super(activity);
	}
	
	public void get(String url, AsyncHttpResponseHandler h)
	{
 
		request = new AsyncHttpClientTag();
		request.get(url, new RequestParams(), h);
  
	}
	
	public void reverseGeocode(android.location.Location location) {
		request = new AsyncHttpClientTag();
		String url = "http://maps.googleapis.com/maps/api/geocode/json";
		RequestParams params = new RequestParams();
		params.put("sensor", "false");
		// Double concatenation gives the "lat,lng" form, for example 41.0 and 29.0 become
		// "41.0,29.0".
		params.put("latlng", location.getLatitude()+","+location.getLongitude());
		
		System.out.println("PARAMS "+params);
				 
			request.get(url, params, handler);
		
	}

}
