/*
 * Breed list titled for editing; listing, long-press editing and deleting all come from the base
 * class.
 */
package com.valvaro.grass2milk;

import android.os.Bundle;

public class BreedListActivityEdit extends BreedListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* TITLE */
        setTitle("Edit Breeds");

    }

}
