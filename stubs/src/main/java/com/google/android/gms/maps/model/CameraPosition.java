// Stands in for Google Maps' com.google.android.gms.maps.model.CameraPosition (Play services maps, not served
// here): where the map camera looks (target) and how close (zoom; the world is 256 dp wide at zoom 0).
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CameraPosition)) {
			return false;
		}
		CameraPosition other = (CameraPosition) o;
		return target.equals(other.target) && Float.compare(zoom, other.zoom) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * target.hashCode() + Float.hashCode(zoom);
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
	}

	public static final class Builder {
		private LatLng target;
		private float zoom;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom);
		}
	}
}
