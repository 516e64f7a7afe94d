package com.valvaro.grass2milk.tools;

/**
 * this tool class holds some useful methods
 * 
 */
public class MathTool {

	
	/**
	 * rounds a double to a raster
	 * @param value the value to be rounded
	 * @param raster the raster
	 * @return the rounded value
	 */
	public static double round(double value, double raster) {
		// Snaps to the nearest multiple of raster: round(8, 5) is 10.0, round(7.4, 5) is 5.0.
		return Math.round(value / raster) * raster;
	}
}
