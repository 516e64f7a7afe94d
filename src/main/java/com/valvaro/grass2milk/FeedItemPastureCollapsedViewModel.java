/*
 * Shows a collapsed summary row for a pasture feeding plan: the plan's fraction as a whole percent
 * next to the paddock name. Two buttons step that fraction down or up by 5. Each step updates the
 * shared plan, redraws the percent, then tells the energy calculation listener and the pasture
 * area listener. A content observer on the paddock's URI restarts a loader when that paddock row
 * changes, and onLoadFinished swaps in the reloaded paddock, moves the observer to it and redraws
 * the name.
 */
package com.valvaro.grass2milk;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.View.OnClickListener;

import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.FarmContentProvider;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.data.models.PastureFeedingPlan;
import com.valvaro.grass2milk.tools.BundleTool;
import com.valvaro.grass2milk.tools.FindTool;
import com.valvaro.grass2milk.tools.MathTool;

import java.text.DecimalFormat;

class FeedItemPastureCollapsedViewModel implements LoaderManager.LoaderCallbacks<Cursor> {

	private View view;

	private EnergyCalculationListener calculationListener;

	private FragmentActivity context;

	private PastureFeedingPlan pastureFeedingPlan;

	private UniqueIdScope uniqueIdScope;

	private PastureAreaListener pastureAreaListener;

	public void setView(View view) {
		this.view = view;
	}

	public void setPastureFeedingPlan(PastureFeedingPlan pastureFeedingPlan) {
		this.pastureFeedingPlan = pastureFeedingPlan;
	}
	
	public void setCalculationListener(EnergyCalculationListener calculationListener) {
		this.calculationListener = calculationListener;
	}

	public void setContext(FragmentActivity context) {
		this.context = context;
	}

	public void setUniqueIdScope(UniqueIdScope uniqueIdScope) {
		this.uniqueIdScope = uniqueIdScope;
	}

	public void setPastureAreaListener(PastureAreaListener pastureAreaListener) {
		this.pastureAreaListener = pastureAreaListener;
	}

	/**
	 * All setters must be called first.
	 */
	public void init() {
		findTool.setContext(view);
		entityManager.setContext(context);
		findTool.button(R.id.button1).setOnClickListener(decrementPercentOnClickListener);
		findTool.button(R.id.button2).setOnClickListener(incrementPercentOnClickListener);
		displayPercentage();
		displayPaddock();
		registerPaddockChangeObserver();
	}

	public void displayPercentage() {
		// The "#" pattern drops the decimals by rounding, so a fraction of 42.4 shows as "42%".
		findTool.textView(R.id.textView1).setText(new DecimalFormat("#").format(pastureFeedingPlan.fraction) + "%");
	}

	public void displayPaddock() {
		// A null paddock leaves whatever text the field already holds.
		if (pastureFeedingPlan.paddock != null) findTool.textView(R.id.textView2).setText(":  " + pastureFeedingPlan.paddock.name);
	}

	private OnClickListener decrementPercentOnClickListener = new OnClickListener() {

		public void onClick(View v) {
			// Whatever MathTool.round returns, Math.max keeps the fraction at or above 0, so
			// pressing at 0 stays at 0. Both listeners must be set before the first press.
			pastureFeedingPlan.fraction = Math.max(MathTool.round(pastureFeedingPlan.fraction - 5.0, 5.0), 0);
			displayPercentage();
			calculationListener.onEnergyCalculationChanged();
			pastureAreaListener.onPastureAreaChanged();
		}
	};

	private OnClickListener incrementPercentOnClickListener = new OnClickListener() {

		public void onClick(View v) {
			// Math.min caps the fraction at 100, so pressing at 100 stays at 100.
			pastureFeedingPlan.fraction = Math.min(100.0, MathTool.round(pastureFeedingPlan.fraction + 5.0, 5.0));
			displayPercentage();
			calculationListener.onEnergyCalculationChanged();
			pastureAreaListener.onPastureAreaChanged();
		}
	};

	private FindTool findTool = new FindTool();
	
	/**
	 * new Handler() binds to the looper of the thread that creates this object, so onChange runs
	 * on that thread.
	 */
	private ContentObserver contentObserver = new ContentObserver(new Handler()) {
		
		// content changed
		@Override
		public void onChange(boolean selfChange) {
			// The loader id is taken from the scope once and reused, so each change restarts the
			// same loader rather than starting another.
			if (LOADER_PADDOCK_ID == null)
				LOADER_PADDOCK_ID = uniqueIdScope.getUniqueId();
			context.getSupportLoaderManager().restartLoader(
					LOADER_PADDOCK_ID,
					new BundleTool().put("id", pastureFeedingPlan.paddock.id).bundle(),
					FeedItemPastureCollapsedViewModel.this);
		}
	};
	
	private EntityManager entityManager = new EntityManager();
	
	/**
	 * Null until the first change notification arrives.
	 */
	private Integer LOADER_PADDOCK_ID = null;
	
	private void registerPaddockChangeObserver() {
		// Watches only the current paddock's own URI, not its descendants, and nothing without one.
		if (pastureFeedingPlan.paddock != null)
			context.getContentResolver().registerContentObserver(
				FarmContentProvider.Uris.to(FarmContentProvider.Queries.PADDOCK_ID,
						pastureFeedingPlan.paddock.id), false,
				contentObserver);
	}

	void unRegisterPaddockChangeObserver() {
		context.getContentResolver().unregisterContentObserver(
				contentObserver);
	}
	
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Answers only for its own id; any other id, or any id before one has been assigned,
		// yields null.
		return (LOADER_PADDOCK_ID != null) && (id == LOADER_PADDOCK_ID) ? entityManager.getLoader(FarmContentProvider.Queries.PADDOCK_ID, args) : null;

	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The observer is tied to the paddock's URI when it is registered, so it is removed and
		// then registered again for the paddock just read from the cursor.
		unRegisterPaddockChangeObserver();
		pastureFeedingPlan.paddock = entityManager.first(Paddock.class, cursor);
		registerPaddockChangeObserver();
		displayPaddock();
	}

	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
