/*
 * Edits one Crop received in the "crop" intent extra: display() fills four fields from it. The
 * Save item runs save(), which copies the fields back into the same Crop and stops with a dialog
 * at the first bad value. Otherwise it saves through EntityManager and closes. The crop survives
 * recreation through the instance-state pair.
 */
package com.valvaro.grass2milk;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.models.Crop;
import com.valvaro.grass2milk.tools.FindTool;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CropActivity extends SherlockFragmentActivity {

    private EntityManager entityManager = new EntityManager(this);
    private FindTool finder = new FindTool(this);

    /**
     * Read and written by both display() and save(), so it must be set before either runs.
     */
    private Crop crop;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the key onRestoreInstanceState reads back, keeping any edits already copied
        // into the crop.
        outState.putSerializable("crop", crop);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so on recreation crop stays null until this line.
        crop = (Crop) savedInstanceState.getSerializable("crop");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /* initialize */
        initialize();

        // On recreation the crop is restored later, by onRestoreInstanceState, so only a fresh
        // start reads the intent and fills the fields.
        if (savedInstanceState == null) {

            crop = (Crop) getIntent().getSerializableExtra("crop");

    		/* display the crop */
            display();
        }

        finder.scrollView(R.id.scrollView).requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_crop, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                returnValue = true;
                break;
            case R.id.menu_save:
                save();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    private void showMsg(String msg) {
        new AlertDialog.Builder(CropActivity.this)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }

    private void initialize() {
    }

    private void display() {

        // rowId 0 means the crop is not stored yet, so the fields are left blank for entry.
        if (crop.rowId == 0) setTitle("Add Crop");
        else {

            setTitle("Edit Crop");

            finder.editText(R.id.editText1).setText(crop.name);
            // "#" rounds away decimals, so a yield of 12500.6 shows as "12501".
            finder.editText(R.id.editText2).setText(new DecimalFormat("#").format(crop.yield));
            // "0.0#" keeps one to two decimals with Locale.US's '.', so Double.parseDouble can
            // read them back: 11 shows as "11.0" and 11.456 as "11.46".
            finder.editText(R.id.editText3).setText(new DecimalFormat("0.0#", DecimalFormatSymbols.getInstance(Locale.US)).format(crop.me));
            finder.editText(R.id.editText4).setText(new DecimalFormat("#").format(crop.wastage));
        }

    }

    /**
     * Fields are copied into crop one at a time, so a failed check leaves the earlier ones already
     * changed; saving waits until every check passes.
     */
    private void save() {

        // GET THE DATA
        crop.name = finder.editText(R.id.editText1).getText().toString();
        if (TextUtils.isEmpty(crop.name)) {
            showMsg("Please enter the crop name.");
            return;
        }

        try {
            crop.yield = Double.parseDouble(finder.editText(R.id.editText2).getText().toString());
        } catch (NumberFormatException ex) {
            showMsg("Please enter the crop yield.");
            return;
        }
        // Yield and energy must be above zero; wastage only has to parse, so zero or a negative
        // value passes.
        if (crop.yield <= 0) {
            showMsg("Please enter a yield greater than zero.");
            return;
        }

        try {
            crop.me = Double.parseDouble(finder.editText(R.id.editText3).getText().toString());
        } catch (NumberFormatException ex) {
            showMsg("Please enter the crop energy.");
            return;
        }
        if (crop.me <= 0) {
            showMsg("Please enter an energy value greater than zero.");
            return;
        }

        try {
            crop.wastage = Double.parseDouble(finder.editText(R.id.editText4).getText().toString());
        } catch (NumberFormatException ex) {
            showMsg("Please enter the crop wastage.");
            return;
        }

        entityManager.save(crop);

        // Reached only when every field has parsed and passed its check.
        finish();
    }

}
