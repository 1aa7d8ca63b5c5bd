// Stands in for Google Maps' com.google.android.gms.maps.CameraUpdate (Play services maps, not served here):
// a camera move, either to a given position or to fit a bounds box into the map view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	static final float MIN_ZOOM = 2;
	static final float MAX_ZOOM = 21;

	private final CameraPosition position;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(CameraPosition position) {
		this.position = position;
		this.bounds = null;
		this.padding = 0;
	}

	CameraUpdate(LatLngBounds bounds, int padding) {
		this.position = null;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * The camera this update leads to on a map view width x height px big; a bounds box is centred and
	 * gets the largest zoom at which it fits inside the view less the padding on each side.
	 */
	CameraPosition resolve(int width, int height, float density) {
		if (position != null) {
			return position;
		}
		double spanX = MapStandInView.worldX(bounds.northeast.longitude) - MapStandInView.worldX(bounds.southwest.longitude);
		double spanY = MapStandInView.worldY(bounds.southwest.latitude) - MapStandInView.worldY(bounds.northeast.latitude);
		double roomX = Math.max(1, width - 2 * padding);
		double roomY = Math.max(1, height - 2 * padding);
		// the world width in px at which the box just fits
		double world = Math.min(spanX > 0 ? roomX / spanX : Double.MAX_VALUE, spanY > 0 ? roomY / spanY : Double.MAX_VALUE);
		float zoom = (float) (Math.log(world / (MapStandInView.TILE_DP * density)) / Math.log(2));
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		return new CameraPosition(bounds.getCenter(), zoom);
	}
}
