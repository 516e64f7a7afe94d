/*
 * Exposes the farm SQLite database through Android's ContentProvider interface by mapping content
 * URIs to tables and to prebuilt SQL. Uris registers each path string under AUTHORITY with a
 * UriMatcher keyed by a Queries code. query, insert, delete and update call Uris.match on the
 * incoming URI and switch on that code to pick a table name or one of the QUERY_* strings, which
 * QueryBuilder assembles once when the class loads. All four operations share the single
 * FarmDatabaseHelper field, close the database on SQLiteException before rethrowing, and announce
 * writes through the content resolver so that watched cursors can refresh.
 */
package com.valvaro.grass2milk.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valvaro.grass2milk.data.models.Breed;
import com.valvaro.grass2milk.data.models.Crop;
import com.valvaro.grass2milk.data.models.CropFeedingPlan;
import com.valvaro.grass2milk.data.models.Herd;
import com.valvaro.grass2milk.data.models.Paddock;
import com.valvaro.grass2milk.data.models.PastureFeedingPlan;
import com.valvaro.grass2milk.data.models.Supplement;
import com.valvaro.grass2milk.data.models.SupplementFeedingPlan;

/**
 * Each public operation first resolves its URI to a Queries code. An unregistered URI yields
 * UriMatcher.NO_MATCH, which no case handles, so it ends in the default branch's
 * IllegalArgumentException.
 */
public class FarmContentProvider extends ContentProvider {

    /**
     * Every path in Uris is registered under this authority, and Uris.to puts it in every URI it
     * builds. A URI with any other authority never matches and is rejected by each operation.
     */
    public static final String AUTHORITY = "com.valvaro.grass2milk.data.contentprovider";
    /**
     * Shared by all four operations and replaced by resetDatabase. Each operation asks it for a
     * database at the start of the call rather than keeping one, so a reset takes effect on the
     * next call.
     */
    private FarmDatabaseHelper database;

    /**
     * Only constructs the helper, and returning true reports the provider as loaded. The database
     * itself is requested later, inside each operation.
     */
    @Override
    public boolean onCreate() {
        database = new FarmDatabaseHelper(getContext());
        return true;
    }

    /**
     * Closes the current helper and swaps in a new one built from the same context. The next call
     * to query, insert, delete or update therefore gets its database from the new helper.
     */
    public void resetDatabase() {
        database.close();
        database = new FarmDatabaseHelper(getContext());
    }

