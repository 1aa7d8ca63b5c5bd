// Stands in for Google Maps' com.google.android.gms.maps.GoogleMap (Play services maps, not served here):
// keeps the markers, polylines and camera that its stand-in view draws; a camera move, by the app or by a
// finger drag on the view, calls the camera-change listener as the real map does.
package com.google.android.gms.maps;

import android.location.Location;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
	private Marker infoWindowMarker;
	private boolean myLocationEnabled;
	private boolean trafficEnabled;
	private OnCameraChangeListener cameraChangeListener;
	private OnMyLocationChangeListener myLocationChangeListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private MapStandInView view;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		redraw();
		return marker;
	}

	/** The real call returns a Polyline handle; the app never keeps it, so here it returns nothing. */
	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
		redraw();
	}

	/** Removes every marker and polyline. */
	public void clear() {
		markers.clear();
		polylines.clear();
		infoWindowMarker = null;
		redraw();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		int width = 480;
		int height = 800;
		float density = 1;
		if (view != null) {
			DisplayMetrics metrics = view.getResources().getDisplayMetrics();
			density = metrics.density;
			width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
			height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
		}
		camera = update.resolve(width, height, density);
		redraw();
		notifyCameraChange();
	}

	/** No animation in the stand-in: the camera lands at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/** Kept only: the stand-in has no location layer that would call it. */
	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	/** Stand-in only: the markers on the map, oldest first. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Stand-in only: the polylines on the map, oldest first. */
	public List<PolylineOptions> getPolylines() {
		return new ArrayList<PolylineOptions>(polylines);
	}

	/** Stand-in only: the marker whose info window is open, or null. */
	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	/** Stand-in only: what a tap on the marker's info window does (the view draws the window but takes no taps on it). */
	public void performInfoWindowClick(Marker marker) {
		if (infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	/** Stand-in only, for Marker.remove(). */
	public void removeMarker(Marker marker) {
		markers.remove(marker);
		if (infoWindowMarker == marker) {
			infoWindowMarker = null;
		}
		redraw();
	}

	/** Stand-in only, for Marker.showInfoWindow(). */
	public void setInfoWindowMarker(Marker marker) {
		infoWindowMarker = marker;
		redraw();
	}

	void setView(MapStandInView view) {
		this.view = view;
	}

	/** Moves the camera target by dx, dy px of the view at the current zoom, without telling the listener. */
	void scrollBy(float dx, float dy, float density) {
		double world = MapStandInView.worldSize(camera.zoom, density);
		double x = MapStandInView.worldX(camera.target.longitude) + dx / world;
		double y = MapStandInView.worldY(camera.target.latitude) + dy / world;
		y = Math.max(0, Math.min(1, y));
		camera = new CameraPosition(new LatLng(MapStandInView.latitudeOf(y), MapStandInView.longitudeOf(x)), camera.zoom);
		redraw();
	}

	void notifyCameraChange() {
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
		}
	}

	private void redraw() {
		if (view != null) {
			view.invalidate();
		}
	}
}
