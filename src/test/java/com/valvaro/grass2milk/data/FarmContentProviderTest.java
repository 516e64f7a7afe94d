/*
 * Runs FarmContentProvider and EntityManager on the real database through the application's
 * ContentResolver, with the same rows inserted before each test. Reads go through list URIs, ID
 * URIs and the combo URIs that join herds to breeds and plans. In the combo cursor, columns are
 * named by table prefix plus column, and each row fills only its own kind's columns. Writes are
 * checked by row counts, by reading back through the ID URI and by the URI the provider last
 * notified, which ShadowContentResolver records. Failing URIs and deletes blocked by references
 * must throw, and EntityManager must build linked Herd objects from one combo cursor and save,
 * update and delete single rows.
 */
package com.valvaro.grass2milk.data;

import static com.valvaro.grass2milk.data.FarmContentProvider.Queries;
import static com.valvaro.grass2milk.data.FarmContentProvider.Uris;
import static com.valvaro.grass2milk.data.FarmDatabaseHelperTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.util.SparseArray;

import com.valvaro.grass2milk.data.models.Herd;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.data.models.PastureFeedingPlan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The provider and EntityManager on the real database. The fixture, on top of the default breeds
 * (1 Friesian ... 4), crops (2 Turnips, 3 Kale) and supplements (2 Pasture silage, 4 Palm kernel):
 * herd 7 (Jersey, breed 2) and herd 8 (Friesian, breed 1); paddocks 1 North and 2 South; pasture
 * plans 1 (herd 7, North), 2 (herd 8, South), 3 (herd 7, South); crop plans 1 (herd 8, North, Kale),
 * 2 (herd 7, South, Turnips); supplement plans 1 (herd 7, Palm kernel), 2 (herd 8, Pasture silage).
 */
@RunWith(RobolectricTestRunner.class)
public class FarmContentProviderTest {

    /**
     * Every query, insert, update and delete in this class goes through this one resolver, so its
     * shadow sees every notification.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Herds get explicit ids 7 and 8, while paddocks and plans take their rowids from insert
     * order: North 1, South 2, pasture plans 1 to 3 and so on. The numbers in the class comment
     * and in every test depend on this order.
     */
    @Before
    public void fixture() {
        insert(Queries.HERD, herd(7, 2));
        insert(Queries.HERD, herd(8, 1));
        insert(Queries.PADDOCK, values("inRotation", "true", "name", "North", "area", 10.0));
        insert(Queries.PADDOCK, values("inRotation", "true", "name", "South", "area", 6.0));
        insert(Queries.PASTURE_FEEDING_PLAN, pasturePlan(7, 1));
        insert(Queries.PASTURE_FEEDING_PLAN, pasturePlan(8, 2));
        insert(Queries.PASTURE_FEEDING_PLAN, pasturePlan(7, 2));
        insert(Queries.CROP_FEEDING_PLAN, cropPlan(8, 1, 3));
        insert(Queries.CROP_FEEDING_PLAN, cropPlan(7, 2, 2));
        insert(Queries.SUPPLEMENT_FEEDING_PLAN, supplementPlan(7, 4));
        insert(Queries.SUPPLEMENT_FEEDING_PLAN, supplementPlan(8, 2));
    }