    /**
     * For list URIs, builds the SQL by appending an optional WHERE and ORDER BY to a QUERY_*
     * string. For single-row and combined URIs, it binds the id from the URI instead, then returns
     * the raw cursor. Example: a breed URI with selection "name=?", args {"Jersey"} and sort
     * "name" runs QUERY_BREED + " WHERE name=? ORDER BY name".
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = database.getReadableDatabase();

        try {
            // Only the list cases use extra. The id and combined cases below ignore selection,
            // selectionArgs and sortOrder entirely.
            String extra = "";

            // The list constants are built without a where() call, so this adds the only WHERE
            // clause. An empty or null selection adds nothing, and every row of the table comes
            // back.
            if (!TextUtils.isEmpty(selection)) {
                extra += " WHERE " + selection;
            }

            // ORDER BY has to follow WHERE in SQL, which is why sortOrder is appended second.
            if (!TextUtils.isEmpty(sortOrder)) {
                extra += " ORDER BY " + sortOrder;
            }

            // For an id URI such as herd/7 this is "7". For a list URI it is the table segment,
            // which the list cases never read.
            String id = uri.getLastPathSegment();
            Cursor c;
            switch (Uris.match(uri)) {
                case Queries.HERD:
                    // Every list query binds selectionArgs to the placeholders in selection.
                    c = db.rawQuery(QUERY_HERD + extra, selectionArgs);
                    break;
                // The combined herd listing runs its UNION ALL string unchanged with no bound
                // arguments, so callers cannot filter or sort it through this method.
                case Queries.HERD_INCLUDE_ALL:
                    c = db.rawQuery(QUERY_HERD_INCLUDE_ALL, null);
                    break;
                case Queries.HERD_INCLUDE_BREED:
                    c = db.rawQuery(QUERY_HERD_INCLUDE_BREED, null);
                    break;
                // The id string fills the single ? that where("herd", "_id", "?") places in
                // QUERY_HERD_ID.
                case Queries.HERD_ID:
                    c = db.rawQuery(QUERY_HERD_ID, new String[]{id});
                    break;
                case Queries.HERD_INCLUDE_BREED_ID:
                    c = db.rawQuery(QUERY_HERD_INCLUDE_BREED_ID, new String[]{id});
                    break;
                // QUERY_HERD_INCLUDE_ALL_ID has one ? per UNION ALL branch: herd._id,
                // supplementfeedingplan.herdId, cropfeedingplan.herdId and
                // pasturefeedingplan.herdId, in that order. The same id fills all four, so for
                // herd 7 the cursor holds that herd's row plus every feeding-plan row whose herdId
                // is 7. Adding or removing a branch means changing this array's length too.
                case Queries.HERD_INCLUDE_ALL_ID:
                    c = db.rawQuery(QUERY_HERD_INCLUDE_ALL_ID, new String[]{id, id, id, id});
                    break;
                case Queries.BREED:
                    c = db.rawQuery(QUERY_BREED + extra, selectionArgs);
                    break;
                case Queries.BREED_ID:
                    c = db.rawQuery(QUERY_BREED_ID, new String[]{id});
                    break;
                case Queries.PADDOCK:
                    c = db.rawQuery(QUERY_PADDOCK + extra, selectionArgs);
                    break;
                case Queries.PADDOCK_ID:
                    c = db.rawQuery(QUERY_PADDOCK_ID, new String[]{id});
                    break;
                case Queries.SUPPLEMENT:
                    c = db.rawQuery(QUERY_SUPPLEMENT + extra, selectionArgs);
                    break;
                case Queries.SUPPLEMENT_ID:
                    c = db.rawQuery(QUERY_SUPPLEMENT_ID, new String[]{id});
                    break;
                case Queries.CROP:
                    c = db.rawQuery(QUERY_CROP + extra, selectionArgs);
                    break;
                case Queries.CROP_ID:
                    c = db.rawQuery(QUERY_CROP_ID, new String[]{id});
                    break;
                case Queries.PASTURE_FEEDING_PLAN:
                    c = db.rawQuery(QUERY_PASTURE_FEEDING_PLAN + extra, selectionArgs);
                    break;
                case Queries.PASTURE_FEEDING_PLAN_ID:
                    c = db.rawQuery(QUERY_PASTURE_FEEDING_PLAN_ID, new String[]{id});
                    break;
                case Queries.CROP_FEEDING_PLAN:
                    c = db.rawQuery(QUERY_CROP_FEEDING_PLAN + extra, selectionArgs);
                    break;
                case Queries.CROP_FEEDING_PLAN_ID:
                    c = db.rawQuery(QUERY_CROP_FEEDING_PLAN_ID, new String[]{id});
                    break;
                case Queries.SUPPLEMENT_FEEDING_PLAN:
                    c = db.rawQuery(QUERY_SUPPLEMENT_FEEDING_PLAN + extra, selectionArgs);
                    break;
                case Queries.SUPPLEMENT_FEEDING_PLAN_ID:
                    c = db.rawQuery(QUERY_SUPPLEMENT_FEEDING_PLAN_ID, new String[]{id});
                    break;
                // Reached for any URI not registered in Uris, which is when match returns
                // NO_MATCH.
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            // Registers the cursor with the resolver so that a notifyChange on this URI, or on one
            // beneath it (such as herd/7 under herd), tells its observers the data changed.
            // insert, delete and update issue those calls.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        } catch (SQLiteException e) {
            db.close();
            throw e;
        }

    }

    /**
     * Reports no MIME type for any URI, including registered ones.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = Uris.match(uri);
        SQLiteDatabase db = database.getWritableDatabase();

        try {
            Uri resultUri;
            long rowid;
            switch (match) {
                case Queries.HERD:
                    rowid = db.insert("herd", null, values);
                    // The result URI is built from rowid before the -1 check below, but it is only
                    // announced or returned once that check passes.
                    resultUri = Uris.to(Queries.HERD_ID, rowid);
                    break;
                case Queries.BREED:
                    rowid = db.insert("breed", null, values);
                    resultUri = Uris.to(Queries.BREED_ID, rowid);
                    break;
                case Queries.PADDOCK:
                    rowid = db.insert("paddock", null, values);
                    resultUri = Uris.to(Queries.PADDOCK_ID, rowid);
                    break;
                case Queries.SUPPLEMENT:
                    rowid = db.insert("supplement", null, values);
                    resultUri = Uris.to(Queries.SUPPLEMENT_ID, rowid);
                    break;
                case Queries.CROP:
                    rowid = db.insert("crop", null, values);
                    resultUri = Uris.to(Queries.CROP_ID, rowid);
                    break;
                case Queries.PASTURE_FEEDING_PLAN:
                    rowid = db.insert("pasturefeedingplan", null, values);
                    resultUri = Uris.to(Queries.PASTURE_FEEDING_PLAN_ID, rowid);
                    break;
                case Queries.CROP_FEEDING_PLAN:
                    rowid = db.insert("cropfeedingplan", null, values);
                    resultUri = Uris.to(Queries.CROP_FEEDING_PLAN_ID, rowid);
                    break;
                case Queries.SUPPLEMENT_FEEDING_PLAN:
                    rowid = db.insert("supplementfeedingplan", null, values);
                    resultUri = Uris.to(Queries.SUPPLEMENT_FEEDING_PLAN_ID, rowid);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // SQLiteDatabase.insert returns -1 rather than throwing when the row is rejected, so
            // the failure is turned into an exception here. That exception is an
            // android.database.SQLException, not an SQLiteException, so the catch below does not
            // close the database for it.
            if (rowid == -1) throw new SQLException("Failed to insert row into " + uri);
            // The change is announced on the new row's URI. Because cursors register for
            // descendants, this also reaches cursors opened on the parent list URI, such as herd.
            getContext().getContentResolver().notifyChange(resultUri, null);
            return resultUri;
        } catch (SQLiteException e) {
            db.close();
            throw e;
        }
    }

    /**
     * List URIs delete every row matching selection and selectionArgs, and a null selection
     * deletes every row of that table. Id URIs ignore both and delete the single row whose rowid
     * equals the last path segment. Returns the count SQLite reports, which is 0 when nothing
     * matched.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database.getWritableDatabase();

        try {
            int rows;
            switch (Uris.match(uri)) {
                case Queries.HERD:
                    rows = db.delete("herd", selection, selectionArgs);
                    break;
                case Queries.HERD_ID:
                    // The matcher's # only accepts a segment of digits, so the value bound here is
                    // numeric; herd/7 deletes the herd row with rowid 7.
                    rows = db.delete("herd", "rowid=?", new String[]{uri.getLastPathSegment()});
                    break;
                case Queries.BREED:
                    rows = db.delete("breed", selection, selectionArgs);
                    break;
                case Queries.BREED_ID:
                    rows = db.delete("breed", "rowid=?", new String[]{uri.getLastPathSegment()});
                    break;
                case Queries.PADDOCK:
                    rows = db.delete("paddock", selection, selectionArgs);
                    break;
                case Queries.PADDOCK_ID:
                    rows = db.delete("paddock", "rowid=?", new String[]{uri.getLastPathSegment()});
                    break;
                case Queries.SUPPLEMENT:
                    rows = db.delete("supplement", selection, selectionArgs);
                    break;
                case Queries.SUPPLEMENT_ID:
                    rows = db.delete("supplement", "rowid=?", new String[]{uri.getLastPathSegment()});
                    break;
                case Queries.CROP:
                    rows = db.delete("crop", selection, selectionArgs);
                    break;
                case Queries.CROP_ID:
                    rows = db.delete("crop", "rowid=?", new String[]{uri.getLastPathSegment()});
                    break;
                case Queries.PASTURE_FEEDING_PLAN:
                    rows = db.delete("pasturefeedingplan", selection, selectionArgs);
                    break;
                case Queries.PASTURE_FEEDING_PLAN_ID:
                    rows = db.delete("pasturefeedingplan", "rowid=?", new String[]{uri.getLastPathSegment()});
                    break;
                case Queries.CROP_FEEDING_PLAN:
                    rows = db.delete("cropfeedingplan", selection, selectionArgs);
                    break;
                case Queries.CROP_FEEDING_PLAN_ID:
                    rows = db.delete("cropfeedingplan", "rowid=?", new String[]{uri.getLastPathSegment()});
                    break;
                case Queries.SUPPLEMENT_FEEDING_PLAN:
                    rows = db.delete("supplementfeedingplan", selection, selectionArgs);
                    break;
                case Queries.SUPPLEMENT_FEEDING_PLAN_ID:
                    rows = db.delete("supplementfeedingplan", "rowid=?", new String[]{uri.getLastPathSegment()});
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // The request URI is announced even when rows is 0, so observers may re-query after a
            // delete that removed nothing.
            getContext().getContentResolver().notifyChange(uri, null);
            return rows;
        } catch (SQLiteException e) {
            db.close();
            throw e;
        }
    }


    /**
     * Follows the same URI rules as delete. List URIs apply values to rows matching selection, or
     * to every row when selection is null. Id URIs change the one row with that rowid. Returns the
     * number of rows SQLite reports as changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database.getWritableDatabase();

        try {
            int rows;
            switch (Uris.match(uri)) {
                case Queries.HERD:
                    rows = db.update("herd", values, selection, selectionArgs);
                    break;
                case Queries.HERD_ID:
                    rows = db.update("herd", values, "rowid=?", new String[]{uri.getLastPathSegment()});
                    break;
                case Queries.BREED:
                    rows = db.update("breed", values, selection, selectionArgs);
                    break;
                case Queries.BREED_ID:
                    rows = db.update("breed", values, "rowid=?", new String[]{uri.getLastPathSegment()});
                    break;
                case Queries.PADDOCK:
                    rows = db.update("paddock", values, selection, selectionArgs);
                    break;
                case Queries.PADDOCK_ID:
                    rows = db.update("paddock", values, "rowid=?", new String[]{uri.getLastPathSegment()});
                    break;
                case Queries.SUPPLEMENT:
                    rows = db.update("supplement", values, selection, selectionArgs);
                    break;
                case Queries.SUPPLEMENT_ID:
                    rows = db.update("supplement", values, "rowid=?", new String[]{uri.getLastPathSegment()});
                    break;
                case Queries.CROP:
                    rows = db.update("crop", values, selection, selectionArgs);
                    break;
                case Queries.CROP_ID:
                    rows = db.update("crop", values, "rowid=?", new String[]{uri.getLastPathSegment()});
                    break;
                case Queries.PASTURE_FEEDING_PLAN:
                    rows = db.update("pasturefeedingplan", values, selection, selectionArgs);
                    break;
                case Queries.PASTURE_FEEDING_PLAN_ID:
                    rows = db.update("pasturefeedingplan", values, "rowid=?", new String[]{uri.getLastPathSegment()});
                    break;
                case Queries.CROP_FEEDING_PLAN:
                    rows = db.update("cropfeedingplan", values, selection, selectionArgs);
                    break;
                case Queries.CROP_FEEDING_PLAN_ID:
                    rows = db.update("cropfeedingplan", values, "rowid=?", new String[]{uri.getLastPathSegment()});
                    break;
                case Queries.SUPPLEMENT_FEEDING_PLAN:
                    rows = db.update("supplementfeedingplan", values, selection, selectionArgs);
                    break;
                case Queries.SUPPLEMENT_FEEDING_PLAN_ID:
                    rows = db.update("supplementfeedingplan", values, "rowid=?", new String[]{uri.getLastPathSegment()});
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // As in delete, only the URI written to is announced. Cursors opened on
            // herd_include_breed or herd_include_all are on paths outside it, so this call does
            // not notify them.
            getContext().getContentResolver().notifyChange(uri, null);
            return rows;
        } catch (SQLiteException e) {
            db.close();
            throw e;
        }
    }

    /**
     * The herd list form adds an .id("herd", "_id") call before the projection. query() appends
     * the caller's WHERE and ORDER BY text directly after this string.
     */
    public static final String QUERY_HERD = new QueryBuilder()
            .select()
            .id("herd", "_id")
            .projection(Herd.HerdTable.class)
            .from(Herd.HerdTable.class)
            .toString();

