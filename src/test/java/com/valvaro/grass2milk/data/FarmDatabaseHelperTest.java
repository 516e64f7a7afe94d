/*
 * Checks, under Robolectric, how FarmDatabaseHelper creates, upgrades and configures the app's
 * SQLite database. One test opens the database through the helper and checks its version, its
 * tables and the rows loaded from the breed, crop and supplement lists. Another builds version 2
 * and version 3 files by hand, lets the helper upgrade them, and checks which rows survive. The
 * third checks that a foreign key breach is rejected on each new connection. The static helpers
 * count, columns and assertRow run a query and close its cursor, and values builds ContentValues
 * from alternating key and value arguments.
 */
package com.valvaro.grass2milk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.valvaro.grass2milk.data.models.Breed;
import com.valvaro.grass2milk.data.models.Herd;
import com.valvaro.grass2milk.data.models.PastureFeedingPlan;
import com.valvaro.grass2milk.data.models.Supplement;
import com.valvaro.grass2milk.data.models.SupplementFeedingPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FarmDatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newDatabaseHasEveryTableAndTheDefaultsFromAssets() {
        SQLiteDatabase db = new FarmDatabaseHelper(context).getReadableDatabase();
        // 4 is the version the helper gives both new and upgraded databases; the upgrade test
        // checks the same number.
        assertEquals(4, db.getVersion());
        for (String table : new String[]{"breed", "herd", "paddock", "crop", "supplement",
                "pasturefeedingplan", "cropfeedingplan", "supplementfeedingplan"}) {
            // Each table is looked up by name in sqlite_master, and the name is the failure
            // message, so a missing table is named in the test output.
            assertEquals(table, 1, count(db, "sqlite_master", "type='table' AND name='" + table + "'"));
        }
        // columns reads the cursor's column names, which are known even when the table has no
        // rows.
        assertTrue(columns(db, "paddock").contains("map"));
        // breeds.txt, crops.txt and supplements.txt have 4, 5 and 5 lines
        assertEquals(4, count(db, "breed", null));
        assertEquals(5, count(db, "crop", null));
        assertEquals(5, count(db, "supplement", null));
        // "Jersey	400	5.8	4.2"
        assertRow(db, "SELECT standardWeight, milkFatPercentage, milkProteinPercentage FROM breed WHERE name='Jersey'", 400, 5.8, 4.2);
        // "Kale	12000	11.0	75": utilisation 75 is stored as wastage 100 - 75 = 25
        assertRow(db, "SELECT yield, me, wastage FROM crop WHERE name='Kale'", 12000, 11.0, 25);
        // "Hay	85	8.5	15": dry matter 85, me 8.5, wastage 15 as given
        assertRow(db, "SELECT dryMatter, me, wastage FROM supplement WHERE name='Hay'", 85, 8.5, 15);
    }

    @Test
    public void oldDatabasesAreUpgradedToVersion4KeepingTheirRows() {
        // The two passes build the same file except for paddock's map column, so both upgrade
        // paths into version 4 are run.
        for (int version = 2; version <= 3; version++) {
            // Each pass must start from an empty file: openOrCreateDatabase would reopen the
            // previous pass's upgraded file, and the CREATE TABLE statements below would then
            // fail.
            context.deleteDatabase(FarmDatabaseHelper.DATABASE_NAME);
            File file = context.getDatabasePath(FarmDatabaseHelper.DATABASE_NAME);
            // SQLite does not create missing directories, and the databases folder may not exist
            // before any helper has opened a database.
            file.getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            // Tables are made here from the models' current statements, while paddock, crop and
            // cropfeedingplan are written out by hand.
            old.execSQL(Breed.BreedTable.CREATE_STATEMENT);
            old.execSQL(Herd.HerdTable.CREATE_STATEMENT);
            // before version 3 the paddock table had no map column
            old.execSQL("CREATE TABLE paddock(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "inRotation TEXT NOT NULL, name TEXT NOT NULL, area REAL NOT NULL"
                    + (version == 3 ? ", map BLOB" : "") + ");");
            old.execSQL(Supplement.SupplementTable.CREATE_STATEMENT);
            old.execSQL(PastureFeedingPlan.PastureFeedingPlanTable.CREATE_STATEMENT);
            old.execSQL(SupplementFeedingPlan.SupplementFeedingPlanTable.CREATE_STATEMENT);
            old.execSQL("CREATE TABLE crop(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, "
                    + "yield REAL NOT NULL, me REAL NOT NULL, wastage REAL NOT NULL);");
            old.execSQL("CREATE TABLE cropfeedingplan(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "herdId INTEGER NOT NULL, paddockId INTEGER NOT NULL, fraction REAL NOT NULL, "
                    + "cropId INTEGER NOT NULL);");
            old.insert("breed", null, values("name", "Old breed", "standardWeight", 480,
                    "milkFatPercentage", 4.0, "milkProteinPercentage", 3.0));
            // breed_id 1 is the id the breed row above gets as the first row of its autoincrement
            // table.
            old.insert("herd", null, values("_id", 5, "breed_id", 1, "size", 90, "optimalWeight", 0,
                    "averageAge", 5, "terrain", "Flat", "distanceWalked", 1, "conditionCurrent", 4,
                    "conditionPlanned", 5, "production", 1.5, "calving", "2014-08-01"));
            old.insert("paddock", null, values("inRotation", "true", "name", "Creek", "area", 4.5));
            old.insert("supplement", null, values("name", "Molasses", "dryMatter", 75, "wastage", 5, "me", 12));
            // herdId 5 and supplementId 1 point at the herd and Molasses rows above, so the
            // supplement reload has a dependent plan to clear.
            old.insert("supplementfeedingplan", null, values("herdId", 5, "supplementId", 1, "tonnesFed", 1));
            // setVersion writes user_version, which the helper compares with its own version when
            // it opens the file.
            old.setVersion(version);
            old.close();

            // Because the stored version is 2 or 3, below the helper's 4, SQLiteOpenHelper runs
            // the upgrade on this connection before returning it.
            SQLiteDatabase db = new FarmDatabaseHelper(context).getWritableDatabase();
            assertEquals(4, db.getVersion());
            assertTrue(columns(db, "paddock").contains("map"));
            // SQLite gives 1 for a true IS NULL, read here as 1.0, so the added map column must be
            // empty for the existing row.
            assertRow(db, "SELECT area, map IS NULL FROM paddock WHERE name='Creek'", 4.5, 1);
            assertEquals(1, count(db, "breed", "name='Old breed'"));
            assertEquals(1, count(db, "herd", "_id=5"));
            // the supplement list is reloaded from supplements.txt, which removes the plans on it
            assertEquals(0, count(db, "supplement", "name='Molasses'"));
            // 5 is the same supplement count that a newly created database gets from the asset
            // list.
            assertEquals(5, count(db, "supplement", null));
            assertEquals(0, count(db, "supplementfeedingplan", null));
            // Closed so that the next pass's deleteDatabase removes a file no connection holds
            // open.
            db.close();
        }
    }

    @Test
    public void foreignKeysAreEnforcedOnEveryConnection() {
        // the second helper opens a new connection
        for (int connection = 0; connection < 2; connection++) {
            FarmDatabaseHelper helper = new FarmDatabaseHelper(context);
            // insertOrThrow is needed because plain insert catches the SQLException and returns
            // -1, so the constraint error would never reach assertThrows.
            SQLiteDatabase db = helper.getWritableDatabase();
            // no breed 99
            assertThrows(SQLiteConstraintException.class, () -> db.insertOrThrow("herd", null, values("_id", 1,
                    "breed_id", 99, "size", 1, "optimalWeight", 0.0, "averageAge", 1.0, "terrain", "Flat",
                    "distanceWalked", 0.0, "conditionCurrent", 5.0, "conditionPlanned", 5.0, "production", 0.0,
                    "calving", "2014-08-01")));
            helper.close();
        }
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
     * Integer and Double values are stored as numbers, and any other value is cast to String, so a
     * Long throws ClassCastException. For example, values("name", "Creek", "area", 4.5) stores
     * text Creek and the number 4.5.
     */
    static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Integer) values.put((String) pairs[i], (Integer) value);
            else if (value instanceof Double) values.put((String) pairs[i], (Double) value);
            else values.put((String) pairs[i], (String) value);
        }
        return values;
    }

    /**
     * A null where clause counts every row of the table.
     */
    private static int count(SQLiteDatabase db, String table, String where) {
        Cursor c = db.query(table, null, where, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        Cursor c = db.query(table, null, null, null, null, null, null);
        List<String> names = Arrays.asList(c.getColumnNames());
        c.close();
        return names;
    }

    /**
     * The query must return exactly one row. Its columns are read as doubles in order against
     * expected, so an integer 400 compares as 400.0, within 1e-9.
     */
    private static void assertRow(SQLiteDatabase db, String sql, double... expected) {
        Cursor c = db.rawQuery(sql, null);
        assertEquals(sql, 1, c.getCount());
        c.moveToFirst();
        for (int i = 0; i < expected.length; i++) assertEquals(sql, expected[i], c.getDouble(i), 1e-9);
        c.close();
    }
}
