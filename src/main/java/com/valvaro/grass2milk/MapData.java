/*
 * Map state for an area outline: camera centre, zoom and marker positions, serialised into intent
 * extras.
 */
package com.valvaro.grass2milk;

import java.io.Serializable;
import java.util.ArrayList;

class MapData implements Serializable {
	private static final long serialVersionUID = 2236605437994614115L;
	public SerializableLatLng center;
	public float zoom;
	/**
	 * Starts empty, so a new MapData has an empty marker list rather than a null one.
	 */
	public ArrayList<SerializableLatLng> markers = new ArrayList<SerializableLatLng>();
}
