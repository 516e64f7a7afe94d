/*
 * Reuses the supplement list with only a new title, so editing happens through the long-press
 * menu.
 */
package com.valvaro.grass2milk;

import android.os.Bundle;

public class SupplementListActivityEdit extends SupplementListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("Edit Supplements");
	}

}
