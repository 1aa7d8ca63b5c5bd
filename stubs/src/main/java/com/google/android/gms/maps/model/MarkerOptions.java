// Stands in for Google Maps' com.google.android.gms.maps.model.MarkerOptions (Play services maps, not served
// here): what a marker added to the map looks like and where it stands.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;
	private String title;
	private BitmapDescriptor icon;
	private boolean draggable;
	private boolean flat;
	private float anchorU = 0.5f;
	private float anchorV = 1f;
	private float rotation;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		this.flat = flat;
		return this;
	}

	/** The point of the image (0..1 of its width and height) that stands on the position; default bottom centre. */
	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	/** Clockwise, in degrees. */
	public MarkerOptions rotation(float rotation) {
		this.rotation = rotation;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public boolean isFlat() {
		return flat;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	public float getRotation() {
		return rotation;
	}
}