    /**
     * Selects a single herd by _id with one ? placeholder, which query fills from the last URI
     * segment. Unlike QUERY_HERD, it has no .id(...) call.
     */
    public static final String QUERY_HERD_ID = new QueryBuilder()
            .select()
            .projection(Herd.HerdTable.class)
            .from(Herd.HerdTable.class)
            .where("herd", "_id", "?")
            .toString();

    /**
     * Returns every herd row together with its breed columns. The LEFT JOIN on breed_id and _id
     * keeps herds that have no matching breed, and their breed columns come back NULL.
     */
    public static final String QUERY_HERD_INCLUDE_BREED = new QueryBuilder()
            .select()
            .projection(Herd.HerdTable.class)
            .projection(Breed.BreedTable.class)
            .from(Herd.HerdTable.class)
            .leftJoin(Breed.BreedTable.class)
            .on("breed_id", "_id")
            .toString();

    /**
     * The same herd and breed join, restricted to one herd by a single ? on herd._id.
     */
    public static final String QUERY_HERD_INCLUDE_BREED_ID = new QueryBuilder()
            .select()
            .projection(Herd.HerdTable.class)
            .projection(Breed.BreedTable.class)
            .from(Herd.HerdTable.class)
            .leftJoin(Breed.BreedTable.class)
            .on("breed_id", "_id")
            .where("herd", "_id", "?")
            .toString();

