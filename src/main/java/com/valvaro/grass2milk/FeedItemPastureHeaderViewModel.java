/*
 * Drives the header of a pasture card: it sets the collapsed and expanded icons through the base
 * header model and shows a title with the plan's area in hectares from the energy tool. While a
 * paddock is selected it watches that paddock's URI, and on change it reloads the row, swaps it
 * into the shared plan and redraws the title. The setters must run before init.
 */
package com.valvaro.grass2milk;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.FarmContentProvider;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.data.models.PastureFeedingPlan;
import com.valvaro.grass2milk.research.PastureFeedingPlanEnergyCalculationTool;
import com.valvaro.grass2milk.tools.BundleTool;

import java.text.DecimalFormat;

class FeedItemPastureHeaderViewModel extends FeedItemHeaderViewModel implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private PastureFeedingPlanEnergyCalculationTool pastureFeedingPlanEnergyCalculationTool = new PastureFeedingPlanEnergyCalculationTool();
	private EntityManager entityManager = new EntityManager();

	private UniqueIdScope uniqueIdScope;
	public void setUniqueIdScope(UniqueIdScope uniqueIdScope) {
		this.uniqueIdScope = uniqueIdScope;
	}
	
	private PastureFeedingPlan pastureFeedingPlan;

	public void setPastureFeedingPlan(PastureFeedingPlan pastureFeedingPlan) {
		this.pastureFeedingPlan = pastureFeedingPlan;
	}

	
	
	
	@Override
	public void init() {
		// Base init runs first; context used below is inherited and must already be set.
		super.init();
		setCollapsedIcon(context.getResources()
				.getDrawable(R.drawable.icon_pasture_large_default));
		setExpandedIcon(context.getResources()
				.getDrawable(R.drawable.icon_pasture_large_expanded));
		displayIcon();

		// The tool needs the plan before displayTitle reads its area.
		pastureFeedingPlanEnergyCalculationTool
				.setPastureFeedingPlan(pastureFeedingPlan);
		entityManager.setContext(context);
		registerPaddockChangeObserver();
		displayTitle();
	}

	private ContentObserver paddockObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if (null == LOADER_PADDOCK_ID) {
				LOADER_PADDOCK_ID = uniqueIdScope.getUniqueId();
			}
			// Same reload as the content card, but the result only redraws the title.
			context.getSupportLoaderManager().restartLoader(
					LOADER_PADDOCK_ID,
					new BundleTool().put("id",
							pastureFeedingPlan.paddock.id).bundle(),
					FeedItemPastureHeaderViewModel.this);
		};
	};

	private void registerPaddockChangeObserver() {
		// Without a paddock nothing is watched.
		if (pastureFeedingPlan.paddock != null)
			context.getContentResolver().registerContentObserver(
				FarmContentProvider.Uris.to(FarmContentProvider.Queries.PADDOCK_ID, pastureFeedingPlan.paddock.id), false,
				paddockObserver);
	}

	void unRegisterPaddockChangeObserver() {
		context.getContentResolver().unregisterContentObserver(paddockObserver);
	}

	public void displayTitle() {
		// Area to two decimals, e.g. 3.456 as "Pasture:  3.46 ha".
		setTitleText("Pasture:  " + new DecimalFormat("0.00")
				.format(pastureFeedingPlanEnergyCalculationTool.area()) + " ha");
	}

	private Integer LOADER_PADDOCK_ID = null;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		// Only this object's paddock loader is created; other ids get null.
		if (LOADER_PADDOCK_ID != null && LOADER_PADDOCK_ID == id) {
			loader = entityManager.getLoader(FarmContentProvider.Queries.PADDOCK_ID, args);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		unRegisterPaddockChangeObserver();
		// Observer is moved to the reloaded paddock's URI around the swap.
		pastureFeedingPlan.paddock = entityManager.first(Paddock.class, data);
		registerPaddockChangeObserver();
		displayTitle();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
