/*
 * Holds a permission name string as a nested static constant.
 */
package com.valvaro.grass2milk;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.example.mapdemo.permission.MAPS_RECEIVE";
	}
}