    /**
     * Four SELECTs chained with UNION ALL give one cursor mixing herd rows, supplement-plan rows,
     * crop-plan rows and pasture-plan rows. Each branch lists the same eight tables in the same
     * order, using projection for the tables it reads and nullProjection for the rest, because
     * UNION ALL pairs columns by position. Any change to one branch's table list has to be
     * mirrored in the other three branches and in QUERY_HERD_INCLUDE_ALL_ID.
     */
    public static final String QUERY_HERD_INCLUDE_ALL = new QueryBuilder()
            .select()
            .projection(Herd.HerdTable.class)
            .projection(Breed.BreedTable.class)
            .nullProjection(PastureFeedingPlan.PastureFeedingPlanTable.class)
            .nullProjection(CropFeedingPlan.CropFeedingPlanTable.class)
            .nullProjection(SupplementFeedingPlan.SupplementFeedingPlanTable.class)
            .nullProjection(Supplement.SupplementTable.class)
            .nullProjection(Crop.CropTable.class)
            .nullProjection(Paddock.PaddockTable.class)
            .from(Herd.HerdTable.class)
            .leftJoin(Breed.BreedTable.class)
            .on("breed_id", "_id")
            .unionAll()
            .select()
            .nullProjection(Herd.HerdTable.class)
            .nullProjection(Breed.BreedTable.class)
            .nullProjection(PastureFeedingPlan.PastureFeedingPlanTable.class)
            .nullProjection(CropFeedingPlan.CropFeedingPlanTable.class)
            .projection(SupplementFeedingPlan.SupplementFeedingPlanTable.class)
            .projection(Supplement.SupplementTable.class)
            .nullProjection(Crop.CropTable.class)
            .nullProjection(Paddock.PaddockTable.class)
            .from(SupplementFeedingPlan.SupplementFeedingPlanTable.class)
            .leftJoin(Supplement.SupplementTable.class)
            .on("supplementId", "_id")
            .unionAll()
            .select()
            .nullProjection(Herd.HerdTable.class)
            .nullProjection(Breed.BreedTable.class)
            .nullProjection(PastureFeedingPlan.PastureFeedingPlanTable.class)
            .projection(CropFeedingPlan.CropFeedingPlanTable.class)
            .nullProjection(SupplementFeedingPlan.SupplementFeedingPlanTable.class)
            .nullProjection(Supplement.SupplementTable.class)
            .projection(Crop.CropTable.class)
            .projection(Paddock.PaddockTable.class)
            .from(CropFeedingPlan.CropFeedingPlanTable.class)
            .leftJoin(Paddock.PaddockTable.class)
            .on("paddockId", "_id")
            .leftJoin(Crop.CropTable.class)
            .on("cropId", "_id")
            .unionAll()
            .select()
            .nullProjection(Herd.HerdTable.class)
            .nullProjection(Breed.BreedTable.class)
            .projection(PastureFeedingPlan.PastureFeedingPlanTable.class)
            .nullProjection(CropFeedingPlan.CropFeedingPlanTable.class)
            .nullProjection(SupplementFeedingPlan.SupplementFeedingPlanTable.class)
            .nullProjection(Supplement.SupplementTable.class)
            .nullProjection(Crop.CropTable.class)
            .projection(Paddock.PaddockTable.class)
            .from(PastureFeedingPlan.PastureFeedingPlanTable.class)
            .leftJoin(Paddock.PaddockTable.class)
            .on("paddockId", "_id")
            .toString();

