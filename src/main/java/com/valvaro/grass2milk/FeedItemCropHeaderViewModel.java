/*
 * Drives the header of a crop feeding plan card, on top of the shared header behaviour of
 * FeedItemHeaderViewModel, which supplies the context and the title and icon setters. The title
 * shows the crop name and the plan's area in hectares, and that area is worked out by a
 * calculation tool that holds the same plan object. The title is rebuilt whenever an area change
 * is reported through CropAreaListener, and whenever a content observer on the crop's URI triggers
 * a reload. init must follow the setters, because it reads the plan's crop and registers the
 * observer.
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
import com.valvaro.grass2milk.data.models.Crop;
import com.valvaro.grass2milk.data.models.CropFeedingPlan;
import com.valvaro.grass2milk.research.CropFeedingPlanEnergyCalculationTool;
import com.valvaro.grass2milk.tools.BundleTool;

import java.text.DecimalFormat;

class FeedItemCropHeaderViewModel extends FeedItemHeaderViewModel implements CropAreaListener, LoaderManager.LoaderCallbacks<Cursor> {
	
	private CropFeedingPlan cropFeedingPlan;
	private UniqueIdScope uniqueIdScope;
	public void setCropFeedingPlan(CropFeedingPlan cropFeedingPlan){ this.cropFeedingPlan = cropFeedingPlan; }
	public void setUniqueIdScope(UniqueIdScope uniqueIdScope) { this.uniqueIdScope = uniqueIdScope; }
	
	// Model used to calculate energy calculation
	private CropFeedingPlanEnergyCalculationTool cropFeedingPlanEnergyCalculationTool = new CropFeedingPlanEnergyCalculationTool();
	
	// Model used to retrieve Crop
	private EntityManager entityManager = new EntityManager();
	
	// Loader id for Crop
	private Integer LOADER_CROP_ID = null;
	
	// Listen for changes to the crop
	private ContentObserver cropObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// The crop loader id is allocated on the first change and reused, so repeated changes
			// restart one loader.
			if (LOADER_CROP_ID == null) LOADER_CROP_ID = uniqueIdScope.getUniqueId();
			context.getSupportLoaderManager().restartLoader(LOADER_CROP_ID, new BundleTool().put("id",cropFeedingPlan.crop.id).bundle(),FeedItemCropHeaderViewModel.this);
		}
	};
	
	@Override
	public void init(){
		// The base initialisation runs first, before this header sets its title and icons.
		super.init();
		// A name-only title is set first, and displayTitle at the end of init replaces it with the
		// name and area. The crop must not be null here.
		setTitleText(cropFeedingPlan.crop.name);
		setCollapsedIcon(context.getResources().getDrawable(R.drawable.icon_crop_large_default));
		setExpandedIcon(context.getResources().getDrawable(R.drawable.icon_crop_large_expanded));
		displayIcon();
		// The tool must hold the plan before displayTitle calls area().
		cropFeedingPlanEnergyCalculationTool.setCropFeedingPlan(cropFeedingPlan);
		entityManager.setContext(context);
		registerCropChangeObserver();
		displayTitle();
	}
	
	// Register and unregister for changes on the linked crop
	private void registerCropChangeObserver(){ 
		// A crop deleted while this unsaved card is open reloads as null, and nothing is watched.
		if (cropFeedingPlan.crop != null) context.getContentResolver().registerContentObserver(FarmContentProvider.Uris.to(FarmContentProvider.Queries.CROP_ID, cropFeedingPlan.crop.id), false, cropObserver); 
	}
	void unRegisterCropChangeObserver(){ 
		context.getContentResolver().unregisterContentObserver(cropObserver); 
	}
	
	// Display Area and title
	public void displayTitle(){
		// Without a crop the title stays as it was.
		if (cropFeedingPlan.crop == null) return;
		StringBuilder string = new StringBuilder();
		string.append(cropFeedingPlan.crop.name);
		string.append(":  ");
		// "0.00" always shows two decimals, so an area of 2.5 shows as "2.50 ha".
		string.append(new DecimalFormat("0.00").format(cropFeedingPlanEnergyCalculationTool.area()));
		string.append(" ha");
		setTitleText(string.toString());
	}

	@Override
	public void onCropAreaChanged() { 
		// The title is rebuilt from the shared plan, so it picks up the latest fraction and
		// paddock as reflected by area().
		displayTitle(); 
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only the crop loader id is recognised here, and the null check covers the case where no
		// change has been observed yet.
		if (LOADER_CROP_ID != null && id == LOADER_CROP_ID) return entityManager.getLoader(FarmContentProvider.Queries.CROP_ID,args);
		else return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only crop loaders are created here, so no id check is needed. The observer is moved to
		// the reloaded crop before the title is redrawn.
		unRegisterCropChangeObserver();
		cropFeedingPlan.crop = entityManager.first(Crop.class, data);
		registerCropChangeObserver();
		displayTitle();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader){}
	
}
