/*
 * Turns cursor rows into Entity objects and writes entities back through the content resolver.
 * Reads create instances by reflection and let each one fill itself via applyValues. get extracts
 * every known entity type from one combined cursor, deduplicated by table-prefixed rowid, and
 * links them into an object graph before returning the requested type's map. The Context must be
 * set, by constructor or setContext, before getLoader, save or delete run.
 */
package com.valvaro.grass2milk.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.SparseArray;

import com.valvaro.grass2milk.data.models.Breed;
import com.valvaro.grass2milk.data.models.Crop;
import com.valvaro.grass2milk.data.models.CropFeedingPlan;
import com.valvaro.grass2milk.data.models.Entity;
import com.valvaro.grass2milk.data.models.Herd;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.data.models.PastureFeedingPlan;
import com.valvaro.grass2milk.data.models.Supplement;
import com.valvaro.grass2milk.data.models.SupplementFeedingPlan;

import java.util.ArrayList;

/**
 * EntityManager provides access to Entity classes
 * 
 * It uses ContentProviders to query and update data, and takes care of applying relationships between objects
 * after loading.
 */
public class EntityManager {
	/**
	 * Null after the no-argument constructor until setContext is called; getLoader, save and
	 * delete dereference it.
	 */
	private Context context;
	public EntityManager() {}
	public EntityManager(Context context) {
		this.context = context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	/**
	 * Builds one entity from the row the cursor is on now, without moving it; returns null if the
	 * class cannot be instantiated reflectively.
	 */
	public <T extends Entity> T extract(Class<T> entity, Cursor cursor) {
		try {
			Entity initialized = entity.newInstance();
			initialized.applyValues(cursor);
			return (T)initialized;
		} catch (InstantiationException e) {
			Log.e("EntityManager", e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e("EntityManager", e.getMessage());
		}
		return null;
	}
	
	public <T extends Entity> ArrayList<T> all(Class<T> entity, Cursor c) {
		ArrayList<T> resultSet = new ArrayList<T>(4);
		try {
			// Rewinds to before the first row so every row is read wherever the cursor was left;
			// each row yields a new entity, so repeated rows give repeated entities.
			c.moveToPosition(-1);
			while (c.moveToNext()) {
				Entity result = entity.newInstance();
				result.applyValues(c);
				resultSet.add((T)result);
			}
		} catch (InstantiationException e) {
			Log.e("EntityManager", e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e("EntityManager", e.getMessage());
		}
		return resultSet;
	}
	
	/**
	 * Extract all entities of the given type from the cursor, keyed by their table-prefixed rowid.
	 */
	public <T extends Entity> SparseArray<T> extractAll(Class<T> entity, Cursor c) {
		SparseArray<T> resultSet = new SparseArray<T>(4);
		try {
			// This instance only supplies the table name that prefixes the rowid column.
			Entity initialized = entity.newInstance();
			String tableName = initialized.table();
			int rowid_indx = c.getColumnIndex(tableName + "rowid"); 
			// A cursor without this table's rowid column holds no entities of this type, so the
			// map stays empty.
			if (rowid_indx != -1) { 
				c.moveToPosition(-1);
				while (c.moveToNext()) {
					// Rows from other UNION ALL branches or unmatched left joins carry NULL here
					// and are skipped.
					if (c.isNull(rowid_indx)) continue;
					int k = c.getInt(rowid_indx);
					// Joins repeat an entity on several rows; only the first row seen per rowid is
					// materialised, so herd 3 appearing on two rows yields one Herd under key 3.
					if (resultSet.get(k) == null) {
						Entity result = entity.newInstance();
						result.applyValues(c);
						resultSet.put(k, (T)result);
					}
				}
			}
		} catch (InstantiationException e) {
			Log.e("EntityManager", e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e("EntityManager", e.getMessage());
		}
		return resultSet;
	}
	/**
	 * Create a loader for the content URI identified by the given id, optionally for a single row
	 * @param contentUri
	 * @param args may contain an "id" of a single row
	 * @return loader for the matching cursor
	 */
	public Loader<Cursor> getLoader(int contentUri, Bundle args) {
		// With an "id" in args the loader targets that single row's URI, otherwise the whole
		// content URI.
		Uri uri;
		if (args != null && args.containsKey("id")) {
			uri = FarmContentProvider.Uris.to(contentUri, args.getInt("id"));
		} else {
			uri = FarmContentProvider.Uris.to(contentUri);
		}
		return new CursorLoader(context, uri, null, null, null, null);
	}

	/**
	 * Each call builds fresh objects for all eight types, even those not requested, and an
	 * unrecognised class returns null. For example, a cursor holding herd 3 joined to pasture
	 * plans 10 and 11 gives one Herd whose pastureFeedingPlans list holds both plans, each
	 * pointing back to it.
	 */
	public <T> SparseArray<T> get(Class<T> entity, Cursor cursor) {
		SparseArray<Herd> herds = extractAll(Herd.class, cursor);
		SparseArray<Breed> breeds = extractAll(Breed.class, cursor);
		SparseArray<Paddock> paddocks = extractAll(Paddock.class, cursor);
		SparseArray<Crop> crops = extractAll(Crop.class, cursor);
		SparseArray<Supplement> supplements = extractAll(Supplement.class, cursor);
		SparseArray<PastureFeedingPlan> pastureFeedingPlans = extractAll(PastureFeedingPlan.class, cursor);
		SparseArray<CropFeedingPlan> cropFeedingPlans = extractAll(CropFeedingPlan.class, cursor);
		SparseArray<SupplementFeedingPlan> supplementFeedingPlans = extractAll(SupplementFeedingPlan.class, cursor);
		
		// Assign object relationships	
		for (int i = 0; i < herds.size(); i++) {
			Herd herd = herds.valueAt(i);
			// Left null when the referenced breed is not in the cursor.
			herd.breed = breeds.get(herd.breedId);
		}

		for (int i = 0; i < pastureFeedingPlans.size(); i++) {
			PastureFeedingPlan pastureFeedingPlan = pastureFeedingPlans.valueAt(i);
			pastureFeedingPlan.paddock = paddocks.get(pastureFeedingPlan.paddockId);
			Herd herd = herds.get(pastureFeedingPlan.herdId);
			// A plan whose herd is absent from the cursor keeps a null herd and joins no herd's
			// list.
			if (herd != null) herd.pastureFeedingPlans.add(pastureFeedingPlan);
			pastureFeedingPlan.herd = herd;
		}

		for (int i = 0; i < cropFeedingPlans.size(); i++) {
			CropFeedingPlan cropFeedingPlan = cropFeedingPlans.valueAt(i);
			cropFeedingPlan.paddock = paddocks.get(cropFeedingPlan.paddockId);
			cropFeedingPlan.crop = crops.get(cropFeedingPlan.cropId);
			Herd herd = herds.get(cropFeedingPlan.herdId);
			if (herd != null) herd.cropFeedingPlans.add(cropFeedingPlan);
			cropFeedingPlan.herd = herd;
		}

		for (int i = 0; i < supplementFeedingPlans.size(); i++) {
			SupplementFeedingPlan supplementFeedingPlan = supplementFeedingPlans.valueAt(i);
			supplementFeedingPlan.supplement = supplements.get(supplementFeedingPlan.supplementId);
			Herd herd = herds.get(supplementFeedingPlan.herdId);
			if (herd != null) herd.supplementFeedingPlans.add(supplementFeedingPlan);
			supplementFeedingPlan.herd = herd;
		}

		// return appropriately
		SparseArray result = null;
		if (entity.equals(Herd.class)) result = herds;
		else if (entity.equals(Breed.class)) result = breeds;
		else if (entity.equals(Paddock.class)) result = paddocks;
		else if (entity.equals(Crop.class)) result = crops;
		else if (entity.equals(Supplement.class)) result = supplements;
		else if (entity.equals(PastureFeedingPlan.class)) result = pastureFeedingPlans;
		else if (entity.equals(SupplementFeedingPlan.class)) result = supplementFeedingPlans;
		else if (entity.equals(CropFeedingPlan.class)) result = cropFeedingPlans;
		return result;
	}
	
	/**
	 * SparseArray keeps keys in ascending order, so this is the entity with the lowest rowid, or
	 * null if the cursor holds no entity of this type.
	 */
	public <T extends Entity> T first(Class<T> entity, Cursor cursor) {
		SparseArray<T> entities = get(entity, cursor);
		return entities.size() > 0 ? entities.valueAt(0) : null;
	}
	
	public Uri getEntityUri(Entity entity) {
		return Uri.parse("content://" + FarmContentProvider.AUTHORITY + "/"+entity.table()+"/"+entity.rowId);
	}
	
	public Uri getTableUri(Entity entity) {
		return Uri.parse("content://" + FarmContentProvider.AUTHORITY + "/"+entity.table());
	}
	
	/**
	 * Saves the object to the database, inserting it if it has no rowId yet.
	 * @param entity
	 */
	public void save(Entity entity) {
		// rowId 0 marks an unsaved entity; after insert the new rowId is parsed from the returned
		// URI's last path segment, so the next save updates instead of inserting again, and a
		// non-numeric segment throws NumberFormatException.
		if (entity.rowId == 0) {
			Uri uri = context.getContentResolver().insert(getTableUri(entity), entity.values());
			entity.rowId = Integer.parseInt(uri.getLastPathSegment());
		} else {
			context.getContentResolver().update(getEntityUri(entity), entity.values(), null, null);
		}
	}
	
	/**
	 * Delete the entity
	 */
	public int delete(Entity entity) {
		ContentResolver resolver = context.getContentResolver();
		// An unsaved entity has no row, so nothing is sent and 0 is returned; otherwise the
		// resolver's deleted-row count is returned.
		if (entity.rowId != 0) return resolver.delete(getEntityUri(entity), null, null);
		return 0;
	}
}
