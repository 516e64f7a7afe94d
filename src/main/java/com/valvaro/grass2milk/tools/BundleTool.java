package com.valvaro.grass2milk.tools;

import android.os.Bundle;

/**
 * this class is a wrapper for Bundles
 * 
 * 
 */
public class BundleTool {

	/**
	 * One Bundle per instance; bundle() returns this same object each time.
	 */
	private Bundle bundle = new Bundle();

	/**
	 * puts an integer into the bundle
	 * @param label the label of the integer
	 * @param value the value of the integer
	 * @return the BundleTool
	 */
	public BundleTool put(String label, int value) {
		// Returns this so several puts can be chained before calling bundle().
		bundle.putInt(label, value);
		return this;
	}

	/**
	 * @return the Bundle instance hold by the BundleTool
	 */
	public Bundle bundle() {
		return bundle;
	}
}
