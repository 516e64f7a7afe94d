// Stand-in for the Google Maps v2 library, for builds and tests without Play services.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Holds a GoogleMap, made with the fragment so getMap() is never null. Its view is a plain
 * surface; a tap on it gives the map's OnMapClickListener the point under the finger.
 */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return new MapSurface(inflater.getContext(), map);
	}

	/**
	 * Draws only a background. Screen points are placed on a Web-Mercator world of
	 * 256 * 2^zoom density-scaled pixels around the camera target, turned by the bearing; tilt
	 * is ignored.
	 */
	static class MapSurface extends View {
		private final GoogleMap map;

		MapSurface(Context context, GoogleMap map) {
			super(context);
			this.map = map;
			setBackgroundColor(Color.rgb(170, 211, 223));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				performClick();
				if (map.onMapClickListener != null)
					map.onMapClickListener.onMapClick(fromScreen(event.getX(), event.getY()));
			}
			return true;
		}

		LatLng fromScreen(float x, float y) {
			CameraPosition camera = map.getCameraPosition();
			double world = 256 * Math.pow(2, camera.zoom)
					* getResources().getDisplayMetrics().density;

			double sin = Math.sin(Math.toRadians(camera.target.latitude));
			sin = Math.max(-0.9999, Math.min(0.9999, sin));
			double centreX = (camera.target.longitude + 180) / 360 * world;
			double centreY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;

			double dx = x - getWidth() / 2.0;
			double dy = y - getHeight() / 2.0;
			double bearing = Math.toRadians(camera.bearing);
			double px = centreX + dx * Math.cos(bearing) - dy * Math.sin(bearing);
			double py = centreY + dx * Math.sin(bearing) + dy * Math.cos(bearing);
			py = Math.max(0, Math.min(world, py));

			double longitude = px / world * 360 - 180;
			longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
			double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world))));
			return new LatLng(latitude, longitude);
		}
	}
}
