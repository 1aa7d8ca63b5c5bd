// Stands in for Google Maps' com.google.android.gms.maps.model.Marker (Play services maps, not served here):
// a marker on a GoogleMap, made by GoogleMap.addMarker.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final MarkerOptions options;

	/** Stand-in only: GoogleMap.addMarker makes markers. */
	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.removeMarker(this);
	}

	/** Opens the marker's info window (its title above it); only one is open on a map at a time. */
	public void showInfoWindow() {
		map.setInfoWindowMarker(this);
	}

	public boolean isInfoWindowShown() {
		return map.getInfoWindowMarker() == this;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	/** Stand-in only: everything the marker was made with (icon, anchor, rotation, ...). */
	public MarkerOptions getOptions() {
		return options;
	}
}
