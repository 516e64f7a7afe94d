/*
 * Callback that signals a change in pasture area.
 */
package com.valvaro.grass2milk;

interface PastureAreaListener {

	public void onPastureAreaChanged();

}
