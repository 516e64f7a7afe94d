/*
 * Header of a supplement feeding-plan card. After the base header setup, init() sets the title to
 * the supplement's name, supplies the collapsed and expanded icons, and starts watching the
 * supplement's record. When the record changes, a loader restarts under an id taken once from the
 * UniqueIdScope. onLoadFinished reloads the supplement, updates the title and moves the observer
 * onto the reloaded entity. The plan and the id scope must be set before init().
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
import com.valvaro.grass2milk.data.models.Supplement;
import com.valvaro.grass2milk.data.models.SupplementFeedingPlan;
import com.valvaro.grass2milk.tools.BundleTool;

class FeedItemSupplementHeaderViewModel extends FeedItemHeaderViewModel implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private SupplementFeedingPlan supplementFeedingPlan;

	public void setSupplementFeedingPlan(
			SupplementFeedingPlan supplementFeedingPlan) {
		this.supplementFeedingPlan = supplementFeedingPlan;
	}

	private UniqueIdScope uniqueIdScope;

	public void setUniqueIdScope(UniqueIdScope uniqueIdScope) {
		this.uniqueIdScope = uniqueIdScope;
	}

	public void init() {
		// The base init runs first; the context used below belongs to the base class.
		super.init();

		setTitleText(supplementFeedingPlan.supplement.name);
		setCollapsedIcon(context.getResources().getDrawable(
				R.drawable.icon_supplement_large_default));
		setExpandedIcon(context.getResources().getDrawable(
				R.drawable.icon_supplement_large_expanded));

		entityManager.setContext(context);
		registerSupplementChangeObserver();
		// Runs after both icons are set, so whichever icon it shows has been supplied.
		displayIcon();
	}

	/**
	 * Allocated from the UniqueIdScope on the first change, then reused so later changes restart
	 * the same loader.
	 */
	private Integer LOADER_SUPPLEMENT_ID = null;

	// Reloads the supplement whenever its record changes
	private ContentObserver supplementObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if (LOADER_SUPPLEMENT_ID == null)
				LOADER_SUPPLEMENT_ID = uniqueIdScope.getUniqueId();
			context.getSupportLoaderManager().restartLoader(
					LOADER_SUPPLEMENT_ID,
					new BundleTool().put("id",
							supplementFeedingPlan.supplement.id).bundle(),
					FeedItemSupplementHeaderViewModel.this);
		}
	};

	private EntityManager entityManager = new EntityManager();

	private void registerSupplementChangeObserver() {
		// A supplement deleted while this unsaved card is open reloads as null; nothing is watched.
		if (supplementFeedingPlan.supplement != null)
			context.getContentResolver().registerContentObserver(
				FarmContentProvider.Uris.to(FarmContentProvider.Queries.SUPPLEMENT_ID,
						supplementFeedingPlan.supplement.id), false,
				supplementObserver);
	}

	void unRegisterSupplementChangeObserver() {
		context.getContentResolver().unregisterContentObserver(
				supplementObserver);
	}

	/**
	 * Returns a loader only for this header's own id; any other id gets null.
	 */
	public Loader<Cursor> onCreateLoader(final int loaderId, Bundle args) {
		if (LOADER_SUPPLEMENT_ID != null
				&& loaderId == LOADER_SUPPLEMENT_ID.intValue()) {
			return entityManager.getLoader(FarmContentProvider.Queries.SUPPLEMENT_ID, args);
		}
		return null;
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Unregisters before reloading and registers again afterwards, so the observer is added
		// once; if the supplement comes back null, the title keeps the old name and no observer is
		// registered.
		unRegisterSupplementChangeObserver();
		supplementFeedingPlan.supplement = entityManager.first(Supplement.class,
				cursor);
		if (supplementFeedingPlan.supplement != null)
			setTitleText(supplementFeedingPlan.supplement.name);
		registerSupplementChangeObserver();
	}

	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
