/*
 * Holds one TaxiPIODetail result as a public field.
 */
package cf.android.location;

public class DetailPOI {

	
	public TaxiPIODetail result;  
	
	public DetailPOI() {
		
	}

}
