package com.valvaro.grass2milk;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
