/*
 * Lets feed cards ask the host screen to clear input focus.
 */
package com.valvaro.grass2milk;

interface EnergyIntakeViewHandler{
	void clearFocus();
}
