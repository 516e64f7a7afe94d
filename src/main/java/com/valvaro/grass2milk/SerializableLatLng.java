package com.valvaro.grass2milk;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A LatLng that can be stored in MapData. Its class name and fields are part of the stored
 * bytes, so keep them unchanged.
 */
public class SerializableLatLng implements Serializable {
	private static final long serialVersionUID = 1L;
	private final double latitude;
	private final double longitude;

	public SerializableLatLng(LatLng latLng) {
		latitude = latLng.latitude;
		longitude = latLng.longitude;
	}

	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}
}
