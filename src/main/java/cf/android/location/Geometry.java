/*
 * Wraps a single Location that holds a latitude and a longitude.
 */
package cf.android.location;

public class Geometry {

	  public Location location;
	  
	  
	public Geometry() {
		
	}
}
