/*
 * Selection version of the paddock list. A long press opens the same edit/delete action mode as
 * the editing list. A plain tap returns the tapped paddock to the caller as the "paddock" extra
 * with RESULT_OK and closes the screen.
 */
package com.valvaro.grass2milk;

import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionMode;
import com.valvaro.grass2milk.data.models.Paddock;

public class PaddockListActivitySelect extends PaddockListActivity{
	
	

	@Override
	protected void registerClickListeners(View v, Paddock p) {
		super.registerClickListeners(v, p);
		// The paddock is stored in the view's tag so both listeners read it back from the clicked
		// view.
		v.setTag(p);
		v.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Paddock p = (Paddock) v.getTag();
				if (lastSelected != null) {
					lastSelected.setSelected(false);
				}
				v.setSelected(true);
				ActionMode actionMode = PaddockListActivitySelect.this.startActionMode(actionModeCallback);
				actionMode.setTag(p);
				actionMode.setTitle(p.name);
				lastSelected = v;
				return true;
			}
		});
		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Paddock p = (Paddock)v.getTag();
				v.setSelected(true);
				Intent i = new Intent();
				i.putExtra("paddock", p);
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}
}
