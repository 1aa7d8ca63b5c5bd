// Stands in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (Play services maps, not served
// here): names the image of a marker; here always a drawable resource of the app.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** Stand-in only: the drawable resource the map view draws for markers with this icon. */
	public int getResourceId() {
		return resourceId;
	}
}