    @Test
    public void listSingleRowAndComboUrisReturnTheirRows() {
        // list: row count; single row: one row, with a prefixed column and its rowid
        Object[][] tables = {
                {Queries.HERD, Queries.HERD_ID, "herd", "size", 2, 8, "80"},
                {Queries.BREED, Queries.BREED_ID, "breed", "name", 4, 2, "Jersey"},
                {Queries.PADDOCK, Queries.PADDOCK_ID, "paddock", "name", 2, 2, "South"},
                {Queries.CROP, Queries.CROP_ID, "crop", "name", 5, 3, "Kale"},
                {Queries.SUPPLEMENT, Queries.SUPPLEMENT_ID, "supplement", "name", 5, 4, "Palm kernel"},
                {Queries.PASTURE_FEEDING_PLAN, Queries.PASTURE_FEEDING_PLAN_ID, "pasturefeedingplan", "herdId", 3, 2, "8"},
                {Queries.CROP_FEEDING_PLAN, Queries.CROP_FEEDING_PLAN_ID, "cropfeedingplan", "cropId", 2, 2, "2"},
                {Queries.SUPPLEMENT_FEEDING_PLAN, Queries.SUPPLEMENT_FEEDING_PLAN_ID, "supplementfeedingplan", "supplementId", 2, 2, "2"}};
        for (Object[] t : tables) {
            Cursor list = resolver.query(Uris.to((Integer) t[0]), null, null, null, null);
            // Breed, crop and supplement counts of 4, 5 and 5 come from the default rows alone,
            // since the setup adds none of those.
            assertEquals(t[2] + " list", t[4], list.getCount());
            Cursor row = resolver.query(Uris.to((Integer) t[1], (Integer) t[5]), null, null, null, null);
            assertEquals(t[2] + " row", 1, row.getCount());
            row.moveToFirst();
            // Columns come back with the table name as prefix, so herd size is read as "herdsize"
            // and pasture plan herd as "pasturefeedingplanherdId".
            assertEquals(t[2] + " row", t[6], row.getString(row.getColumnIndexOrThrow(t[2] + "" + t[3])));
            // The row's rowid is also exposed, as prefix plus "rowid", and must equal the id in
            // the URI.
            assertEquals(t[2] + " rowid", (int) (Integer) t[5], row.getInt(row.getColumnIndexOrThrow(t[2] + "rowid")));
            // A list URI filtered by rowid must give the same single row as the ID URI.
            assertEquals(t[2] + " where", 1, resolver.query(Uris.to((Integer) t[0]), null, "rowid=?",
                    new String[]{"" + t[5]}, null).getCount());
        }
        // list URIs take selection, arguments and sort order
        Cursor sorted = resolver.query(Uris.to(Queries.HERD), null, "size > ?", new String[]{"0"}, "_id DESC");
        sorted.moveToFirst();
        assertEquals(8, sorted.getInt(sorted.getColumnIndexOrThrow("_id")));

        // herd with its breed
        assertEquals("Jersey Friesian", herdBreeds(Uris.to(Queries.HERD_INCLUDE_BREED)));
        assertEquals("Friesian", herdBreeds(Uris.to(Queries.HERD_INCLUDE_BREED_ID, 8)));

        // herd with all: a herd row and one row per plan, 2 + 2 + 3 + 2; by id only herd 7's rows
        assertEquals("cropfeedingplan 7 Turnips South, cropfeedingplan 8 Kale North, herd 7 Jersey, herd 8 Friesian, "
                + "pasturefeedingplan 7 North, pasturefeedingplan 7 South, pasturefeedingplan 8 South, "
                + "supplementfeedingplan 7 Palm kernel, supplementfeedingplan 8 Pasture silage",
                comboRows(Uris.to(Queries.HERD_INCLUDE_ALL)));
        assertEquals("cropfeedingplan 7 Turnips South, herd 7 Jersey, pasturefeedingplan 7 North, "
                + "pasturefeedingplan 7 South, supplementfeedingplan 7 Palm kernel",
                comboRows(Uris.to(Queries.HERD_INCLUDE_ALL_ID, 7)));
    }

