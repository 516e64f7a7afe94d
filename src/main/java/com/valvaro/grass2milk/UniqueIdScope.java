package com.valvaro.grass2milk;

/**
 * Provides an id number meant to be unique within the application scope.
 */
interface UniqueIdScope {
	int getUniqueId();
}
