/*
 * Editing version of the paddock list. A long press on a cell clears the previous highlight,
 * highlights this cell and opens the shared action mode, titled with the paddock name and tagged
 * with the paddock, for editing or deleting it.
 */
package com.valvaro.grass2milk;

import android.view.View;

import com.actionbarsherlock.view.ActionMode;
import com.valvaro.grass2milk.data.models.Paddock;

public class PaddockListActivityEdit extends PaddockListActivity {

	@Override
	protected void registerClickListeners(View v, Paddock p) {
		super.registerClickListeners(v, p);
		v.setTag(p);
		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Paddock p = (Paddock) v.getTag();
				if (lastSelected != null) {
					lastSelected.setSelected(false);
				}
				v.setSelected(true);
				ActionMode actionMode = PaddockListActivityEdit.this.startActionMode(actionModeCallback);
				actionMode.setTag(p);
				actionMode.setTitle(p.name);
				lastSelected = v;
				return true;
			}
		});
	}
}
