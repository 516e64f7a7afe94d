/*
 * Edits one Breed received in the "breed" intent extra: onCreate reads it and display() fills four
 * text fields from it. The Save menu item runs saveBreed(), which copies the fields back into the
 * same object and stops with a dialog at the first bad value. If every check passes, it hands the
 * breed to EntityManager.save and closes. The breed field is kept across recreation by the
 * instance-state pair, and display() and saveBreed() both dereference it, so it must be set before
 * either runs.
 */
package com.valvaro.grass2milk;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.models.Breed;
import com.valvaro.grass2milk.tools.FindTool;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BreedActivity extends SherlockFragmentActivity {

    private EntityManager entityManager = new EntityManager(this);
    private FindTool finder = new FindTool(this);

    /**
     * The one record being edited; display() and saveBreed() read and write its fields directly,
     * so the object saved is the same instance that came from the intent or the saved state.
     */
    private Breed breed;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the key onRestoreInstanceState reads back, so recreation keeps any values
        // already copied into the breed.
        outState.putSerializable("breed", breed);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so on recreation breed stays null until this line.
        breed = (Breed) savedInstanceState.getSerializable("breed");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breed);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only a fresh start loads from the intent and fills the fields; on recreation breed is
        // restored later, in onRestoreInstanceState, so display() cannot run yet.
        if (savedInstanceState == null) {

            breed = (Breed) getIntent().getSerializableExtra("breed");

    		/* display the breed */
            display();

        }

        finder.scrollView(R.id.scrollView).requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_breed, menu);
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
                saveBreed();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    private void showMsg(String msg) {
        new AlertDialog.Builder(BreedActivity.this)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }

    private void display() {

        // A rowId of 0 marks a breed not stored yet, so its fields are left blank for entry; any
        // other value shows the Edit title with the stored values.
        if (breed.rowId == 0) setTitle("Add Breed");
        else {
            setTitle("Edit Breed");

            finder.editText(R.id.editText1).setText(breed.name);
            // Locale.US keeps '.' as the separator, so Double.parseDouble in saveBreed can read
            // the text back; "#.#" shows 550.0 as "550" and 550.27 as "550.3".
            finder.editText(R.id.editText2).setText(new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US)).format(breed.standardWeight));
            // "#.0" always keeps one decimal but no leading zero: 4.0 shows as "4.0" and 0.5 as
            // ".5", which Double.parseDouble still accepts.
            finder.editText(R.id.editText3).setText(new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US)).format(breed.milkFatPercentage));
            finder.editText(R.id.editText4).setText(new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US)).format(breed.milkProteinPercentage));

        }

    }

    /**
     * Each field is written into breed as it passes, so a later failure leaves the earlier fields
     * already changed on the object; nothing is saved until every check passes.
     */
    private void saveBreed() {

        /* get the name */
        breed.name = finder.editText(R.id.editText1).getText().toString();
        // isEmpty treats only "" as empty, so a name made of spaces passes.
        if (TextUtils.isEmpty(breed.name)) {
            showMsg("Please enter the breed name.");
            return;
        }

        /* get the standard weight */
        try {
            breed.standardWeight = Double.parseDouble(finder.editText(R.id.editText2).getText().toString());
        } catch (NumberFormatException ex) {
            showMsg("Please enter a weight.");
            return;
        }
        // Zero and negative weights are rejected; the two percentages below only have to parse.
        if (breed.standardWeight <= 0) {
            showMsg("Please enter a weight greater than zero.");
            return;
        }

        /* milk fat */
        try {
            breed.milkFatPercentage = Double.parseDouble(finder.editText(R.id.editText3).getText().toString());
        } catch (NumberFormatException ex) {
            showMsg("Please enter the milk fat %.");
            return;
        }

        /* milk protein */
        try {
            breed.milkProteinPercentage = Double.parseDouble(finder.editText(R.id.editText4).getText().toString());
        } catch (NumberFormatException ex) {
            showMsg("Please enter the milk protein %.");
            return;
        }

        /* save the breed */
        entityManager.save(breed);
        // Reached only after save returns; every failed check returns early and keeps the screen
        // open.
        finish();

    }

}
