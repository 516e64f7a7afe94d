/*
 * Records an amount of a supplement fed to a herd, held as tonnes in a real column. It stores only
 * the herd id, the supplement id and the amount. bind does not set the herd and supplement object
 * fields, and values does not write them.
 */
package com.valvaro.grass2milk.data.models;

import android.content.ContentValues;

import com.valvaro.grass2milk.data.CursorTool;

import java.io.Serializable;

public class SupplementFeedingPlan extends Entity implements Serializable {

    public static class SupplementFeedingPlanTable {
        public static final String TABLE_NAME = "supplementfeedingplan";
        /**
         * Unlike the pasture and crop plans, this table has no paddock column. Both foreign keys
         * point at _id in herd and supplement, and SQLite checks them only when foreign key
         * enforcement is on for the connection.
         */
        public static final String CREATE_STATEMENT = "CREATE TABLE " + TABLE_NAME + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "herdId INTEGER NOT NULL, "
                + "supplementId INTEGER NOT NULL, "
                + "tonnesFed REAL NOT NULL, "
                + "FOREIGN KEY (herdId)   REFERENCES herd(_id), "
                + "FOREIGN KEY (supplementId)   REFERENCES supplement(_id) "
                + ");";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_HERD_ID = "herdId";
        public static final String COLUMN_SUPPLEMENT_ID = "supplementId";
        public static final String COLUMN_TONNES_FED = "tonnesFed";
    }

    private static final long serialVersionUID = -1795296456174083512L;

    public int id;
    public int herdId;
    public Herd herd;
    public int supplementId;
    public Supplement supplement;
    public double tonnesFed;

    @Override
    public void bind(CursorTool cursorTool) {
        this.id = cursorTool.getInt(SupplementFeedingPlanTable.COLUMN_ID);
        this.herdId = cursorTool.getInt(SupplementFeedingPlanTable.COLUMN_HERD_ID);
        this.supplementId = cursorTool.getInt(SupplementFeedingPlanTable.COLUMN_SUPPLEMENT_ID);
        this.tonnesFed = cursorTool.getDouble(SupplementFeedingPlanTable.COLUMN_TONNES_FED);
    }

    @Override
    public ContentValues values() {
        // id is omitted so AUTOINCREMENT assigns it. Every written value is a primitive, so none
        // of these NOT NULL columns receives null.
        ContentValues contentValues = new ContentValues();
        contentValues.put(SupplementFeedingPlanTable.COLUMN_HERD_ID, this.herdId);
        contentValues.put(SupplementFeedingPlanTable.COLUMN_SUPPLEMENT_ID, this.supplementId);
        contentValues.put(SupplementFeedingPlanTable.COLUMN_TONNES_FED, this.tonnesFed);
        return contentValues;
    }

    @Override
    public String table() {
        return SupplementFeedingPlanTable.TABLE_NAME;
    }

}
