package cf.android.location;

import android.content.Context;
import android.location.Address;
import android.util.AttributeSet;
import android.widget.TextView;

import cf.android.utilities.Utility;

/**
 * TextView that shows a loading text and then the reverse-geocoded address of a location.
 */
public class GeocoderTextView extends TextView {

	public GeocoderTextView(Context context) {
		super(context);
	}
	
	public GeocoderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GeocoderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	
	public void findAddressForLocation(android.location.Location location) {
		Context c = this.getContext();
		GeocoderTask gt = new GeocoderTask(c, new GeocoderTask.GeocoderTaskListener() {

			@Override
			public void startGeocoding() {
				setText(Utility.loading);
			}

			@Override
			public void geocodingFailed() {
				
			}

			@Override
			public void finishGeocoding(Address address) {
				// Line 1 is always empty from fireListener, so the text ends in a space.
				String addressLine = address.getAddressLine(0) + " " + (address.getAddressLine(1) == null ? "" : address.getAddressLine(1));
				setText(addressLine);
			}
		});
		gt.startReverseGeocode(location);
	}
}
