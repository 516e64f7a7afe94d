/*
 * Shows a crop feeding plan's area percentage and paddock name in collapsed form, and lets two
 * buttons step the percentage by one within 0–100. The setters must all be called before init,
 * because init and every handler read the view, context, plan and listeners. Each button click
 * rewrites the plan's fraction, redraws it, then notifies the energy listener and the crop area
 * listener in that order. While the plan has a paddock, a content observer watches that paddock's
 * URI and restarts a loader, and onLoadFinished puts the reloaded paddock back into the plan and
 * the label.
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

import com.valvaro.grass2milk.data.EntityManager;
import com.valvaro.grass2milk.data.FarmContentProvider;
import com.valvaro.grass2milk.data.models.CropFeedingPlan;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.tools.BundleTool;
import com.valvaro.grass2milk.tools.FindTool;
import com.valvaro.grass2milk.tools.MathTool;

import java.text.DecimalFormat;

class FeedItemCropCollapsedViewModel implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private FragmentActivity context;
	private UniqueIdScope uniqueIdScope;
	private View view;
	private CropFeedingPlan cropFeedingPlan;
	private EnergyCalculationListener energyCalculationListener;
	private CropAreaListener cropAreaChangedListener;
	public void setView(View view) { this.view = view; }
	public void setCropFeedingPlan(CropFeedingPlan cropFeedingPlan) { this.cropFeedingPlan = cropFeedingPlan; }
	public void setEnergyCalculationListener(EnergyCalculationListener energyCalculationListener) { this.energyCalculationListener = energyCalculationListener ;}
	public void setContext(FragmentActivity context) { this.context = context; }
	public void setUniqueIdScope(UniqueIdScope uniqueIdScope) { this.uniqueIdScope = uniqueIdScope; }
	public void setCropAreaListener(CropAreaListener cropAreaChangedListener) { this.cropAreaChangedListener = cropAreaChangedListener; }

	// Decrement area percentage 
	private View.OnClickListener decrementPercentOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Math.max keeps the fraction at 0 or above, so clicking at 0 leaves it at 0.
			cropFeedingPlan.fraction = Math.max(MathTool.round(cropFeedingPlan.fraction - 1.0, 1.0), 0d);
			displayPercentage();
			// Both listeners are called with no null check, so they must be set before the buttons
			// can be clicked.
			energyCalculationListener.onEnergyCalculationChanged();
			cropAreaChangedListener.onCropAreaChanged();
		}
	};
	
	// Increment area percentage
	private View.OnClickListener incrementPercentOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Math.min caps the fraction at 100, so clicking at 100 leaves it at 100.
			cropFeedingPlan.fraction = Math.min(100d, MathTool.round(cropFeedingPlan.fraction + 1.0, 1.0));
			displayPercentage();
			energyCalculationListener.onEnergyCalculationChanged();
			cropAreaChangedListener.onCropAreaChanged();
		}
	};
	
	// Tool for finding views
	private FindTool findTool = new FindTool();
	
	// Loader id for the paddock
	private Integer LOADER_PADDOCK_ID = null;
	
	// Listen for changes to the paddock
	private ContentObserver contentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// The loader id is taken from the shared id scope on the first change and then reused,
			// so restartLoader replaces the same loader instead of starting a new one for each
			// change.
			if (LOADER_PADDOCK_ID == null) LOADER_PADDOCK_ID = uniqueIdScope.getUniqueId();
			context.getSupportLoaderManager().restartLoader(LOADER_PADDOCK_ID, new BundleTool().put("id", cropFeedingPlan.paddock.id).bundle(), FeedItemCropCollapsedViewModel.this);
		}
	};

	// Model to retrieve the paddock from the content provider
	private EntityManager entityManager = new EntityManager();
	
	
	public void init(){
		findTool.setContext(view);
		entityManager.setContext(context);
		
		findTool.button(R.id.button1).setOnClickListener(decrementPercentOnClickListener);
		findTool.button(R.id.button2).setOnClickListener(incrementPercentOnClickListener);
		
		displayPercentage();
		displayPaddock();
		
		registerPaddockChangeObserver();
	
	}
	
	public void displayPercentage(){
		// DecimalFormat("#") prints a whole number with half-even rounding, so 36.5 shows as
		// "36%".
		findTool.textView(R.id.textView1).setText(new StringBuilder().append(new DecimalFormat("#").format(cropFeedingPlan.fraction)).append("%").toString());
	}
	
	public void displayPaddock(){
		if (cropFeedingPlan.paddock == null) findTool.textView(R.id.textView2).setText(":  Not Selected");
		else findTool.textView(R.id.textView2).setText(":  " + cropFeedingPlan.paddock.name);
	}
	
	public void registerPaddockChangeObserver(){
		// Unregistering first means the observer follows only the current paddock's URI, even when
		// this runs again after a reload or with no paddock.
		context.getContentResolver().unregisterContentObserver(contentObserver);
		if (cropFeedingPlan.paddock != null) context.getContentResolver().registerContentObserver(FarmContentProvider.Uris.to(FarmContentProvider.Queries.PADDOCK_ID,cropFeedingPlan.paddock.id),false,contentObserver);
	}

	void unRegisterPaddockChangeObserver(){
		context.getContentResolver().unregisterContentObserver(contentObserver);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only the lazily allocated paddock id is recognised, and the null check covers the case
		// where no change has been observed yet; any other id gets no loader.
		if (LOADER_PADDOCK_ID != null && id == LOADER_PADDOCK_ID) return entityManager.getLoader(FarmContentProvider.Queries.PADDOCK_ID,args);
		else return null;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The first row of the cursor becomes the plan's paddock. The observer is then re-pointed
		// at that paddock before the label is redrawn.
		cropFeedingPlan.paddock = entityManager.first(Paddock.class, data);
		registerPaddockChangeObserver();
		displayPaddock();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {}
}
