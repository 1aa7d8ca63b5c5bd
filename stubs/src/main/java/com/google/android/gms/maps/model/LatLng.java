// Stands in for Google Maps' com.google.android.gms.maps.model.LatLng (Play services maps, not served here):
// a latitude/longitude pair in degrees that can travel in Intents and Parcels.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLng implements Parcelable {

	public final double latitude;
	public final double longitude;

	/** Latitude is clamped to [-90, 90], longitude wrapped into [-180, 180), as the real class does. */
	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90, Math.min(90, latitude));
		if (-180 <= longitude && longitude < 180) {
			this.longitude = longitude;
		} else {
			this.longitude = ((longitude - 180) % 360 + 360) % 360 - 180;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LatLng)) {
			return false;
		}
		LatLng other = (LatLng) o;
		return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<LatLng> CREATOR = new Parcelable.Creator<LatLng>() {
		@Override
		public LatLng createFromParcel(Parcel in) {
			return new LatLng(in.readDouble(), in.readDouble());
		}

		@Override
		public LatLng[] newArray(int size) {
			return new LatLng[size];
		}
	};
}
