// Stand-in for the Google Maps v2 library, for builds and tests without Play services.
package com.google.android.gms.maps.model;

/**
 * A line on the map. Only used as a field type; nothing makes one.
 */
public final class Polyline {
	private Polyline() {
	}
}
