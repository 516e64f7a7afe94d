// Stand-in for the Google Maps v2 library, for builds and tests without Play services.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment. It keeps its markers, polygons, camera and listeners, and has
 * the fragment's view redraw them when they change; it draws no tiles, and camera moves happen at
 * once. Gestures on the fragment's view reach the listeners and move the camera.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_HYBRID = 4;

	final List<Marker> markers = new Layer<Marker>();
	final List<Polygon> polygons = new Layer<Polygon>();
	CameraPosition camera = new CameraPosition.Builder().build();
	int mapType = 1;
	boolean myLocationEnabled;
	OnMapClickListener onMapClickListener;
	OnMarkerDragListener onMarkerDragListener;
	View surface;

	GoogleMap() {
	}

	/**
	 * A list of shapes on the map that redraws the map when one is added or removed.
	 */
	private class Layer<T> extends ArrayList<T> {
		@Override
		public boolean add(T item) {
			super.add(item);
			redraw();
			return true;
		}

		@Override
		public boolean remove(Object item) {
			boolean removed = super.remove(item);
			redraw();
			return removed;
		}
	}

	void redraw() {
		if (surface != null)
			surface.invalidate();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	public void animateCamera(CameraUpdate update) {
		camera = update.position;
		redraw();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options, markers);
	}

	public Polygon addPolygon(PolygonOptions options) {
		return new Polygon(options, polygons);
	}
}
