/*
 * Crop list titled for editing; listing, long-press editing and deleting all come from the base
 * class.
 */
package com.valvaro.grass2milk;

import android.os.Bundle;

public class CropListActivityEdit extends CropListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* TITLE */
        setTitle("Edit Crops");
    }

}
