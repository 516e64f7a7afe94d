// Stand-in for the Google Maps v2 library, for builds and tests without Play services.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon on the map; remove() takes it off the map's list.
 */
public final class Polygon {
	final List<LatLng> points;
	final int fillColor;
	final int strokeColor;
	final float strokeWidth;
	private final List<Polygon> owner;

	/**
	 * Made by GoogleMap.addPolygon, which passes its own polygon list.
	 */
	public Polygon(PolygonOptions options, List<Polygon> owner) {
		this.points = new ArrayList<LatLng>(options.points);
		this.fillColor = options.fillColor;
		this.strokeColor = options.strokeColor;
		this.strokeWidth = options.strokeWidth;
		this.owner = owner;
		owner.add(this);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getFillColor() {
		return fillColor;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void remove() {
		owner.remove(this);
	}
}
