package cf;

/**
 * Small calculations shared by the library and the app.
 */
public class Helper {

	/**
	 * Same rule as POI's distance: spherical law of cosines, 'K' gives km, 'N' nautical miles, any
	 * other unit statute miles.
	 */
	public static double calculateDistance(double lat1, double lon1, double lat2, double lon2, char unit) {
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
		// Clamped so identical points give 0 instead of NaN (rounding can push the cosine above 1).
		dist = Math.max(-1.0, Math.min(1.0, dist));
		dist = Math.acos(dist);
		dist = rad2deg(dist);
		dist = dist * 60 * 1.1515;
		if (unit == 'K') {
			dist = dist * 1.609344;
		} else if (unit == 'N') {
			dist = dist * 0.8684;
		}
		return dist;
	}

	private static double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private static double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}
}