    /**
     * Uses the same four branches as QUERY_HERD_INCLUDE_ALL, each with its own where(). The herd
     * branch filters on herd._id and the three plan branches on their herdId column. query's
     * HERD_INCLUDE_ALL_ID case fills these four ? placeholders in that order by passing the URI id
     * four times.
     */
    public static final String QUERY_HERD_INCLUDE_ALL_ID = new QueryBuilder()
            .select()
            .projection(Herd.HerdTable.class)
            .projection(Breed.BreedTable.class)
            .nullProjection(PastureFeedingPlan.PastureFeedingPlanTable.class)
            .nullProjection(CropFeedingPlan.CropFeedingPlanTable.class)
            .nullProjection(SupplementFeedingPlan.SupplementFeedingPlanTable.class)
            .nullProjection(Supplement.SupplementTable.class)
            .nullProjection(Crop.CropTable.class)
            .nullProjection(Paddock.PaddockTable.class)
            .from(Herd.HerdTable.class)
            .leftJoin(Breed.BreedTable.class)
            .on("breed_id", "_id")
            .where("herd", "_id", "?")
            .unionAll()
            .select()
            .nullProjection(Herd.HerdTable.class)
            .nullProjection(Breed.BreedTable.class)
            .nullProjection(PastureFeedingPlan.PastureFeedingPlanTable.class)
            .nullProjection(CropFeedingPlan.CropFeedingPlanTable.class)
            .projection(SupplementFeedingPlan.SupplementFeedingPlanTable.class)
            .projection(Supplement.SupplementTable.class)
            .nullProjection(Crop.CropTable.class)
            .nullProjection(Paddock.PaddockTable.class)
            .from(SupplementFeedingPlan.SupplementFeedingPlanTable.class)
            .leftJoin(Supplement.SupplementTable.class)
            .on("supplementId", "_id")
            .where("supplementfeedingplan", "herdId", "?")
            .unionAll()
            .select()
            .nullProjection(Herd.HerdTable.class)
            .nullProjection(Breed.BreedTable.class)
            .nullProjection(PastureFeedingPlan.PastureFeedingPlanTable.class)
            .projection(CropFeedingPlan.CropFeedingPlanTable.class)
            .nullProjection(SupplementFeedingPlan.SupplementFeedingPlanTable.class)
            .nullProjection(Supplement.SupplementTable.class)
            .projection(Crop.CropTable.class)
            .projection(Paddock.PaddockTable.class)
            .from(CropFeedingPlan.CropFeedingPlanTable.class)
            .leftJoin(Paddock.PaddockTable.class)
            .on("paddockId", "_id")
            .leftJoin(Crop.CropTable.class)
            .on("cropId", "_id")
            .where("cropfeedingplan", "herdId", "?")
            .unionAll()
            .select()
            .nullProjection(Herd.HerdTable.class)
            .nullProjection(Breed.BreedTable.class)
            .projection(PastureFeedingPlan.PastureFeedingPlanTable.class)
            .nullProjection(CropFeedingPlan.CropFeedingPlanTable.class)
            .nullProjection(SupplementFeedingPlan.SupplementFeedingPlanTable.class)
            .nullProjection(Supplement.SupplementTable.class)
            .nullProjection(Crop.CropTable.class)
            .projection(Paddock.PaddockTable.class)
            .from(PastureFeedingPlan.PastureFeedingPlanTable.class)
            .leftJoin(Paddock.PaddockTable.class)
            .on("paddockId", "_id")
            .where("pasturefeedingplan", "herdId", "?")
            .toString();

