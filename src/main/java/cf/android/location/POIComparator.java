package cf.android.location;

import java.util.Comparator;

public class POIComparator implements Comparator<TaxiPOI>{
	@Override
	public int compare(TaxiPOI o1, TaxiPOI o2) {
		// Differences under 0.001 truncate to 0 and count as equal, so 1.2345 vs 1.2341 compares
		// as 0.
		int result = (int) ((o1.getDistance()-o2.getDistance())*1000);
		return result;
	}

	
}
