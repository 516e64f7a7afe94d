/*
 * Turns the supplement list into a picker: a plain tap returns the tapped supplement to the caller
 * under "supplement" with RESULT_OK and closes the screen, while a long press still offers edit
 * and delete.
 */
package com.valvaro.grass2milk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

public class SupplementListActivitySelect extends SupplementListActivity {

	private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The lookup uses the adapter's cache, filled in as rows are bound.
			setResult(RESULT_OK, new Intent()
				.putExtra("supplement", mAdapter.get((int)id)));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("Select Supplement");
		
        listView.setOnItemClickListener(listViewItemClickListener);
	}

}