    @Test
    public void writesAddressOneOrManyRowsAndNotifyTheirUri() {
        // per table: a valid row, a column to change and the value to change it to
        Object[][] tables = {
                {Queries.HERD, Queries.HERD_ID, "herd", "size", 55, 7},
                {Queries.BREED, Queries.BREED_ID, "breed", "name", "Shorthorn", 1},
                {Queries.PADDOCK, Queries.PADDOCK_ID, "paddock", "name", "Hill", 1},
                {Queries.CROP, Queries.CROP_ID, "crop", "name", "Oats", 1},
                {Queries.SUPPLEMENT, Queries.SUPPLEMENT_ID, "supplement", "name", "Straw", 1},
                {Queries.PASTURE_FEEDING_PLAN, Queries.PASTURE_FEEDING_PLAN_ID, "pasturefeedingplan", "fraction", 75.5, 1},
                {Queries.CROP_FEEDING_PLAN, Queries.CROP_FEEDING_PLAN_ID, "cropfeedingplan", "fraction", 75.5, 1},
                {Queries.SUPPLEMENT_FEEDING_PLAN, Queries.SUPPLEMENT_FEEDING_PLAN_ID, "supplementfeedingplan", "tonnesFed", 75.5, 1}};
        // The rows array matches tables by index. Each entry is a valid new row for that table,
        // with plans pointing at existing herds, paddocks, crops and supplements.
        ContentValues[] rows = {herd(0, 1), values("name", "Ayr", "standardWeight", 470.0,
                "milkFatPercentage", 4.3, "milkProteinPercentage", 3.5),
                values("inRotation", "false", "name", "East", "area", 3.0),
                values("name", "Rape", "yield", 9000.0, "me", 11.0, "wastage", 20.0),
                values("name", "Oaten hay", "dryMatter", 85.0, "wastage", 15.0, "me", 9.0),
                pasturePlan(8, 1), cropPlan(7, 1, 3), supplementPlan(8, 1)};
        ShadowContentResolver shadow = shadowOf(resolver);
        for (int i = 0; i < tables.length; i++) {
            Object[] t = tables[i];
            int list = (Integer) t[0], single = (Integer) t[1];
            String table = (String) t[2], column = (String) t[3];
            long[] ids = new long[3];
            for (int r = 0; r < 3; r++) {
                // The same herd values are inserted three times, so each needs its own _id (20,
                // 21, 22); other tables get fresh rowids from the database.
                if (i == 0) rows[0].put("_id", 20 + r);
                Uri uri = resolver.insert(Uris.to(list), rows[i]);
                ids[r] = Long.parseLong(uri.getLastPathSegment());
                // An insert on a list URI must return the ID URI of the new row, built the same
                // way as Uris.to with the ID code.
                assertEquals(Uris.to(single, ids[r]), uri);
                assertEquals(table, uri, lastNotified(shadow));
                assertEquals(table, 1, resolver.query(uri, null, null, null, null).getCount());
            }
            ContentValues change = values(column, t[4]);
            Uri third = Uris.to(single, ids[2]);
            // Updating through the ID URI must touch only that row: the third row changes and the
            // first does not.
            assertEquals(table, 1, resolver.update(third, change, null, null));
            assertEquals(table, third, lastNotified(shadow));
            assertEquals(table, "" + t[4], value(single, ids[2], table + column));
            assertNotEquals(table, "" + t[4], value(single, ids[0], table + column));
            String many = "rowid IN (?,?)";
            String[] firstTwo = {"" + ids[0], "" + ids[1]};
            // An update on the list URI with a selection changes the first two rows, and the
            // notification is for the list URI, not for each row.
            assertEquals(table, 2, resolver.update(Uris.to(list), change, many, firstTwo));
            assertEquals(table, Uris.to(list), lastNotified(shadow));
            assertEquals(table, "" + t[4], value(single, ids[1], table + column));
            // Deleting by the ID URI removes the third row, after which value returns null for it.
            assertEquals(table, 1, resolver.delete(third, null, null));
            assertEquals(table, third, lastNotified(shadow));
            assertNull(table, value(single, ids[2], table + column));
            assertEquals(table, 2, resolver.delete(Uris.to(list), many, firstTwo));
            assertEquals(table, Uris.to(list), lastNotified(shadow));
            assertNull(table, value(single, ids[0], table + column));
            // The setup row named in t[5] must still be there, which shows the selected deletes
            // reached only the three new rows.
            assertEquals(table, "" + t[5], value(single, (Integer) t[5], table + "rowid"));
        }
    }

