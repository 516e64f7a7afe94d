// Stand-in for the Google Maps v2 library, for builds and tests without Play services.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a polygon for GoogleMap.addPolygon: its outline points and colours.
 */
public final class PolygonOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	int fillColor;
	int strokeColor;
	float strokeWidth = 10;

	public PolygonOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public PolygonOptions add(LatLng point) {
		points.add(point);
		return this;
	}
}
