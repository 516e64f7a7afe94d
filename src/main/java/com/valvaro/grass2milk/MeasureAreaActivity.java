/*
 * Lets the user outline an area by tapping draggable markers onto a map and shows its size in
 * hectares live. The map is set up on the first onResume that finds one. The camera comes from
 * incoming MapData, else from the last camera saved in preferences by onPause, else a fixed
 * default. Every tap, drag or delete redraws the polygon and recomputes the area with a planar
 * shoelace formula over scaled longitude and latitude. Save returns the area and a serialised
 * MapData with RESULT_OK; Up returns only the camera with RESULT_CANCELED.
 */
package com.valvaro.grass2milk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.valvaro.grass2milk.tools.SerializationTool;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MeasureAreaActivity extends SherlockFragmentActivity implements
		GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMarkerClickListener {

	/**
	 * Null until the map fragment supplies a map; the menu, setup and camera saving all check it.
	 */
	private GoogleMap mMap;
	/**
	 * List order is the polygon's vertex order, and delete removes the last entry.
	 */
	ArrayList<Marker> markers = new ArrayList<Marker>();
	Polygon polygon;
	Polyline polyline;
	private MapData mapData;
	double radiansPerDegree = Math.PI / 180.0;
	double earthRadiusMeters = 6367460.0;
	/**
	 * One degree of arc on this radius is about 111,133 m.
	 */
	double metersPerDegree = 2.0 * Math.PI * earthRadiusMeters / 360.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_measure_area);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	/**
	 * The save and delete items are only inflated once a map exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (mMap != null)
			getSupportMenuInflater().inflate(R.menu.activity_measure_area, menu);

		return true;
	}

	@Override
	protected void onResume() {

		super.onResume();
		setUpMapIfNeeded();

	}

	private void setUpMapIfNeeded() {

		// getMap() can return null, and then setup is simply tried again on the next onResume.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			if (mMap != null)
				setUpMap();
		}

	}

	/**
	 * Sign test of the cross product, with longitude as x and latitude as y. It is true for a
	 * counter-clockwise turn, e.g. p1=(0,0), p2=(1,0), p3=(0,1); collinear points give false.
	 */
	private boolean CCW(LatLng p1, LatLng p2, LatLng p3) {
		double p1Lng = p1.longitude, p1Lat = p1.latitude, p2Lng = p2.longitude, p2Lat = p2.latitude, p3Lng = p3.longitude, p3Lat = p3.latitude;

		return (p3Lat - p1Lat) * (p2Lng - p1Lng) > (p2Lat - p1Lat)
				* (p3Lng - p1Lng);
	}

	/**
	 * Segments p1p2 and p3p4 cross when each pair's endpoints lie on opposite sides of the other
	 * segment.
	 */
	private boolean isIntersect(LatLng p1, LatLng p2, LatLng p3, LatLng p4) {
		return CCW(p1, p3, p4) != CCW(p2, p3, p4)
				&& CCW(p1, p2, p3) != CCW(p1, p2, p4);
	}

	/**
	 * Returns square metres: 0 for fewer than three markers and 0 for an outline whose edges
	 * cross.
	 */
	private double calculatePlanarPolygonAreaMeters(ArrayList<Marker> points) {
		double area = 0.0;

		if (points.size() > 2) {

			// check for self-intersecting polygons
			if (points.size() >= 4) {

				// iterate over the polygon (p1, p2) and (p3, p4) edges,
				// checking for intersections
				int count = points.size();
				for (int i = 0; i < count; i++) {
					LatLng p1 = points.get(i).getPosition();
					LatLng p2 = points.get((i + 1) % count).getPosition();

					// Edge i is checked against the count-3 edges that start two or more vertices
					// later, skipping itself and its two neighbours, which share a vertex with it.
					// With 5 markers, edge (0,1) is tested against (2,3) and (3,4).
					for (int j = 0; j < count - 3; j++) {
						LatLng p3 = points.get((i + 2 + j) % count)
								.getPosition();
						LatLng p4 = points.get((i + 2 + j + 1) % count)
								.getPosition();

						// A crossing makes the area 0, so a bow-tie shape displays and saves as
						// 0.000 ha.
						if (isIntersect(p1, p2, p3, p4))
							return 0;
					}
				}
			}

			// calculate area
			for (int i = 0; i < points.size(); i++) {
				int j = (i + 1) % points.size();
				LatLng iPosition = points.get(i).getPosition();
				LatLng jPosition = points.get(j).getPosition();

				// Equirectangular projection: x is longitude in metres scaled by the cosine of
				// that vertex's own latitude, and y is latitude in metres.
				double xi = iPosition.longitude * metersPerDegree
						* Math.cos(iPosition.latitude * radiansPerDegree);
				double yi = iPosition.latitude * metersPerDegree;

				double xj = jPosition.longitude * metersPerDegree
						* Math.cos(jPosition.latitude * radiansPerDegree);
				double yj = jPosition.latitude * metersPerDegree;

				// The shoelace cross terms are summed around the ring, including the wrap from the
				// last vertex back to the first.
				area += xi * yj - xj * yi;

			}

			// The sign depends on tap direction, so the absolute value is taken; a 100 m square
			// sums to ±20,000, which gives 10,000 m².
			area = Math.abs(area / 2.0);

		}

		return area;
	}

	private void displayArea() {

		TextView textView = (TextView) findViewById(R.id.textView2);
		// Dividing by 10,000 gives hectares with three decimals, e.g. 15,000 m² shows "1.500".
		String areaString = new DecimalFormat("0.000")
				.format(calculatePlanarPolygonAreaMeters(markers) / 10000);
		String unitString = " ha";
		SpannableString areaDisplay = new SpannableString(areaString + unitString);
		// The span starts one character past the number to skip the space and shrinks "ha" to 70%
		// of the text size.
		areaDisplay.setSpan(new RelativeSizeSpan(0.7f), areaString.length() + 1, areaString.length() + unitString.length(), 0);
		textView.setText(areaDisplay);

	}

	private void refreshDisplay() {

		displayArea();
		drawPolygon();

	}

	private void setUpMap() {

		mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		mMap.setMyLocationEnabled(true);
		mMap.setOnMapClickListener(this);
		mMap.setOnMarkerDragListener(this);

		LatLng newZealandCentre = new LatLng(-41.019322, 172.626912);
		float newZealandZoom = 5;
		LatLng mapCenter;
		float mapZoom;

		// When no MapData arrives, the camera falls back to preferences or the default, and a hint
		// toast is shown.
		mapData = (MapData) SerializationTool.fromBytes(getIntent()
				.getByteArrayExtra("mapData"));

		// determine camera center and zoom
		if (mapData != null) {
			mapCenter = mapData.center.getLatLng();
			mapZoom = mapData.zoom;

		} else {
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			// All three keys must exist; a partial set falls back to the default centre and zoom.
			if (prefs.contains("cameraPosition.latitude")
					&& prefs.contains("cameraPosition.longitude")
					&& prefs.contains("cameraPosition.zoom")) {
				mapZoom = prefs.getFloat("cameraPosition.zoom", 0);
				// SharedPreferences has no double type, so onPause stores coordinates as long bits
				// and this reverses that.
				double latitude = Double.longBitsToDouble(prefs.getLong(
						"cameraPosition.latitude", 0));
				double longitude = Double.longBitsToDouble(prefs.getLong(
						"cameraPosition.longitude", 0));
				mapCenter = new LatLng(latitude, longitude);
			} else {
				mapCenter = newZealandCentre;
				mapZoom = newZealandZoom;
			}

		}

		// Bearing and tilt are reset so the map opens north-up and flat.
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(mapCenter).zoom(mapZoom).bearing(0).tilt(0).build();
		mMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));

		if (mapData != null) {
			for (SerializableLatLng serializableCoords : mapData.markers) {
				// Restored markers keep their saved order, so the polygon rebuilds with the same
				// vertices.
				markers.add(mMap.addMarker(new MarkerOptions()
						.position(serializableCoords.getLatLng()).draggable(true).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))));
			}

		}

		else {
			Toast toast = Toast.makeText(this, "Tap the map to set edge markers.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		// Draws any restored polygon and shows its area, or 0.000 when there are no markers.
		refreshDisplay();



		if (!TextUtils.isEmpty(getIntent().getStringExtra("name")))
			setTitle(getIntent().getStringExtra("name"));
		
		findViewById(R.id.textView2).setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.menu_save:
			// The area is computed with the same function as the display, so a crossing outline is
			// returned as 0.
			double areaMeters = calculatePlanarPolygonAreaMeters(markers);
			if (mapData == null)
				mapData = new MapData();
			mapData.center = new SerializableLatLng(mMap.getCameraPosition().target);
			mapData.zoom = mMap.getCameraPosition().zoom;
			mapData.markers = new ArrayList<SerializableLatLng>();
			for (Marker marker : markers)
				mapData.markers.add(new SerializableLatLng(marker.getPosition()));
			// "area" is in hectares, and the marker list is rebuilt from current positions, so
			// dragged markers save where they ended.
			setResult(
					RESULT_OK,
					new Intent().putExtra("area", areaMeters / 10000)
							.putExtra("mapData",
									SerializationTool.toBytes(mapData)));
			this.finish();
			break;

		case R.id.menu_delete:
			if (!markers.isEmpty()) {
				Marker lastMarker = markers.get(markers.size() - 1);
				lastMarker.remove();
				markers.remove(lastMarker);
				drawPolygon();
			}
			refreshDisplay();
			break;

		// Only the camera is updated; the markers in mapData stay as they came in, or empty for a
		// new MapData. Without a map, the activity finishes with no result data.
		case android.R.id.home:
			// return the current camera position with the cancelled result
			if (mMap != null) {

				if (mapData == null)
					mapData = new MapData();
				mapData.center = new SerializableLatLng(mMap.getCameraPosition().target);
				mapData.zoom = mMap.getCameraPosition().zoom;

				setResult(RESULT_CANCELED, new Intent().putExtra("mapData",
						SerializationTool.toBytes(mapData)));
			}

			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);

		}

		return result;
	}

	@Override
	protected void onPause() {
		// Saves the camera so the next launch without MapData reopens at the same view.
		if (mMap != null) {
			CameraPosition position = mMap.getCameraPosition();
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			float zoom = position.zoom;
			long latitude = Double.doubleToLongBits(position.target.latitude);
			long longitude = Double.doubleToLongBits(position.target.longitude);
			editor.putFloat("cameraPosition.zoom", zoom);
			editor.putLong("cameraPosition.latitude", latitude);
			editor.putLong("cameraPosition.longitude", longitude);
			editor.commit();
		}
		super.onPause();
	}

	/**
	 * The old polygon is removed first, so going down to two or fewer markers leaves no polygon on
	 * the map.
	 */
	private void drawPolygon() {

		if (polygon != null)
			polygon.remove();

		if (markers.size() > 2) {

			PolygonOptions options = new PolygonOptions();
			// The fill uses the stroke colour with a 0x7F alpha, so it is roughly half
			// transparent.
			options.fillColor(Color.parseColor("#7F2562AB"));
			options.strokeColor(Color.parseColor("#2562AB"));
			options.strokeWidth(3.0f);
			for (Marker marker : markers)
				options.add(marker.getPosition());
			polygon = mMap.addPolygon(options);

		}

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	@Override
	public void onMapClick(LatLng position) {
		// A new marker is appended, so it becomes the vertex between the previous last marker and
		// the first.
		markers.add(mMap.addMarker(new MarkerOptions().position(position)
				.draggable(true).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))));
		refreshDisplay();
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		refreshDisplay();
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		refreshDisplay();
	}

	@Override
	public void onMarkerDrag(Marker marker) {

		// Recomputing on every drag step makes the area and polygon follow the marker as it moves.
		refreshDisplay();
	}

}