    @Test
    public void unknownUrisAndDeletingReferencedRowsThrow() {
        // The path "cow" matches no URI pattern, so query and delete must reject it with
        // IllegalArgumentException.
        Uri unknown = Uri.parse("content://" + FarmContentProvider.AUTHORITY + "/cow");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        // combo and ID URIs take no writes
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(Uris.to(Queries.HERD_INCLUDE_ALL), herd(9, 1)));
        assertThrows(IllegalArgumentException.class,
                () -> resolver.update(Uris.to(Queries.HERD_INCLUDE_BREED_ID, 7), herd(7, 1), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        // breed 2 has herd 7; paddock 1 and herd 8 have plans
        assertThrows(SQLiteConstraintException.class, () -> resolver.delete(Uris.to(Queries.BREED_ID, 2), null, null));
        assertThrows(SQLiteConstraintException.class, () -> resolver.delete(Uris.to(Queries.PADDOCK_ID, 1), null, null));
        assertThrows(SQLiteConstraintException.class,
                () -> resolver.delete(Uris.to(Queries.HERD), "_id=?", new String[]{"8"}));
        // After the failed breed delete, all 4 breeds are still present.
        assertEquals(4, count(Queries.BREED));
        // herd 7 exists, so nothing is stored and no row URI comes back
        assertThrows(SQLException.class, () -> resolver.insert(Uris.to(Queries.HERD), herd(7, 1)));
    }

    @Test
    public void entityManagerLinksHerdsToTheirOwnPlans() {
        EntityManager entityManager = new EntityManager(RuntimeEnvironment.getApplication());
        // The same combo URI as in the read test is used; EntityManager.get turns its one cursor
        // into Herd objects keyed by herd id.
        Cursor cursor = resolver.query(Uris.to(Queries.HERD_INCLUDE_ALL), null, null, null, null);
        SparseArray<Herd> herds = entityManager.get(Herd.class, cursor);
        assertEquals(2, herds.size());
        Herd seven = herds.get(7), eight = herds.get(8);
        assertEquals("Jersey", seven.breed.name);
        assertEquals("Friesian", eight.breed.name);
        // Each herd's pasture plans must name their paddocks in the order shown: herd 7 has North
        // then South.
        assertEquals("North South", paddocks(seven.pastureFeedingPlans));
        assertEquals("South", paddocks(eight.pastureFeedingPlans));
        // The plan must point back to the same Herd instance, not to a copy built from the same
        // row.
        assertSame(seven, seven.pastureFeedingPlans.get(0).herd);
        assertEquals(1, seven.cropFeedingPlans.size());
        assertEquals("Turnips", seven.cropFeedingPlans.get(0).crop.name);
        assertEquals("South", seven.cropFeedingPlans.get(0).paddock.name);
        assertEquals("Kale", eight.cropFeedingPlans.get(0).crop.name);
        assertEquals("North", eight.cropFeedingPlans.get(0).paddock.name);
        assertEquals(1, seven.supplementFeedingPlans.size());
        assertEquals("Palm kernel", seven.supplementFeedingPlans.get(0).supplement.name);
        assertEquals("Pasture silage", eight.supplementFeedingPlans.get(0).supplement.name);
        // The back link is also checked for a supplement plan of the other herd.
        assertSame(eight, eight.supplementFeedingPlans.get(0).herd);
    }

    @Test
    public void entityManagerSavesThenUpdatesTheSameRowAndSkipsUnsavedDeletes() {
        EntityManager entityManager = new EntityManager(RuntimeEnvironment.getApplication());
        Paddock paddock = new Paddock();
        paddock.name = "West";
        paddock.inRotation = "true";
        paddock.area = 2.5;
        entityManager.save(paddock);
        // The new paddock gets rowId 3 because the two setup paddocks took 1 and 2, and save
        // writes the rowid back into the object.
        assertEquals(3, paddock.rowId);
        paddock.area = 4.0;
        // A second save of an object that has a rowId updates that row, so the count stays at 3
        // and the read-back area is the new 4.0.
        entityManager.save(paddock);
        assertEquals(3, count(Queries.PADDOCK));
        Cursor row = resolver.query(Uris.to(Queries.PADDOCK_ID, 3), null, null, null, null);
        assertEquals(4.0, entityManager.first(Paddock.class, row).area, 0);

        // The number of notified URIs is taken first, so the next check can show that deleting a
        // plan that was never saved sends no notification.
        int notified = shadowOf(resolver).getNotifiedUris().size();
        assertEquals(0, entityManager.delete(new PastureFeedingPlan()));
        assertEquals(notified, shadowOf(resolver).getNotifiedUris().size());
        assertEquals(3, count(Queries.PASTURE_FEEDING_PLAN));
        // Paddock 3 has no plans pointing at it, so this delete succeeds where deleting paddock 1
        // threw.
        assertEquals(1, entityManager.delete(paddock));
        assertEquals(2, count(Queries.PADDOCK));
        assertNull(entityManager.first(Paddock.class, resolver.query(Uris.to(Queries.PADDOCK_ID, 3), null, null, null, null)));
    }

    /**
     * The returned URI is ignored; setup rows are only ever read back through their known ids.
     */
    private void insert(int list, ContentValues values) {
        resolver.insert(Uris.to(list), values);
    }

    private int count(int list) {
        return resolver.query(Uris.to(list), null, null, null, null).getCount();
    }

    /** A column of the row behind an ID URI, null if there is no row. */
    private String value(int single, long id, String column) {
        Cursor c = resolver.query(Uris.to(single, id), null, null, null, null);
        // Columns are named with the table prefix, so callers pass, for example, "herdsize" or
        // "breedrowid".
        return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
    }

    /**
     * Gives the most recent notification; calling it before any write would fail on index -1.
     */
    private static Uri lastNotified(ShadowContentResolver shadow) {
        List<ShadowContentResolver.NotifiedUri> uris = shadow.getNotifiedUris();
        return uris.get(uris.size() - 1).uri;
    }

    /**
     * Reads breedname from every row in cursor order and joins the names with spaces.
     */
    private String herdBreeds(Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(c.getColumnIndexOrThrow("breedname")));
        }
        return String.join(" ", names);
    }

    /** Each row as its kind, its herd and the names joined to it, sorted. */
    private String comboRows(Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            for (String kind : new String[]{"herd", "supplementfeedingplan", "cropfeedingplan", "pasturefeedingplan"}) {
                // A combo row belongs to a kind only when that kind's rowid column is non-null, so
                // this skips the kinds whose columns the row leaves empty.
                if (c.isNull(c.getColumnIndexOrThrow(kind + "rowid"))) continue;
                // A herd row names its herd by "herd_id" and plan rows by prefix plus "herdId", so
                // both end up as the herd number.
                String row = kind + " " + c.getInt(c.getColumnIndexOrThrow(kind + (kind.equals("herd") ? "_id" : "herdId")));
                // Any non-null joined name is appended in this fixed order. For example, crop plan
                // 2 gives "cropfeedingplan 7 Turnips South": crop name first, then paddock name.
                for (String joined : new String[]{"breedname", "supplementname", "cropname", "paddockname"}) {
                    String name = c.getString(c.getColumnIndexOrThrow(joined));
                    if (name != null) row += " " + name;
                }
                rows.add(row);
            }
        }
        // Sorting makes the result independent of the order in which the provider returns combo
        // rows.
        Collections.sort(rows);
        return String.join(", ", rows);
    }

    /**
     * Joins paddock names in list order, so the assertion also checks the order of the plans.
     */
    private static String paddocks(List<PastureFeedingPlan> plans) {
        List<String> names = new ArrayList<>();
        for (PastureFeedingPlan plan : plans) names.add(plan.paddock.name);
        return String.join(" ", names);
    }

    /**
     * Size is id * 10, which gives herd 8 its checked size of 80 and both setup herds a size above
     * 0; the other values only have to be valid.
     */
    private static ContentValues herd(int id, int breedId) {
        return values("_id", id, "breed_id", breedId, "size", id * 10, "optimalWeight", 0.0, "averageAge", 5.0,
                "terrain", "Flat", "distanceWalked", 1.0, "conditionCurrent", 4.5, "conditionPlanned", 5.0,
                "production", 1.6, "calving", "2014-08-01");
    }

    /**
     * All pasture plans share these values; only the herd and paddock ids tell them apart in the
     * assertions.
     */
    private static ContentValues pasturePlan(int herdId, int paddockId) {
        return values("herdId", herdId, "paddockId", paddockId, "fraction", 50.0, "pregrazingCover", 2500.0,
                "postgrazingCover", 1500.0, "pastureQuality", 11.0);
    }

    /**
     * Arguments are herd, paddock, then crop, so cropPlan(8, 1, 3) is herd 8 on North with Kale.
     */
    private static ContentValues cropPlan(int herdId, int paddockId, int cropId) {
        return values("herdId", herdId, "paddockId", paddockId, "fraction", 25.0, "cropId", cropId);
    }

    private static ContentValues supplementPlan(int herdId, int supplementId) {
        return values("herdId", herdId, "supplementId", supplementId, "tonnesFed", 1.5);
    }
}
