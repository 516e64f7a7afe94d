package com.valvaro.grass2milk;

import android.content.Intent;
import android.view.View;

import com.valvaro.grass2milk.data.models.Entity;

/**
 * Base for feed list items; onSave and onActivityResult do nothing by default. onDestroy releases
 * the observers the item registered, once its row is removed or the screen is destroyed.
 */
abstract class FeedItemViewModel {

	public abstract View view();

	public abstract Entity getEntity();

	public abstract void onEdit();

	public abstract void onDestroy();

	public void onSave() {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

}
