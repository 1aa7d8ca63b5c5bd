/*
 * Holds one place detail: its international phone number.
 */
package cf.android.location;

public class TaxiPIODetail {
	
	public String international_phone_number;
	
}
