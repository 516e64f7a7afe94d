/*
 * Creates, seeds and upgrades the farm SQLite database. onCreate builds the breed, herd, paddock,
 * crop, supplement and three feeding-plan tables, then fills breed, crop and supplement from
 * tab-separated asset files through loadDefaults. The same routine can later reset one of those
 * tables, wiping dependent rows first. Foreign keys are switched on for each opened connection,
 * which is why child rows must be deleted before their parents.
 */
package com.valvaro.grass2milk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvaro.grass2milk.data.models.Breed;
import com.valvaro.grass2milk.data.models.Crop;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.data.models.Supplement;

public class FarmDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Used only to read the TSV assets when seeding.
	 */
	private Context context;
	public static final String DATABASE_NAME = "farm.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers on existing
	 * installs.
	 */
	private static final int DATABASE_VERSION = 4;

	public FarmDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		db.execSQL("PRAGMA foreign_keys=ON;");
	}

	/**
	 * Public entry point that opens its own writable database and closes it afterwards, unlike the
	 * private overload, which works on a database its caller owns, as in onCreate and onUpgrade.
	 */
	public void loadDefaults(String table) {
		SQLiteDatabase db = getWritableDatabase();
		loadDefaults(table, getWritableDatabase());
		db.close();
	}

	private void loadDefaults(String table, SQLiteDatabase db) {
		if ("crop".equals(table)) {
			// Crop feeding plans reference crop, so they are deleted first to keep the foreign key
			// check from rejecting the crop delete.
			db.delete("cropfeedingplan",null,null);
			db.delete("crop", null, null);
			for (String[] row:new TsvTool(context).parse("crops.txt")) {
				Crop crop = new Crop();
				crop.name = row[0];
				crop.yield = Double.parseDouble(row[1]);
				crop.me = Double.parseDouble(row[2]);
				// The fourth column is stored inverted, so a file value of 85 is saved as wastage
				// 15; supplement rows below store it unchanged.
				crop.wastage = 100d - Double.parseDouble(row[3]);
				db.insert(table, null, crop.values());
			}
		}
		if ("supplement".equals(table)) {
			db.delete("supplementfeedingplan",null,null);
			db.delete("supplement", null, null);
			for (String[] row:new TsvTool(context).parse("supplements.txt")) {
				Supplement supplement = new Supplement();
				supplement.name = row[0];
				supplement.dryMatter = Double.parseDouble(row[1]);
				supplement.me = Double.parseDouble(row[2]);
				supplement.wastage = Double.parseDouble(row[3]);
				db.insert(table, null, supplement.values());
			}
		}
		if ("breed".equals(table)) {
			// Herds reference breed and every feeding-plan table references herd, so plans go
			// first, then herds, then breeds; resetting breeds therefore erases all herds and
			// plans.
			db.delete("cropfeedingplan",null,null);
			db.delete("supplementfeedingplan",null,null);
			db.delete("pasturefeedingplan",null,null);
			db.delete("herd",null,null);
			db.delete("breed",null,null);
			for (String[] row:new TsvTool(context).parse("breeds.txt")) {
				Breed breed = new Breed();
				breed.name = row[0];
				breed.standardWeight = Double.parseDouble(row[1]);
				breed.milkFatPercentage = Double.parseDouble(row[2]);
				breed.milkProteinPercentage = Double.parseDouble(row[3]);
				db.insert(table, null, breed.values());
			}
		}
	}
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE breed("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "name TEXT NOT NULL, "
				+ "standardWeight REAL NOT NULL, "
				+ "milkFatPercentage REAL NOT NULL, "
				+ "milkProteinPercentage REAL NOT NULL "
				+ ");");

		db.execSQL("CREATE TABLE herd("
				+ "_id INTEGER PRIMARY KEY NOT NULL, "
				+ "breed_id INTEGER NOT NULL, "
				+ "size INTEGER NOT NULL, "
				+ "optimalWeight REAL NOT NULL, "
				+ "averageAge REAL NOT NULL, "
				+ "terrain TEXT NOT NULL, "
				+ "distanceWalked REAL NOT NULL, "
				+ "conditionCurrent REAL NOT NULL, "
				+ "conditionPlanned REAL NOT NULL, "
				+ "production REAL NOT NULL, "
				+ "calving STRING NOT NULL, "
				+ "FOREIGN KEY (breed_id) "
				+ "  REFERENCES breed(_id) "
				+ ");");

		db.execSQL("CREATE TABLE paddock("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "inRotation TEXT NOT NULL, "
				+ "name TEXT NOT NULL, "
				+ "area REAL NOT NULL, "
				+ "map BLOB "
				+ ");");

		db.execSQL("CREATE TABLE crop("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "name TEXT NOT NULL, "
				+ "yield REAL NOT NULL, "
				+ "me REAL NOT NULL, "
				+ "wastage REAL NOT NULL " + ");");

		db.execSQL("CREATE TABLE supplement("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "name TEXT NOT NULL, "
				+ "dryMatter REAL NOT NULL, "
				+ "wastage REAL NOT NULL, "
				+ "me REAL NOT NULL " + ");");

		db.execSQL("CREATE TABLE pasturefeedingplan("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "herdId INTEGER NOT NULL, "
				+ "paddockId INTEGER NOT NULL, "
				+ "fraction REAL NOT NULL, "
				+ "pregrazingCover REAL NOT NULL, "
				+ "postgrazingCover REAL NOT NULL, "
				+ "pastureQuality REAL NOT NULL, "
				+ "FOREIGN KEY (paddockId) "
				+ "  REFERENCES paddock(_id), "
				+ "FOREIGN KEY (herdId) "
				+ "  REFERENCES herd(_id) "
				+ ");");

		db.execSQL("CREATE TABLE cropfeedingplan("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "herdId INTEGER NOT NULL, "
				+ "paddockId INTEGER NOT NULL, "
				+ "fraction REAL NOT NULL, "
				+ "cropId INTEGER NOT NULL, "
				+ "FOREIGN KEY (paddockId) "
				+ "  REFERENCES paddock(_id), "
				+ "FOREIGN KEY (herdId) "
				+ "  REFERENCES herd(_id), "
				+ "FOREIGN KEY (cropId) "
				+ "  REFERENCES crop(_id) "
				+ ");");

		db.execSQL("CREATE TABLE supplementfeedingplan("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "herdId INTEGER NOT NULL, "
				+ "supplementId INTEGER NOT NULL, "
				+ "tonnesFed REAL NOT NULL, "
				+ "FOREIGN KEY (herdId) "
				+ "  REFERENCES herd(_id), "
				+ "FOREIGN KEY (supplementId) "
				+ "  REFERENCES supplement(_id) "
				+ ");");

		// Seeding uses the handle onCreate received, so no second connection is opened during
		// creation.
		loadDefaults("breed",db);
		loadDefaults("crop",db);
		loadDefaults("supplement",db);

	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Paddock table changes are handled by Paddock.PaddockTable for any version jump.
		Paddock.PaddockTable.upgrade(db, oldVersion, newVersion);
		// Databases from version 3 or earlier get fresh supplement defaults, which also deletes
		// all supplement feeding plans; upgrading 2 to 4 reloads them, 4 to a later version does
		// not.
		if (oldVersion <= 3) {
			loadDefaults("supplement",db);
		}
	}

}
