/*
 * Records one crop allocation that links a herd, a paddock and a crop, with a fraction stored as a
 * real number. Only the three ids and the fraction travel to and from the database. bind and
 * values never touch the herd, paddock and crop object fields, so any code that needs those
 * objects must fill them separately.
 */
package com.valvaro.grass2milk.data.models;

import android.content.ContentValues;

import com.valvaro.grass2milk.data.CursorTool;

import java.io.Serializable;

public class CropFeedingPlan extends Entity implements Serializable {

    public static class CropFeedingPlanTable {
        public static final String TABLE_NAME = "cropfeedingplan";
        /**
         * The key column here is id, not _id as in the breed, crop and paddock tables, so
         * COLUMN_ID must be used rather than a literal. The foreign keys point at the _id columns
         * of paddock, herd and crop.
         */
        public static final String CREATE_STATEMENT = "CREATE TABLE " + TABLE_NAME + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "herdId INTEGER NOT NULL, "
                + "paddockId INTEGER NOT NULL, "
                + "fraction REAL NOT NULL, "
                + "cropId INTEGER NOT NULL, "
                + "FOREIGN KEY (paddockId)   REFERENCES paddock(_id), "
                + "FOREIGN KEY (herdId)   REFERENCES herd(_id), "
                + "FOREIGN KEY (cropId)   REFERENCES crop(_id) "
                + ");";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_HERD_ID = "herdId";
        public static final String COLUMN_PADDOCK_ID = "paddockId";
        public static final String COLUMN_CROP_ID = "cropId";
        public static final String COLUMN_FRACTION = "fraction";

    }

    private static final long serialVersionUID = 6922972467983482246L;

    public int id;
    public int herdId;
    /**
     * Not stored, and bind does not set it, so on a freshly read object it stays null, like
     * paddock and crop.
     */
    public Herd herd;
    public int paddockId;
    public Paddock paddock;
    public int cropId;
    public Crop crop;
    public double fraction;

    @Override
    public void bind(CursorTool cursorTool) {
        this.id = cursorTool.getInt(CropFeedingPlanTable.COLUMN_ID);
        this.herdId = cursorTool.getInt(CropFeedingPlanTable.COLUMN_HERD_ID);
        this.paddockId = cursorTool.getInt(CropFeedingPlanTable.COLUMN_PADDOCK_ID);
        this.cropId = cursorTool.getInt(CropFeedingPlanTable.COLUMN_CROP_ID);
        this.fraction = cursorTool.getDouble(CropFeedingPlanTable.COLUMN_FRACTION);
    }

    @Override
    public ContentValues values() {
        // Leaves id out so AUTOINCREMENT assigns it on insert.
        ContentValues contentValues = new ContentValues();
        contentValues.put(CropFeedingPlanTable.COLUMN_HERD_ID, this.herdId);
        contentValues.put(CropFeedingPlanTable.COLUMN_PADDOCK_ID, this.paddockId);
        contentValues.put(CropFeedingPlanTable.COLUMN_CROP_ID, this.cropId);
        contentValues.put(CropFeedingPlanTable.COLUMN_FRACTION, this.fraction);
        return contentValues;
    }

    @Override
    public String table() {
        return CropFeedingPlanTable.TABLE_NAME;
    }

}
