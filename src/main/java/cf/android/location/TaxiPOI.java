package cf.android.location;

/**
 * One place of a Places reply as Gson reads it; the distance is set afterwards by the caller.
 */
public class TaxiPOI {

	public Geometry geometry;
	public String formatted_address;
	public String name;
	public String vicinity;
	private double distance;

	public TaxiPOI() {
		
	}

	public String getName() {
		return name;
	}

	public String getVicinity() {
		return vicinity;
	}

	/**
	 * In the unit given to Helper.calculateDistance, km for every caller.
	 */
	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}
}