    /**
     * Selects the breed list; query appends the caller's WHERE and ORDER BY to it.
     */
    public static final String QUERY_BREED = new QueryBuilder()
            .select()
            .id("breed", "_id")
            .projection(Breed.BreedTable.class)
            .from(Breed.BreedTable.class)
            .toString();

    public static final String QUERY_BREED_ID = new QueryBuilder()
            .select()
            .projection(Breed.BreedTable.class)
            .from(Breed.BreedTable.class)
            .where("breed", "_id", "?")
            .toString();

    public static final String QUERY_PADDOCK = new QueryBuilder()
            .select()
            .id("paddock", "_id")
            .projection(Paddock.PaddockTable.class)
            .from(Paddock.PaddockTable.class)
            .toString();

    /**
     * Unlike QUERY_HERD_ID and QUERY_BREED_ID, the single-row queries for paddock, supplement,
     * crop and the three plan tables keep the .id(...) call of their list form.
     */
    public static final String QUERY_PADDOCK_ID = new QueryBuilder()
            .select()
            .id("paddock", "_id")
            .projection(Paddock.PaddockTable.class)
            .from(Paddock.PaddockTable.class)
            .where("paddock", "_id", "?")
            .toString();

    public static final String QUERY_SUPPLEMENT = new QueryBuilder()
            .select()
            .id("supplement", "_id")
            .projection(Supplement.SupplementTable.class)
            .from(Supplement.SupplementTable.class)
            .toString();

