/*
 * Shows the farm's grazing rotation: how many paddocks are in rotation and their total area, each
 * herd's daily grazing area and the total, and the resulting rotation length in days and months.
 * herdId comes from the launching intent or, after recreation, from the saved state. The paddock
 * load starts only when the herd load has finished, so display() always runs with both sparse
 * arrays filled.
 */
package com.valvaro.grass2milk;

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
import com.valvaro.grass2milk.data.models.Herd;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.research.HerdEnergyCalculationTool;
import com.valvaro.grass2milk.tools.FindTool;
import com.valvaro.grass2milk.widgets.RotationsView;

import java.text.DecimalFormat;

/**
 * Loads herds, then paddocks, each with the loader of its query, and shows the rotation summary once
 * both are in.
 */
public class FeedingPlanActivity extends SherlockFragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Written to the saved state in onSaveInstanceState; it defaults to 0 when the intent has no
	 * "herdId" extra.
	 */
	private int herdId;
	private FindTool findTool = new FindTool(this);
	private EntityManager entityManager = new EntityManager(this);
	private SparseArray<Paddock> paddocks;
	private SparseArray<Herd> herds;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("herdId", herdId);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feeding_plan);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState == null) {
			herdId = getIntent().getIntExtra("herdId", 0);
		} else {
			// On recreation the saved value takes precedence over the intent extra.
			herdId = savedInstanceState.getInt("herdId");
		}

		// restartLoader drops any existing loader with this id, so each creation runs a fresh herd
		// query.
		getSupportLoaderManager().restartLoader(FarmContentProvider.Queries.HERD_INCLUDE_ALL, null, this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_feeding_plan, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	public void viewPaddocks(View view) {
		startActivity(new Intent(this, PaddockListActivityEdit.class));
	}

	/**
	 * Precondition: herds and paddocks are both non-null, which the loader chain guarantees
	 * because only the paddock callback calls this.
	 */
	private void display() {

		double totalPaddockArea;
		int paddocksInRotation;
		Paddock paddock;

		totalPaddockArea = 0.0;
		paddocksInRotation = 0;
		for (int i = 0; i < paddocks.size(); i++) {

			paddock = paddocks.valueAt(i);
			// The comparison is case-sensitive, so only the exact text "True" puts a paddock into
			// the count and the area.
			if (paddock.inRotation.equals("True")) {
				totalPaddockArea += paddock.area;
				paddocksInRotation++;
			}
		}
		// DecimalFormat("0") rounds to whole hectares, so 12.6 ha shows as "13 ha".
		findTool.textView(R.id.textView2).setText(
				paddocksInRotation + " paddocks   (" + new DecimalFormat("0").format(totalPaddockArea) + " ha)");

		double areaPerDay = 0;
		Herd herd;
		HerdEnergyCalculationTool energyTool = new HerdEnergyCalculationTool();
		String rates = "";
		for (int i = 0; i < herds.size(); i++) {
			herd = herds.valueAt(i);
			energyTool.setHerd(herd);
			double area = energyTool.totalGrazingArea();
			// Each herd's area comes from HerdEnergyCalculationTool after setHerd, with two
			// decimals, e.g. "Herd 3:  1.25 ha / day".
			rates += "Herd " + herd.id + ":  "
					+ new DecimalFormat("0.00").format(area) + " ha / day";

			// The newline goes only between herds, so the text has no trailing blank line.
			if (i != herds.size() - 1)
				rates += "\n";
			areaPerDay += area;
		}

		// "0.###" shows up to three decimals and drops trailing zeros: 2.050 becomes "2.05" and
		// 2.0 becomes "2".
		findTool.textView(R.id.textView3).setText(
				"The total grazing rate is "
						+ new DecimalFormat("0.###").format(areaPerDay)
						+ " ha / day.");
		findTool.textView(R.id.textView4).setText(rates);
		// Rotation length is paddock area over daily grazed area, e.g. 60 ha / 2 ha per day = 30
		// days.
		double days = totalPaddockArea / areaPerDay;
		// A month is taken as 30 days, so 45 days gives 1.5 months.
		double months = days / 30;
		String daysStr = new DecimalFormat("#").format(days);
		String monthsStr = new DecimalFormat("0.#").format(months);

		String rotationStr;
		// A zero grazing rate replaces the day count with a fixed message. Otherwise "month" is
		// singular only when the formatted value is exactly "1": 31 days gives 1.03, shown as "1
		// month", while 28 days gives 0.93, shown as "0.9 months".
		if (areaPerDay == 0)
			rotationStr = "No pasture is being grazed.";
		else
			rotationStr = "The rotation length is " + daysStr + " days or about " + monthsStr + " month" + (monthsStr.equals("1") ? "." : "s.");

		
		// The RotationsView gets the unrounded day count, not the formatted string.
		findTool.textView(R.id.textView5).setText(rotationStr);
		((RotationsView) findTool.view(R.id.rotationsView1)).setDays(days);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return entityManager.getLoader(id, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {

		// The loader id tells the herd and paddock results apart; other ids are ignored.
		switch (loader.getId()) {
		case FarmContentProvider.Queries.HERD_INCLUDE_ALL:
			herds = entityManager.get(Herd.class, c);
			// Starting the paddock query here, rather than in onCreate, is what keeps herds ahead
			// of paddocks.
			getSupportLoaderManager().restartLoader(FarmContentProvider.Queries.PADDOCK, null, this);
			break;
		case FarmContentProvider.Queries.PADDOCK:
			this.paddocks = entityManager.get(Paddock.class, c);
			display();
			break;
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

}
