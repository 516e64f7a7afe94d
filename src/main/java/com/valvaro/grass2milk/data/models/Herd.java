/*
 * Holds one herd row and the feeding plans attached to it. HerdTable defines the table, whose
 * breed_id refers to a breed row. bind copies each stored column into the fields, and values
 * writes them all back, including the key. The breed object and the three plan lists are not part
 * of the row: bind and values neither fill nor read them, so they hold only what other code
 * attaches.
 */
package com.valvaro.grass2milk.data.models;

import android.content.ContentValues;

import com.valvaro.grass2milk.data.CursorTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Herd extends Entity implements Serializable {

    public static class HerdTable {
        public static final String TABLE_NAME = "herd";
        /**
         * Unlike the other tables, _id has no AUTOINCREMENT and values writes it, so the caller
         * chooses the key. An insert with an id already present is rejected by the primary key
         * constraint. Being an INTEGER PRIMARY KEY, _id equals the rowid that Entity reads.
         */
        public static final String CREATE_STATEMENT = "CREATE TABLE " + TABLE_NAME + "("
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
                + "FOREIGN KEY (breed_id)   REFERENCES breed(_id) "
                + ");";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_BREED_ID = "breed_id";
        public static final String COLUMN_SIZE = "size";
        public static final String COLUMN_OPTIMAL_WEIGHT = "optimalWeight";
        public static final String COLUMN_AVERAGE_AGE = "averageAge";
        public static final String COLUMN_GRAZING_TERRAIN = "terrain";
        public static final String COLUMN_DISTANCE_WALKED = "distanceWalked";
        public static final String COLUMN_CONDITION_CURRENT = "conditionCurrent";
        public static final String COLUMN_CONDITION_PLANNED = "conditionPlanned";
        public static final String COLUMN_MILK_PRODUCTION = "production";
        public static final String COLUMN_CALVING_DATE = "calving";
    }

    private static final long serialVersionUID = -3690803526712691852L;

    public int id;
    public int breedId;
    public Breed breed;
    public int size;
    public double optimalWeight;
    public double averageAge;
    public String grazingTerrain;
    public double distanceWalked;
    public double milkProduction;
    public String calvingDate;
    /**
     * Both condition fields start at 5.0, so a herd built in code already has a value for these
     * NOT NULL columns. bind replaces them with the stored values.
     */
    public double currentCondition = 5.0;
    public double plannedCondition = 5.0;
    /**
     * The lists start empty rather than null, so plans can be added without a null check. This
     * class never loads or saves them.
     */
    public List<PastureFeedingPlan> pastureFeedingPlans = new ArrayList<PastureFeedingPlan>();
    public List<CropFeedingPlan> cropFeedingPlans = new ArrayList<CropFeedingPlan>();
    public List<SupplementFeedingPlan> supplementFeedingPlans = new ArrayList<SupplementFeedingPlan>();

    @Override
    public void bind(CursorTool cursorTool) {
        // Columns are looked up by name, so the order of these reads does not need to match the
        // table definition.
        this.id = cursorTool.getInt(HerdTable.COLUMN_ID);
        this.size = cursorTool.getInt(HerdTable.COLUMN_SIZE);
        this.optimalWeight = cursorTool.getDouble(HerdTable.COLUMN_OPTIMAL_WEIGHT);
        this.averageAge = cursorTool.getDouble(HerdTable.COLUMN_AVERAGE_AGE);
        this.breedId = cursorTool.getInt(HerdTable.COLUMN_BREED_ID);
        this.currentCondition = cursorTool.getDouble(HerdTable.COLUMN_CONDITION_CURRENT);
        this.plannedCondition = cursorTool.getDouble(HerdTable.COLUMN_CONDITION_PLANNED);
        this.distanceWalked = cursorTool.getDouble(HerdTable.COLUMN_DISTANCE_WALKED);
        this.grazingTerrain = cursorTool.getString(HerdTable.COLUMN_GRAZING_TERRAIN);
        this.milkProduction = cursorTool.getDouble(HerdTable.COLUMN_MILK_PRODUCTION);
        this.calvingDate = cursorTool.getString(HerdTable.COLUMN_CALVING_DATE);
    }

    @Override
    public ContentValues values() {
        // grazingTerrain and calvingDate go into NOT NULL columns and are the only fields here
        // that can be null, so both must be set before these values are inserted.
        ContentValues contentValues = new ContentValues();
        // The key is included, so an update built from these values also writes _id, with the
        // value held in the id field.
        contentValues.put(HerdTable.COLUMN_ID, this.id);
        contentValues.put(HerdTable.COLUMN_SIZE, this.size);
        contentValues.put(HerdTable.COLUMN_OPTIMAL_WEIGHT, this.optimalWeight);
        contentValues.put(HerdTable.COLUMN_AVERAGE_AGE, this.averageAge);
        contentValues.put(HerdTable.COLUMN_BREED_ID, this.breedId);
        contentValues.put(HerdTable.COLUMN_CONDITION_CURRENT, this.currentCondition);
        contentValues.put(HerdTable.COLUMN_CONDITION_PLANNED, this.plannedCondition);
        contentValues.put(HerdTable.COLUMN_DISTANCE_WALKED, this.distanceWalked);
        contentValues.put(HerdTable.COLUMN_GRAZING_TERRAIN, this.grazingTerrain);
        contentValues.put(HerdTable.COLUMN_MILK_PRODUCTION, this.milkProduction);
        contentValues.put(HerdTable.COLUMN_CALVING_DATE, this.calvingDate);
        return contentValues;
    }

    @Override
    public String table() {
        return HerdTable.TABLE_NAME;
    }

}