    public static final String QUERY_SUPPLEMENT_ID = new QueryBuilder()
            .select()
            .id("supplement", "_id")
            .projection(Supplement.SupplementTable.class)
            .from(Supplement.SupplementTable.class)
            .where("supplement", "_id", "?")
            .toString();

    public static final String QUERY_CROP = new QueryBuilder()
            .select()
            .id("crop", "_id")
            .projection(Crop.CropTable.class)
            .from(Crop.CropTable.class)
            .toString();

    public static final String QUERY_CROP_ID = new QueryBuilder()
            .select()
            .id("crop", "_id")
            .projection(Crop.CropTable.class)
            .from(Crop.CropTable.class)
            .where("crop", "_id", "?")
            .toString();

    /**
     * The three feeding-plan queries pass "id" instead of "_id", both to .id(...) and to where()
     * in their single-row forms.
     */
    public static final String QUERY_CROP_FEEDING_PLAN = new QueryBuilder()
            .select()
            .id("cropfeedingplan", "id")
            .projection(CropFeedingPlan.CropFeedingPlanTable.class)
            .from(CropFeedingPlan.CropFeedingPlanTable.class)
            .toString();

    public static final String QUERY_CROP_FEEDING_PLAN_ID = new QueryBuilder()
            .select()
            .id("cropfeedingplan", "id")
            .projection(CropFeedingPlan.CropFeedingPlanTable.class)
            .from(CropFeedingPlan.CropFeedingPlanTable.class)
            .where("cropfeedingplan", "id", "?")
            .toString();

    public static final String QUERY_SUPPLEMENT_FEEDING_PLAN = new QueryBuilder()
            .select()
            .id("supplementfeedingplan", "id")
            .projection(SupplementFeedingPlan.SupplementFeedingPlanTable.class)
            .from(SupplementFeedingPlan.SupplementFeedingPlanTable.class)
            .toString();

    public static final String QUERY_SUPPLEMENT_FEEDING_PLAN_ID = new QueryBuilder()
            .select()
            .id("supplementfeedingplan", "id")
            .projection(SupplementFeedingPlan.SupplementFeedingPlanTable.class)
            .from(SupplementFeedingPlan.SupplementFeedingPlanTable.class)
            .where("supplementfeedingplan", "id", "?")
            .toString();

    public static final String QUERY_PASTURE_FEEDING_PLAN = new QueryBuilder()
            .select()
            .id("pasturefeedingplan", "id")
            .projection(PastureFeedingPlan.PastureFeedingPlanTable.class)
            .from(PastureFeedingPlan.PastureFeedingPlanTable.class)
            .toString();

    public static final String QUERY_PASTURE_FEEDING_PLAN_ID = new QueryBuilder()
            .select()
            .id("pasturefeedingplan", "id")
            .projection(PastureFeedingPlan.PastureFeedingPlanTable.class)
            .from(PastureFeedingPlan.PastureFeedingPlanTable.class)
            .where("pasturefeedingplan", "id", "?")
            .toString();

    /**
     * Keeps two views of the same code-to-path table. uriPaths turns a Queries code into a path
     * for building URIs, and uriMatcher turns an incoming URI back into that code. Both are filled
     * once in the static block, so a new path must be put into uriPaths there to be matchable as
     * well.
     */
    public static class Uris {
        /**
         * Constructed with NO_MATCH, the value match returns for the root URI and for any
         * unregistered path.
         */
        private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        /**
         * Keyed by Queries code. put replaces the value on a duplicate key, so two codes with
         * equal values would leave only the later path registered.
         */
        private static final SparseArray<String> uriPaths = new SparseArray<>();

