/*
 * Breed list that also returns a tapped breed to its caller: a click puts that breed under the
 * "breed" extra with RESULT_OK and finishes, while the inherited long-press actions still work.
 */
package com.valvaro.grass2milk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

public class BreedListActivitySelect extends BreedListActivity {

    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            // id is the row id that keys the adapter's cache.
            setResult(RESULT_OK, new Intent().putExtra("breed", mAdapter.getBreedAt((int) id)));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, since the base onCreate builds the listView that the click listener is
        // attached to.
        super.onCreate(savedInstanceState);

        /* TITLE */
        setTitle("Select Breed");

        /* event listeners */
        listView.setOnItemClickListener(listViewItemClickListener);

    }

}
