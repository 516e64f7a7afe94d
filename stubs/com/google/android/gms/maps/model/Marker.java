// Stand-in for the Google Maps v2 library, for builds and tests without Play services.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on the map; remove() takes it off the map's list. The map's surface moves it while it
 * is dragged.
 */
public final class Marker {
	private LatLng position;
	final boolean draggable;
	final BitmapDescriptor icon;
	private final List<Marker> owner;

	/**
	 * Made by GoogleMap.addMarker, which passes its own marker list.
	 */
	public Marker(MarkerOptions options, List<Marker> owner) {
		this.position = options.position;
		this.draggable = options.draggable;
		this.icon = options.icon;
		this.owner = owner;
		owner.add(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void remove() {
		owner.remove(this);
	}
}
