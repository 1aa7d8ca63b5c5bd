/*
 * Holds a list of TaxiPOI results, with no logic of its own.
 */
package cf.android.location;

import java.util.List;

public class GooglePOIResult {

	public List<TaxiPOI> results;
	
	public GooglePOIResult() {
		
	}
	
}
