// Stand-in for the Google Maps v2 library, for builds and tests without Play services.
package com.google.android.gms.maps.model;

/**
 * A marker image; here only the hue it was made from.
 */
public final class BitmapDescriptor {
	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
