/*
 * Edits a single Supplement passed in the "supplement" intent extra, where a rowId of 0 gives the
 * add form with blank fields. The two percentage fields are filtered to whole numbers up to 100.
 * Save validates each field in turn, stores the supplement through EntityManager and closes the
 * screen. On recreation the supplement is restored from the saved state; display is skipped
 * because the fields keep their own text.
 */
package com.valvaro.grass2milk;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.models.Supplement;
import com.valvaro.grass2milk.tools.FindTool;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SupplementActivity extends SherlockFragmentActivity {
	private EntityManager entityManager = new EntityManager(this);
	private FindTool f = new FindTool(this);
	private Supplement supplement;
	/**
	 * Accepts an edit only if the text it would produce parses as an int no greater than 100: with
	 * "50" typed, adding "0" gives "500" and is rejected, while "100" passes. Returning null keeps
	 * the input and returning "" drops it; clearing the field still works because the removed text
	 * is replaced by empty text anyway.
	 */
	private InputFilter percentInputFilter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				try
				{
					int input = Integer.parseInt(
							dest.toString().substring(0, dstart) + source.toString() + dest.toString().substring(dend));
					if (input <= 100)
						return null;
				}
				catch (NumberFormatException nfe) { }
				return "";
				}
			};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The supplement is saved as a whole, so a recreated screen keeps its rowId and does not
		// read the intent extra again.
		outState.putSerializable("supplement", supplement);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so during onCreate on a recreate supplement is still null,
		// which is why display() is only called for a fresh start.
		supplement = (Supplement) savedInstanceState.getSerializable("supplement");
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplement);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		initialize();
		
		if(savedInstanceState==null) {
			supplement = ((Supplement) getIntent().getSerializableExtra("supplement"));
			display();
		}
		
		// Focus goes to the scroll view rather than to an edit field when the screen opens.
		f.scrollView(R.id.scrollView).requestFocus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_supplement, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up just finishes, returning to whichever list started this screen and dropping
			// unsaved edits.
			finish();
			break;
		case R.id.menu_save:
			save();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
        return result;
	}

	private void showMsg(String msg) {
		new AlertDialog.Builder(this)
			.setMessage(msg)
			.setPositiveButton("OK", null)
			.show();
	}
	
	private void initialize() {

		f.editText(R.id.editText2).setFilters(new InputFilter[]{ percentInputFilter });
		f.editText(R.id.editText4).setFilters(new InputFilter[]{ percentInputFilter });

	}	
	
	private void display() {
		if(supplement.rowId==0) {
			setTitle("Add Supplement");
		} else {
			setTitle("Edit Supplement");
			f.editText(R.id.editText1).setText(supplement.name);
			// The "#" pattern rounds dry matter to a whole number, so 35.6 shows as "36", in line
			// with the integer-only filter on this field.
			f.editText(R.id.editText2).setText(new DecimalFormat("#").format(supplement.dryMatter));
			// US symbols keep a '.' separator so the text parses back with Double.parseDouble in
			// save; 11.456 shows as "11.46" and 12 as "12.0".
			f.editText(R.id.editText3).setText(new DecimalFormat("0.0#", DecimalFormatSymbols.getInstance(Locale.US)).format(supplement.me));
			f.editText(R.id.editText4).setText(new DecimalFormat("#").format(supplement.wastage));			
		}
	}
	
	/**
	 * Checks the name, dry matter, energy and wastage in that order. The first failure shows a
	 * message and nothing is saved. Dry matter and energy must be above zero, while a wastage of
	 * zero is accepted.
	 */
	private void save() {
		// Each value is written into the supplement as it is read, so a failed check leaves the
		// earlier fields already changed on the object even though nothing is stored.
		supplement.name = f.editText(R.id.editText1).getText().toString();
		if(TextUtils.isEmpty(supplement.name)) {
			showMsg("Please enter the supplement name.");
		} else {
			
			try {
				supplement.dryMatter = Double.parseDouble(f.editText(R.id.editText2).getText().toString());
			} catch (NumberFormatException ex) { 
				showMsg("Please enter the dry matter percentage.");
				return;
			}

			if(supplement.dryMatter<=0) {
				showMsg("Please enter a dry matter percentage greater than zero.");
			} else {

				try {
					supplement.me = Double.parseDouble(f.editText(R.id.editText3).getText().toString());
				} catch (NumberFormatException ex) { 
					showMsg("Please enter the supplement energy.");
					return;
				}

				if(supplement.me<=0) {
					showMsg("Please enter an energy value greater than zero.");
				} else {
					try {
						// Wastage needs no range check here because the percent filter already
						// keeps it between 0 and 100.
						supplement.wastage = Double.parseDouble(f.editText(R.id.editText4).getText().toString());
					} catch (NumberFormatException ex) { 
						showMsg("Please enter the supplement wastage.");
						return;
					}

					// finish runs only after a successful save; every failure path shows a message
					// and leaves the form open.
					entityManager.save(supplement);
					finish();
				}
			}
		}
	}	
}
