// Part of the Google Maps stand-in (Play services maps, not served here): the view of a SupportMapFragment.
// It draws a plain background, the polylines and the marker icons at their Web-Mercator positions around the
// camera target, and pans the camera when dragged with a finger.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.Map;

final class MapStandInView extends View {

	/** The world is this many dp wide at zoom 0. */
	static final float TILE_DP = 256;

	private final GoogleMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Map<Integer, Drawable> icons = new HashMap<Integer, Drawable>();
	private float lastX;
	private float lastY;
	private boolean moved;

	MapStandInView(Context context, GoogleMap map) {
		super(context);
		this.map = map;
		map.setView(this);
	}

	static double worldSize(float zoom, float density) {
		return TILE_DP * density * Math.pow(2, zoom);
	}

	/** 0 at longitude -180, 1 at +180. */
	static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	/** 0 at the north edge of the Mercator square, 1 at the south edge. */
	static double worldY(double latitude) {
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double longitudeOf(double x) {
		return x * 360 - 180;
	}

	static double latitudeOf(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	private float density() {
		return getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only a flat colour fills the background here, whereas the real Google map draws map
		// tiles beneath its markers and polylines.
		canvas.drawColor(0xffebe7e0);
		CameraPosition camera = map.getCameraPosition();
		double world = worldSize(camera.zoom, density());
		double left = worldX(camera.target.longitude) * world - getWidth() / 2.0;
		double top = worldY(camera.target.latitude) * world - getHeight() / 2.0;

		paint.setStyle(Paint.Style.STROKE);
		for (PolylineOptions line : map.getPolylines()) {
			Path path = new Path();
			for (LatLng point : line.getPoints()) {
				float x = (float) (worldX(point.longitude) * world - left);
				float y = (float) (worldY(point.latitude) * world - top);
				if (path.isEmpty()) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			canvas.drawPath(path, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		for (Marker marker : map.getMarkers()) {
			MarkerOptions options = marker.getOptions();
			float x = (float) (worldX(options.getPosition().longitude) * world - left);
			float y = (float) (worldY(options.getPosition().latitude) * world - top);
			float iconTop = drawIcon(canvas, options, x, y);
			if (marker.isInfoWindowShown() && marker.getTitle() != null) {
				drawInfoWindow(canvas, marker.getTitle(), x, iconTop);
			}
		}
	}

	/** Draws the marker's icon with its anchor on (x, y), turned by its rotation; returns the icon's top. */
	private float drawIcon(Canvas canvas, MarkerOptions options, float x, float y) {
		float size = 32 * density();
		Drawable icon = null;
		if (options.getIcon() != null) {
			int id = options.getIcon().getResourceId();
			icon = icons.get(id);
			if (icon == null) {
				icon = getContext().getDrawable(id);
				icons.put(id, icon);
			}
		}
		float width = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : size;
		float height = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : size;
		float left = x - options.getAnchorU() * width;
		float top = y - options.getAnchorV() * height;
		canvas.save();
		canvas.rotate(options.getRotation(), x, y);
		if (icon != null) {
			icon.setBounds(Math.round(left), Math.round(top), Math.round(left + width), Math.round(top + height));
			icon.draw(canvas);
		} else {
			paint.setColor(0xffe53935);
			canvas.drawCircle(left + width / 2, top + height / 2, width / 3, paint);
		}
		canvas.restore();
		return top;
	}

	private void drawInfoWindow(Canvas canvas, String title, float x, float bottom) {
		float density = density();
		paint.setTextSize(14 * density);
		float pad = 8 * density;
		float textWidth = paint.measureText(title);
		RectF box = new RectF(x - textWidth / 2 - pad, bottom - paint.getTextSize() - 2 * pad, x + textWidth / 2 + pad, bottom);
		paint.setColor(0xffffffff);
		canvas.drawRoundRect(box, 4 * density, 4 * density, paint);
		paint.setColor(0xff202020);
		canvas.drawText(title, box.left + pad, box.bottom - pad - paint.descent(), paint);
	}

	/** A finger drag pans the map; the camera-change listener hears of it when the finger lifts. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a one-finger pan is handled and every event is consumed, so unlike the real map
		// there is no pinch or double-tap zoom, and tapping a marker neither opens its info window
		// nor moves the camera.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				moved = false;
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				float dx = lastX - event.getX();
				float dy = lastY - event.getY();
				if (dx != 0 || dy != 0) {
					map.scrollBy(dx, dy, density());
					moved = true;
				}
				if (event.getActionMasked() == MotionEvent.ACTION_UP && moved) {
					map.notifyCameraChange();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (moved) {
					map.notifyCameraChange();
				}
				break;
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
