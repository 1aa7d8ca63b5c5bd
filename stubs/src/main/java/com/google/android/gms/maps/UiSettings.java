// Stands in for Google Maps' com.google.android.gms.maps.UiSettings (Play services maps, not served here):
// the map's built-in controls; the stand-in view draws none of them, it only keeps the switches.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean zoomControlsEnabled = true;
	private boolean myLocationButtonEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}
}
