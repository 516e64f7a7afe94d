// Stand-in for the Google Maps v2 library, for builds and tests without Play services.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.List;

/**
 * Holds a GoogleMap, made with the fragment so getMap() is never null. Its view is a plain
 * surface that draws the map's polygons and markers. A tap gives the map's OnMapClickListener the
 * point under the finger; one finger pans, two fingers pinch to zoom, a double tap zooms in one
 * level, and a long press on a draggable marker drags it.
 */
public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	/**
	 * Unlike the library's fragment, whose getMap() can give null until its view is made or when
	 * Google Play services is missing, this stub's map exists from construction.
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return new MapSurface(inflater.getContext(), map);
	}

	/**
	 * Draws a background, each polygon and each marker as a dot. Screen points are placed on a
	 * Web-Mercator world of 256 * 2^zoom density-scaled pixels around the camera target, turned
	 * by the bearing; tilt is ignored.
	 */
	static class MapSurface extends View {
		private final GoogleMap map;
		private final float density;
		private final GestureDetector gestures;
		private final ScaleGestureDetector pinch;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Marker dragged;

		MapSurface(Context context, final GoogleMap map) {
			super(context);
			this.map = map;
			map.surface = this;
			density = getResources().getDisplayMetrics().density;
			setBackgroundColor(Color.rgb(170, 211, 223));
			gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					// In this stub every confirmed single tap reaches OnMapClickListener, even a
					// tap on a marker; in the library a marker consumes its own tap, so that tap
					// is not a map click.
					performClick();
					if (map.onMapClickListener != null)
						map.onMapClickListener.onMapClick(fromScreen(e.getX(), e.getY()));
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					moveCamera(map.camera.target, map.camera.zoom + 1);
					return true;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					moveCamera(fromScreen(getWidth() / 2f + distanceX, getHeight() / 2f + distanceY),
							map.camera.zoom);
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					double reach = 24 * density;
					for (Marker marker : map.markers) {
						PointF point = toScreen(marker.getPosition());
						double distance = Math.hypot(point.x - e.getX(), point.y - e.getY());
						if (marker.isDraggable() && distance <= reach) {
							dragged = marker;
							reach = distance;
						}
					}
					if (dragged != null && map.onMarkerDragListener != null)
						map.onMarkerDragListener.onMarkerDragStart(dragged);
				}
			});
			// Only pinch zoom, one-finger pan and double-tap zoom are wired here. The library also
			// rotates with a two-finger twist and tilts with a two-finger drag, so in this stub
			// bearing and tilt never change through gestures.
			pinch = new ScaleGestureDetector(context,
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							moveCamera(map.camera.target, map.camera.zoom
									+ (float) (Math.log(detector.getScaleFactor()) / Math.log(2)));
							return true;
						}
					});
		}

		private void moveCamera(LatLng target, float zoom) {
			CameraPosition camera = map.camera;
			map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
					.target(target).zoom(zoom).bearing(camera.bearing).tilt(camera.tilt).build()));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			pinch.onTouchEvent(event);
			gestures.onTouchEvent(event);
			if (dragged != null) {
				GoogleMap.OnMarkerDragListener listener = map.onMarkerDragListener;
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_MOVE) {
					dragged.setPosition(fromScreen(event.getX(), event.getY()));
					invalidate();
					if (listener != null)
						listener.onMarkerDrag(dragged);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					if (listener != null)
						listener.onMarkerDragEnd(dragged);
					dragged = null;
				}
			}
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (Polygon polygon : map.polygons) {
				List<LatLng> points = polygon.getPoints();
				Path path = new Path();
				for (int i = 0; i < points.size(); i++) {
					PointF point = toScreen(points.get(i));
					if (i == 0)
						path.moveTo(point.x, point.y);
					else
						path.lineTo(point.x, point.y);
				}
				path.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(polygon.getFillColor());
				canvas.drawPath(path, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(polygon.getStrokeColor());
				paint.setStrokeWidth(polygon.getStrokeWidth());
				canvas.drawPath(path, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(230, 81, 0));
			for (Marker marker : map.markers) {
				PointF point = toScreen(marker.getPosition());
				canvas.drawCircle(point.x, point.y, 6 * density, paint);
			}
		}

		/**
		 * A point's place on the world at the camera's zoom, in pixels from its top left.
		 */
		private double[] toWorld(LatLng point, double world) {
			double sin = Math.sin(Math.toRadians(point.latitude));
			sin = Math.max(-0.9999, Math.min(0.9999, sin));
			return new double[] { (point.longitude + 180) / 360 * world,
					(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world };
		}

		private double world() {
			return 256 * Math.pow(2, map.camera.zoom) * density;
		}

		LatLng fromScreen(float x, float y) {
			CameraPosition camera = map.getCameraPosition();
			double world = world();
			double[] centre = toWorld(camera.target, world);

			double dx = x - getWidth() / 2.0;
			double dy = y - getHeight() / 2.0;
			double bearing = Math.toRadians(camera.bearing);
			double px = centre[0] + dx * Math.cos(bearing) - dy * Math.sin(bearing);
			double py = centre[1] + dx * Math.sin(bearing) + dy * Math.cos(bearing);
			py = Math.max(0, Math.min(world, py));

			double longitude = px / world * 360 - 180;
			longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
			double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / world))));
			return new LatLng(latitude, longitude);
		}

		PointF toScreen(LatLng point) {
			CameraPosition camera = map.getCameraPosition();
			double world = world();
			double[] centre = toWorld(camera.target, world);
			double[] at = toWorld(point, world);

			double dx = at[0] - centre[0];
			double dy = at[1] - centre[1];
			double bearing = Math.toRadians(camera.bearing);
			return new PointF((float) (getWidth() / 2.0 + dx * Math.cos(bearing) + dy * Math.sin(bearing)),
					(float) (getHeight() / 2.0 - dx * Math.sin(bearing) + dy * Math.cos(bearing)));
		}
	}
}
