/*
 * Implementers start an action mode for the given feed item and return it.
 */
package com.valvaro.grass2milk;

import com.actionbarsherlock.view.ActionMode;

interface EnergyIntakeActionModeHandler {

    ActionMode showActionMode(FeedItemViewModel feedItemViewModel);

}
