package cf.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import cf.api.ApiManager.JsonListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderTask extends  AsyncTask<android.location.Location, Void, Address> {

	private Context context;
    /**
     * Set only by startReverseGeocode; the AsyncTask path leaves them at 0.
     */
    public double latitude;
    public double longitude;
    /**
     * May be null; every callback site checks it first.
     */
    private GeocoderTaskListener listener;
    
    public GeocoderTask (Context c) {
    	context = c;
    }
    public GeocoderTask (Context c, GeocoderTaskListener l) {
    	context = c;
    	listener = l;
    }

    @Override
    protected void onPreExecute() {
    	if(listener != null) listener.startGeocoding();
    }

	@Override
	protected Address doInBackground(android.location.Location... params) {
		Geocoder geocoder;
        List<Address> addresses = null;
        geocoder = new Geocoder(context, Locale.getDefault());
        
        try {
            // Asks for at most one match; an IOException leaves addresses null, which ends in
            // geocodingFailed.
            addresses = geocoder.getFromLocation(params[0].getLatitude(), params[0].getLongitude(), 1);
        } catch (IOException e) {
            // Catch network or other I/O problems.
            e.printStackTrace();
        }
        
    	Address addr = null;

    	// An empty list, meaning no match, also returns null and so reports failure.
    	if (addresses != null && addresses.size() > 0) {
    		addr = addresses.get(0);
    	}
    	
    	return addr;
	}

	
    @Override
    protected void onPostExecute(Address address) {
        if(address != null) {
    		if(listener != null) listener.finishGeocoding(address);
        } else {
         	if(listener != null) listener.geocodingFailed();
        }
    }
    
    public void startReverseGeocode(android.location.Location location) {
    	LocationWebManager api = new LocationWebManager();
    	// Only the JSONObject reply is used; array replies and onSuccess are ignored.
    	api.setJsonListener(new JsonListener() {
							
							@Override
							public void onSuccess() {
								
							}
							
							@Override
							public void onResponse(JSONArray arr) {
								
							}

							@Override
							public void onResponse(JSONObject jsonObject) {
								try {
									fireListener(jsonObject);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							@Override
							public void onError(String err) {
								if(listener != null) listener.geocodingFailed();
							}
						});

		api.reverseGeocode(location);
		
		latitude  = location.getLatitude();
		longitude = location.getLongitude();
		
		// Called after the request is issued rather than before it.
		if(listener != null) listener.startGeocoding();
    }
	
	private void fireListener(JSONObject jsonObject) throws JSONException {
		
		// Any status other than OK, in any letter case, reports failure.
		if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {

			// Only the first result is used.
			JSONObject result = jsonObject.getJSONArray("results").getJSONObject(0);
			
			// Drop the last two comma-separated parts of the formatted address
			String addressText = result.getString("formatted_address");
			String[] separated = addressText.split(",");
			// Example: "Main St 5, District, City, Country" splits into four parts; the first two
			// are joined with no separator, giving "Main St 5 District". With two parts or fewer
			// the text is kept whole.
			if(separated.length > 2) {
				addressText = "";
				for(int i = 0; i < separated.length - 2; i++) {
					addressText += separated[i];
				}
			}
			
			Address addr = new Address(Locale.getDefault());

			addr.setAddressLine(0, addressText);
			addr.setAddressLine(1, "");
						
			JSONArray address_components = result.getJSONArray("address_components");
			String plz = "";
			
			for (int i = 0; i < address_components.length(); i++) {
				
				JSONObject component = address_components.getJSONObject(i);
				
				if (component.getJSONArray("types").getString(0).equals("postal_code")) {
					plz = component.getString("long_name");
				}
		    }
			addr.setAddressLine(2, plz);
			
			if(listener != null) listener.finishGeocoding(addr);
		} else {
			if(listener != null) listener.geocodingFailed();
		}
	}
  
	public interface GeocoderTaskListener {
		void finishGeocoding(Address address);
		void startGeocoding();
		void geocodingFailed();
	}
}
