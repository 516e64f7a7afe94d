// Stand-in for the Google Maps v2 library, for builds and tests without Play services.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move for GoogleMap.animateCamera; made by CameraUpdateFactory.
 */
public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
