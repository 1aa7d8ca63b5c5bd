/*
 * Orders taxi places by ascending stored distance, nearest first.
 */
package cf.android.location;

import java.util.Comparator;

public class POIComparator implements Comparator<TaxiPOI>{
	@Override
	public int compare(TaxiPOI o1, TaxiPOI o2) {
		int result = Double.compare(o1.getDistance(), o2.getDistance());
		return result;
	}

	
}
