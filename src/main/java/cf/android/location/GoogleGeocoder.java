/*
 * ApiManager subclass that adds nothing; it only forwards both constructors.
 */
package cf.android.location;

import android.app.Activity;

import cf.api.ApiManager;

public class GoogleGeocoder extends ApiManager{

	public GoogleGeocoder() {
		super();
	}
	
	public GoogleGeocoder(Activity activity) {
		super(activity);
	}
	
	 

}
