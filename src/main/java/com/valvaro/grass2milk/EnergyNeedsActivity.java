/*
 * Lets the user edit the energy-need inputs of one herd and save them. The herd arrives as the
 * "herd" intent extra, and every handler edits that one object. The two condition steppers, the
 * breed chooser and the date picker write into the herd at once and redraw their views; the text
 * fields are read back only in save. A content observer watches the chosen breed's URI and reloads
 * it through a loader. save checks the fields in order, stores the herd and closes the screen.
 */
package com.valvaro.grass2milk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.FarmContentProvider;
import com.valvaro.grass2milk.data.models.Breed;
import com.valvaro.grass2milk.data.models.Herd;
import com.valvaro.grass2milk.research.HerdEnergyCalculationTool;
import com.valvaro.grass2milk.tools.BundleTool;
import com.valvaro.grass2milk.tools.FindTool;
import com.valvaro.grass2milk.tools.FormatingTool;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EnergyNeedsActivity extends SherlockFragmentActivity implements
LoaderManager.LoaderCallbacks<Cursor>
{
	// Model objects
	
	private EntityManager entityManager = new EntityManager(this);
	/**
	 * The only model every handler edits; it is null until onCreate or onRestoreInstanceState
	 * assigns it.
	 */
	private Herd herd;
	
	// View lookup
	
	private FindTool finder = new FindTool(this);
	
	// Fixed form values
	
	private List<String> terrainValues = Arrays.asList("Flat", "Undulating", "Hilly");
	
	// Create - Destroy
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Condition, breed and calving-date edits live only in the herd until save, so it must
		// survive recreation to keep them.
		outState.putSerializable("herd", herd);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The framework restores the edit fields, checkbox and spinner itself. The breed,
		// condition and calving-date views are plain text that depends only on the herd, so they
		// are redrawn here. The new instance starts with no observer, so it is registered again.
		herd = (Herd) savedInstanceState.getSerializable("herd");
		displayBreed();
		displayCurrentCondition();
		displayPlannedCondition();
		displayCalvingDate();
		registerObservers();
	}
	
	@Override
	protected void onDestroy()
	{
		// Unregisters the breed observer so that no breed reload starts after the activity is
		// gone.
		getContentResolver().unregisterContentObserver(breedObserver);
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		// Gives focus to the scroll view so that no edit field holds it when the screen resumes.
		finder.scrollView(R.id.scrollView).requestFocus();
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_energy_needs);
		// Runs on every create, including recreation, because the spinner adapter and checkbox
		// listener are not restored by the framework.
		initialize();
		
		// On recreation the herd stays null here and is filled in by onRestoreInstanceState, which
		// runs later.
		if (savedInstanceState == null)
		{
			herd = (Herd) getIntent().getSerializableExtra("herd");
			display();
			registerObservers();
		}
	}
	
	private void showMsg(String message)
	{
		new AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton("OK", null)
			.show();
	}
	
	// Form events
	
	public void incrementCurrentCondition(View view)
	{
		// Each step is 0.1, clamped to 0..6; for example 5.95 becomes 6.05 and is cut back to 6.
		herd.currentCondition = Math.min(6, herd.currentCondition + 0.1);
		displayCurrentCondition();
	}
	
	public void decrementCurrentCondition(View view)
	{
		herd.currentCondition = Math.max(0, herd.currentCondition - 0.1);
		displayCurrentCondition();
	}
	
	public void incrementPlannedCondition(View view)
	{
		herd.plannedCondition = Math.min(6, herd.plannedCondition + 0.1);
		displayPlannedCondition();
	}
	
	public void decrementPlannedCondition(View view)
	{
		herd.plannedCondition = Math.max(0, herd.plannedCondition - 0.1);
		displayPlannedCondition();
	}
	
	private void setupTerrainSpinner()
	{
		ArrayAdapter<String> adapter =
				new ArrayAdapter<String>(this,
      	  		android.R.layout.simple_spinner_item, terrainValues);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Spinner positions equal terrainValues indices, which displayTerrain and the cast in save
		// depend on.
		finder.spinner(R.id.spinner1).setAdapter(adapter);
	}
	
	private CompoundButton.OnCheckedChangeListener liveWeightCheckboxCheckedChangeListener =
		new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Checked means the breed's default weight is used, so the weight entry row is hidden;
			// save then stores 0.
			if (isChecked)
			{
				finder.linearLayout(R.id.layout2).setVisibility(View.GONE);
			}
			else
			{
				finder.linearLayout(R.id.layout2).setVisibility(View.VISIBLE);
			}
		}
	};
	private void setupLiveWeightCheckbox()
	{
		finder.checkBox(R.id.checkBox1).setOnCheckedChangeListener(
			liveWeightCheckboxCheckedChangeListener);
	}
	
	// View Initialization
	
	private void initialize()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setupTerrainSpinner();
		setupLiveWeightCheckbox();
	}
	
	// View Display
	
	private void display()
	{
		// Some of the fields might be empty if applying default values for
		// a new herd.
		if (herd.rowId != 0)
		{
			displayCount();
			displayAge();
			displayDistance();
			displayProduction();
		}
		// These views are drawn for new herds too, because each handles its empty case itself.
		displayBreed();
		displayWeight();
		displayTerrain();
		displayCurrentCondition();
		displayPlannedCondition();
		displayCalvingDate();
	}
	
	private void displayCount()
	{
		finder.editText(R.id.editText1).setText(Integer.toString(herd.size));
	}
	
	private void displayBreed()
	{
		// Child 0 of the flipper is shown with no breed; child 1 holds the breed name and summary.
		if (herd.breed == null)
		{
			finder.viewFlipper(R.id.viewFlipper1).setDisplayedChild(0);
		}
		else
		{
			finder.viewFlipper(R.id.viewFlipper1).setDisplayedChild(1);
			finder.textView(R.id.textView1).setText(herd.breed.name+".");
			// Uses the default locale, since this text is never parsed back; for example, a weight
			// of 550.4 shows as "550" and a fat value of 4.26 shows as "4.3".
			finder.textView(R.id.textView2).setText(
					"A "+herd.breed.name+" cow has a default live-weight of "+
					new DecimalFormat("#").format(herd.breed.standardWeight)+
					" kg in condition 5 and produces milk containing "+
					new DecimalFormat("0.0").format(herd.breed.milkFatPercentage)+
					"% fat and "+
					new DecimalFormat("0.0").format(herd.breed.milkProteinPercentage)+
					"% protein.");
			finder.textView(R.id.textView2).setVisibility(View.VISIBLE);
		}
	}
	
	private void displayWeight()
	{
		// An optimal weight of 0 marks "use the breed default" and is shown by ticking the
		// checkbox, not as a number.
		if (herd.optimalWeight == 0)
		{
			finder.checkBox(R.id.checkBox1).setChecked(true);
		}
		else
		{
			finder.checkBox(R.id.checkBox1).setChecked(false);
			// Locale.US keeps "." as the separator so Double.parseDouble in save can read the text
			// back; 612.5 shows as "612.5", 600.0 as "600".
			finder.editText(R.id.editText2).setText(new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(herd.optimalWeight));
		}
	}
	
	private void displayAge()
	{
		finder.editText(R.id.editText3).setText(new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US)).format(herd.averageAge));
	}
	
	private void displayTerrain()
	{
		// indexOf gives -1 for a null or unknown terrain, and the spinner then keeps its current
		// selection.
		int index = terrainValues.indexOf(herd.grazingTerrain);
		if (index != -1)
		{
			finder.spinner(R.id.spinner1).setSelection(index);
		}
	}
	
	private void displayDistance()
	{
		// Shows at least one and at most two decimals: 2 gives "2.0", 1.256 gives "1.26".
		finder.editText(R.id.editText4).setText(new DecimalFormat("0.0#", DecimalFormatSymbols.getInstance(Locale.US)).format(herd.distanceWalked));
	}
	
	private void displayCurrentCondition()
	{
		finder.textView(R.id.textView3).setText(new DecimalFormat("0.0").format(herd.currentCondition));
	}
	
	private void displayPlannedCondition()
	{
		finder.textView(R.id.textView4).setText(new DecimalFormat("0.0").format(herd.plannedCondition));
	}
	
	private void displayProduction()
	{
		// Shows at most one decimal: 20 gives "20", 18.26 gives "18.3".
		finder.editText(R.id.editText5).setText(new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(herd.milkProduction));
	}
	
	private void displayCalvingDate()
	{
		if (herd.calvingDate == null)
		{
			finder.viewFlipper(R.id.viewFlipper2).setDisplayedChild(0);
		}
		else
		{
			finder.viewFlipper(R.id.viewFlipper2).setDisplayedChild(1);
			
			Time time = new Time();
			// calvingDate holds an RFC 3339 string, the form the date picker writes with
			// format3339.
			time.parse3339(herd.calvingDate);
			finder.textView(R.id.textView7).setText(
				FormatingTool.ordinal(time.monthDay)+" "+FormatingTool.month(time.month)+" "+
				time.year+".");
			
			double daysPregnant = new HerdEnergyCalculationTool().daysPregnant(herd.calvingDate);
			
			// A result of exactly 0 is treated as not pregnant.
			if (daysPregnant != 0)
			{
				finder.textView(R.id.textView8).setText("A typical cow in the herd is now about "+
					new DecimalFormat("").format(daysPregnant)+" days pregnant.");
			}
			else
			{
				finder.textView(R.id.textView8).setText("A typical cow in the herd is currently not pregnant.");
			}
		}
	}
	
	// Observers
	
	private ContentObserver breedObserver = new ContentObserver(new Handler())
	{
		@Override
		public void onChange(boolean selfChange)
		{
			// Reads herd.breed.id; the observer is only registered while a breed is set, so it is
			// non-null here.
			startBreedLoader();
		}
	};
	
	// Observer Registration
	
	private void registerObservers()
	{
		registerBreedObserver();
	}
	
	private void registerBreedObserver()
	{
		// Unregistering first keeps the observer on at most one URI, that of the current breed,
		// however often the breed changes.
		getContentResolver().unregisterContentObserver(breedObserver);
		if (herd.breed != null)
		{
			getContentResolver().registerContentObserver(entityManager.getEntityUri(
				herd.breed), false, breedObserver);
		}
	}
	
	// Loaders
	
	private void startBreedLoader()
	{
		// The loader id must match the case in onLoadFinished. restartLoader drops any earlier
		// result and queries the current breed id.
		getSupportLoaderManager().restartLoader(FarmContentProvider.Queries.BREED_ID, new BundleTool()
			.put("id", herd.breed.id).bundle(), this);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{	
		return entityManager.getLoader(id, args);
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		switch (loader.getId())
		{
			case FarmContentProvider.Queries.BREED_ID:
				// Takes the first row of the reloaded cursor as the herd's breed, redraws it and
				// points the observer at the new breed object's URI.
				herd.breed = entityManager.first(Breed.class, data);
				displayBreed();
				registerBreedObserver();
				break;
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}
	
	// Actions
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.activity_energy_needs, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
			case R.id.menu_save:
				save();
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Fields are parsed in screen order; on the first bad value a message is shown and the method
	 * returns, while values parsed before it stay written into the herd.
	 */
	public void save()
	{
		// Animal count
		
		try
		{
			herd.size = Integer.parseInt(finder.editText(R.id.editText1)
					.getText().toString());
		}
		catch (NumberFormatException e)
		{
			showMsg("Please enter the herd size.");
			return;
		}
		
		// Optimal weight
		
		if (finder.checkBox(R.id.checkBox1).isChecked())
		{
			// Stores the "use breed default" marker that displayWeight reads back as a ticked
			// checkbox.
			herd.optimalWeight = 0;
		}
		else
		{
			try
			{
				herd.optimalWeight = Double.parseDouble(
						finder.editText(R.id.editText2).getText().toString());
			}
			catch (NumberFormatException e)
			{
				showMsg("Please enter the weight.");
				return;
			}
		}
		
		// Average age
		
		try
		{
			herd.averageAge = Double.parseDouble(finder.editText(R.id.editText3)
					.getText().toString());
		}
		catch (NumberFormatException e)
		{
			showMsg("Please enter the age.");
			return;
		}
		
		// Terrain type
		
		herd.grazingTerrain =
			(String) finder.spinner(R.id.spinner1).getSelectedItem();
		
		// Walking distance
		
		try
		{
			herd.distanceWalked = Double.parseDouble(finder.editText(R.id.editText4)
					.getText().toString());
		}
		catch (NumberFormatException e)
		{
			showMsg("Please enter the distance.");
			return;
		}
		
		// Milk production
		
		try
		{
			herd.milkProduction = Double.parseDouble(finder.editText(R.id.editText5)
					.getText().toString());
		}
		catch (NumberFormatException e)
		{
			// Milk production is optional: blank or unreadable text is stored as 0 and does not
			// block saving.
			herd.milkProduction = 0;
		}
		
		// Breed selection
		
		if (herd.breed == null)
		{
			// Breed and calving date are set only by their pickers, so they are checked on the
			// herd rather than on the views.
			showMsg("Please select the breed.");
			return;
		}
		
		// Calving date
		
		if (TextUtils.isEmpty(herd.calvingDate))
		{
			showMsg("Please select the calving date.");
			return;
		}
		
		// Save
		
		herd.breedId = herd.breed.id;
		// breedId is copied from the breed object just before storing, so the stored id matches
		// the breed on screen.
		entityManager.save(herd);
		finish();
	}
	
	/**
	 * Request code that onActivityResult matches to recognise the breed chooser's reply.
	 */
	private static int SELECT_BREED = 1232;
	
	public void selectBreed(View view)
	{
		Intent intent = new Intent(this, BreedListActivitySelect.class);
		startActivityForResult(intent, SELECT_BREED);
	}
	
	public void selectCalvingDate(View view)
	{
		// The picker opens on today when no date is set, otherwise on the stored calving date.
		Time initialDate = new Time(Time.getCurrentTimezone());
		if (herd.calvingDate == null)
		{
			initialDate.setToNow();
		}
		else
		{
			initialDate.parse3339(herd.calvingDate);
		}
		
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
			{
				Time time = new Time();
				// Time.set takes the same zero-based month as DatePicker, and format3339(true)
				// writes a date-only string, with no time of day.
				time.set(dayOfMonth, monthOfYear, year);
				herd.calvingDate = time.format3339(true);
				displayCalvingDate();
			}
		};
		
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener,
			initialDate.year, initialDate.month, initialDate.monthDay);
		
		// Passing the dialog itself as the listener makes the positive button run
		// DatePickerDialog's own handling, which calls onDateSet.
		datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "Set",
			datePickerDialog);
		
		// Cancel does nothing, so herd.calvingDate keeps its earlier value.
		datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel",
			new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		
		datePickerDialog.show();
	}
	
	// Activity Result
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_BREED)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// The chooser returns the breed as the "breed" extra; any other result code leaves
				// the current breed untouched.
				herd.breed = (Breed) data.getSerializableExtra("breed");
				displayBreed();
				registerBreedObserver();
			}
		}
	}
}
