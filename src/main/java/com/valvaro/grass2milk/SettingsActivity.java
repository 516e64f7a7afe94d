/*
 * Shows the settings hub: buttons open the paddock, supplement, crop and breed editors and the
 * about screen, or reset supplements, crops or breeds to their defaults after a confirmation. A
 * reset writes through FarmDatabaseHelper and then calls notifyChanged, so screens watching the
 * affected provider URIs reload. In parallel, a paddock loader built by EntityManager delivers a
 * cursor that onLoadFinished turns into the paddocks map. displayPaddocks then prints the totals
 * from that map.
 */
package com.valvaro.grass2milk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.FarmContentProvider;
import com.valvaro.grass2milk.data.FarmDatabaseHelper;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.tools.FindTool;

import java.text.DecimalFormat;

public class SettingsActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>{

	private FindTool f = new FindTool(this);
	/**
	 * Paddocks keyed by id, rebuilt from each cursor the loader delivers; null until the first
	 * load finishes, so displayPaddocks must only run after onLoadFinished.
	 */
	private SparseArray<Paddock> paddocks;
	
	private EntityManager entityManager = new EntityManager(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The loader id is the PADDOCK query constant, which onCreateLoader hands to EntityManager
		// to pick the query; restartLoader drops any loader already held under that id and starts
		// a fresh load.
		getSupportLoaderManager().restartLoader(FarmContentProvider.Queries.PADDOCK, null, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_settings, menu);
		return true;
	}

	public void editPaddocks(View view) {
		startActivity(new Intent(this, PaddockListActivityEdit.class));
	}
	
	public void editSupplements(View view) {
		startActivity(new Intent(this, SupplementListActivityEdit.class));
	}

	public void editBreeds(View view) {
		startActivity(new Intent(this, BreedListActivityEdit.class));
	}
	
	public void showAbout(View view) {
		startActivity(new Intent(this, AboutActivity.class));
	}

	/**
	 * Nothing changes until "Yes" is pressed; "No" has a null listener and only dismisses the
	 * dialog.
	 */
	public void resetSupplements(View view) {
		new AlertDialog.Builder(this)
		.setTitle("Reset Supplements")
		.setMessage("Are you sure you want to reset the list of supplements to the default "
				+ "values? This action will clear all supplement feeding plans.") 
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new FarmDatabaseHelper(SettingsActivity.this).loadDefaults("supplement");
				// Both the supplement list and the supplement feeding plans are notified, because
				// the dialog warns that the reset clears those plans too.
				notifyChanged(FarmContentProvider.Queries.SUPPLEMENT, FarmContentProvider.Queries.SUPPLEMENT_FEEDING_PLAN);
				new AlertDialog.Builder(SettingsActivity.this)
				.setMessage("The list of supplements has been reset.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}
		})
		.setNegativeButton("No", null).show();
	}

	/**
	 * loadDefaults writes past the provider, so the screens watching these tables are told here.
	 */
	private void notifyChanged(int... contentUris) {
		// Each query constant is mapped to its content URI; the null observer means no registered
		// observer is skipped.
		for (int contentUri : contentUris) getContentResolver().notifyChange(FarmContentProvider.Uris.to(contentUri), null);
	}

	public void editCrops(View view) {
		startActivity(new Intent(this, CropListActivityEdit.class));
	}
	
	public void resetCrops(View view) {
		new AlertDialog.Builder(this)
		.setTitle("Reset Crops")
		.setMessage("Are you sure you want to reset the list of crops to the default "
				+ "values? This action will clear all crop feeding plans.") 
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new FarmDatabaseHelper(SettingsActivity.this).loadDefaults("crop");
				notifyChanged(FarmContentProvider.Queries.CROP, FarmContentProvider.Queries.CROP_FEEDING_PLAN);
				new AlertDialog.Builder(SettingsActivity.this)
				.setMessage("The list of crops has been reset.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}
		})
		.setNegativeButton("No", null).show();
	}
	
	public void resetBreeds(View view) {
		new AlertDialog.Builder(this)
		.setTitle("Reset Breeds")
		.setMessage("Are you sure you want to reset the list of breeds to the default "
				+ "values? This action will clear all herd and feeding plan data.") 
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new FarmDatabaseHelper(SettingsActivity.this).loadDefaults("breed");
				// A breed reset is notified on five queries (breeds, herds and all three feeding
				// plans), matching the dialog's warning that herd and feeding plan data are
				// cleared.
				notifyChanged(FarmContentProvider.Queries.BREED, FarmContentProvider.Queries.HERD, FarmContentProvider.Queries.PASTURE_FEEDING_PLAN, FarmContentProvider.Queries.CROP_FEEDING_PLAN, FarmContentProvider.Queries.SUPPLEMENT_FEEDING_PLAN);
				new AlertDialog.Builder(SettingsActivity.this)
				.setMessage("The list of breeds has been reset.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}
		})
		.setNegativeButton("No", null).show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes to the parent activity in the same task instead of simply finishing.
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	private void displayPaddocks() {
		int paddockCount = 0;
		int paddockInRotationCount = 0;
		double paddockArea = 0.0;
		double paddockAreaInRotation = 0.0;
		for(int i=0; i<paddocks.size(); i++) {
			Paddock paddock = paddocks.valueAt(i);

			// The match is exact and case-sensitive, so only the string "True" counts a paddock as
			// in rotation.
			if(paddock.inRotation.equals("True")) {
				paddockInRotationCount++;
				paddockAreaInRotation += paddock.area;
			}
			
			// Every paddock counts toward the totals, whether or not it is in rotation.
			paddockCount++;
			paddockArea += paddock.area;
		}
		
		f.textView(R.id.textView1).setText(paddockCount+"");
		// Example: paddocks of 2.5 ha (in rotation) and 1.25 ha (not) give 2 and "(3.75 ha)", then
		// 1 and "(2.50 ha)"; DecimalFormat uses the default locale, so the separator may be a
		// comma.
		f.textView(R.id.textView2).setText("("
				+new DecimalFormat("0.00").format(paddockArea)
					+" ha)");
		f.textView(R.id.textView3).setText(paddockInRotationCount+"");
		f.textView(R.id.textView4).setText("("
				+new DecimalFormat("0.00").format(paddockAreaInRotation)
					+" ha)");
		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return entityManager.getLoader(id, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Runs again whenever the loader sees a change, for example after a paddock edit, so the
		// totals stay current.
		paddocks = entityManager.get(Paddock.class, data);
		displayPaddocks();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
