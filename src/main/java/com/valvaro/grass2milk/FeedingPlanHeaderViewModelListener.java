/*
 * Callbacks a feed-card header raises on collapse, expand and long click.
 */
package com.valvaro.grass2milk;

interface FeedingPlanHeaderViewModelListener {
	void onHeaderCollapse();
	void onHeaderExpand();
	boolean onHeaderLongClick();
}
