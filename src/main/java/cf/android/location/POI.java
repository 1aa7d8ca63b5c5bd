/*
 * Builds a place record from a parsed key/value map, keeping its id, name, address, first phone
 * number and, when a coordinate entry exists, a Location. getDistanceFrom measures the
 * great-circle distance in kilometres to another Location through the private distance helper but
 * does not store it. getDistanceString formats the public distance field, which stays 0 until
 * assigned.
 */
package cf.android.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class POI {
	public String	name,
					cid,
					address,
					shortAddress,
					phone,
					distanceString;
	public Location location;
	public double distance;
	
	public POI(HashMap<String, Object> data){
		// Keys cid, address and poiName are required; a missing one makes toString throw
		// NullPointerException.
		cid = data.get("cid").toString();
		address = data.get("address").toString();
		name = data.get("poiName").toString();
		String[] separated = address.split(",");
		// Keeps the text before the first comma, e.g. "12 Main St, Springfield" gives "12 Main
		// St"; with no comma the whole address is kept.
		if(separated.length>0) shortAddress = separated[0];
		if(data.get("phones")!=null){
			ArrayList<HashMap<String, Object>> phones = (ArrayList<HashMap<String,Object>>) data.get("phones");
			if(phones.size()>0) phone = phones.get(0).get("number").toString();
		}
		if(data.get("coordinate")!=null){
			HashMap<String,Object> coordinate = (HashMap<String, Object>) data.get("coordinate");
			// Values are parsed from their string form, so numbers and numeric strings both work.
			double lat = Double.parseDouble(coordinate.get("lat").toString());
			double lng = Double.parseDouble(coordinate.get("lng").toString());
			location = new Location("POI");
			location.setLatitude(lat);
			location.setLongitude(lng);
		}
	}
	
	public double getDistanceFrom(Location l){
		// location is null when the map had no coordinate entry, so the call then throws.
		return distance(l.getLatitude(), l.getLongitude(), location.getLatitude(), location.getLongitude(), 'K');
	}
	
	public String getDistanceString(){
		String distanceText = String.format(Locale.getDefault(), "%.02f km", distance);
		return distanceText;
	}
	
	public void call(Context context){
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:"+phone));
		context.startActivity(intent);
	}
	
	
	private double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
	  double theta = lon1 - lon2;
	  double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
	  dist = Math.acos(dist);
	  dist = rad2deg(dist);
	  // The central angle in degrees times 60 gives nautical miles, and times 1.1515 gives statute
	  // miles; 'K' converts that to km, e.g. points 1 degree apart give 69.09 miles, about 111.19
	  // km.
	  dist = dist * 60 * 1.1515;
	  if (unit == 'K') {
	    dist = dist * 1.609344;
	  } else if (unit == 'N') {
	  	dist = dist * 0.8684;
	    }
	  return (dist);
	}
	
	  /*::	This function converts decimal degrees to radians             :*/
	private double deg2rad(double deg) {
	  return (deg * Math.PI / 180.0);
	}

	/*::	This function converts radians to decimal degrees             :*/
	private double rad2deg(double rad) {
	  return (rad * 180.0 / Math.PI);
	}
	
	@Override
	public String toString(){
		return "<"+name+">";
	}
	
}
