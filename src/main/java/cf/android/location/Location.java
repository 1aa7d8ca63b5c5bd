/*
 * Plain latitude and longitude pair, separate from android.location.Location.
 */
package cf.android.location;

public class Location {
	
	public double lat;
	public double lng;
	
	public Location() {
		
	}
	
}