        static {
            // TABLES
            uriPaths.put(Queries.HERD, "herd");
            // In UriMatcher patterns, # stands for one path segment of digits. Uris.to also
            // replaces this # with the row id.
            uriPaths.put(Queries.HERD_ID, "herd/#");

            uriPaths.put(Queries.BREED, "breed");
            uriPaths.put(Queries.BREED_ID, "breed/#");

            uriPaths.put(Queries.PADDOCK, "paddock");
            uriPaths.put(Queries.PADDOCK_ID, "paddock/#");

            uriPaths.put(Queries.SUPPLEMENT, "supplement");
            uriPaths.put(Queries.SUPPLEMENT_ID, "supplement/#");

            uriPaths.put(Queries.CROP, "crop");
            uriPaths.put(Queries.CROP_ID, "crop/#");

            uriPaths.put(Queries.PASTURE_FEEDING_PLAN, "pasturefeedingplan");
            uriPaths.put(Queries.PASTURE_FEEDING_PLAN_ID, "pasturefeedingplan/#");

            uriPaths.put(Queries.CROP_FEEDING_PLAN, "cropfeedingplan");
            uriPaths.put(Queries.CROP_FEEDING_PLAN_ID, "cropfeedingplan/#");

            uriPaths.put(Queries.SUPPLEMENT_FEEDING_PLAN, "supplementfeedingplan");
            uriPaths.put(Queries.SUPPLEMENT_FEEDING_PLAN_ID, "supplementfeedingplan/#");

            // Combo tables
            uriPaths.put(Queries.HERD_INCLUDE_BREED, "herd_include_breed");
            uriPaths.put(Queries.HERD_INCLUDE_BREED_ID, "herd_include_breed/#");

            uriPaths.put(Queries.HERD_INCLUDE_ALL, "herd_include_all");
            uriPaths.put(Queries.HERD_INCLUDE_ALL_ID, "herd_include_all/#");

            // Registers each stored path with its code as the match result, so every path put
            // above becomes matchable without a second list to keep in step.
            for (int i = 0; i < uriPaths.size(); i++) {
                uriMatcher.addURI(AUTHORITY, uriPaths.valueAt(i), uriPaths.keyAt(i));
            }
        }

        public static Uri to(int query, long... args) {
            Uri result;

            // Ids after the first are ignored.
            if (args.length != 0) {
                String uriId = Long.toString(args[0]);
                result = Uri.parse("content://" + AUTHORITY + "/" + uriPaths.get(query).replace("#", uriId));
            }
            else {
                // With no id, the stored path is used as is, so an id code given no id yields a
                // URI ending in a literal #.
                result = Uri.parse("content://" + AUTHORITY + "/" + uriPaths.get(query));
            }

            return result;
        }

        /**
         * Package-private, so only code in this package can map a URI to its code; NO_MATCH comes
         * back for anything unregistered.
         */
        static int match(Uri uri) {
            return uriMatcher.match(uri);
        }
    }

    /**
     * Integer codes shared by Uris and the provider's switch statements. Each must be distinct and
     * differ from UriMatcher.NO_MATCH, since the codes key uriPaths and are what match returns.
     */
    public static class Queries {
        /**
         * Each table pairs a list code with an id code, and the id code selects single-row
         * handling in query, delete and update.
         */
        public static final int HERD = 10;
        public static final int HERD_ID = 30;
        /**
         * The combined herd codes are handled only by query. insert, delete and update throw
         * IllegalArgumentException for them.
         */
        public static final int HERD_INCLUDE_BREED = 25;
        public static final int HERD_INCLUDE_BREED_ID = 40;
        public static final int HERD_INCLUDE_ALL = 20;
        public static final int HERD_INCLUDE_ALL_ID = 41;

        public static final int BREED = 50;
        public static final int BREED_ID = 60;

        public static final int PADDOCK = 70;
        public static final int PADDOCK_ID = 80;

        public static final int SUPPLEMENT = 110;
        public static final int SUPPLEMENT_ID = 120;

        public static final int CROP = 90;
        public static final int CROP_ID = 100;

        public static final int PASTURE_FEEDING_PLAN = 130;
        public static final int PASTURE_FEEDING_PLAN_ID = 131;
        public static final int CROP_FEEDING_PLAN = 150;
        public static final int CROP_FEEDING_PLAN_ID = 151;
        public static final int SUPPLEMENT_FEEDING_PLAN = 170;
        public static final int SUPPLEMENT_FEEDING_PLAN_ID = 171;
    }
}
