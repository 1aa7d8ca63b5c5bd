// Stands in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (Play services maps, not served
// here): makes the camera moves the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position);
	}

	/** Centres the bounds and zooms so they fit with padding px free on each side of the map view. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds, padding);
	}
}
