/*
 * Records one pasture allocation of a paddock to a herd, with a fraction, pre- and post-grazing
 * covers and a quality column. Only the ids and the numbers are stored. bind and values ignore the
 * herd and paddock object fields, so other code must attach those objects.
 */
package com.valvaro.grass2milk.data.models;

import android.content.ContentValues;

import com.valvaro.grass2milk.data.CursorTool;

import java.io.Serializable;

public class PastureFeedingPlan extends Entity implements Serializable {

    public static class PastureFeedingPlanTable {
        public static final String TABLE_NAME = "pasturefeedingplan";
        /**
         * The key column is id, and as an INTEGER PRIMARY KEY it shares its value with the rowid
         * that Entity reads. herdId and paddockId refer to the _id columns of herd and paddock.
         */
        public static final String CREATE_STATEMENT = "CREATE TABLE " + TABLE_NAME + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "herdId INTEGER NOT NULL, "
                + "paddockId INTEGER NOT NULL, "
                + "fraction REAL NOT NULL, "
                + "pregrazingCover REAL NOT NULL, "
                + "postgrazingCover REAL NOT NULL, "
                + "pastureQuality REAL NOT NULL, "
                + "FOREIGN KEY (paddockId)   REFERENCES paddock(_id), "
                + "FOREIGN KEY (herdId)   REFERENCES herd(_id) "
                + ");";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_HERD_ID = "herdId";
        public static final String COLUMN_PADDOCK_ID = "paddockId";
        public static final String COLUMN_FRACTION = "fraction";
        public static final String COLUMN_PREGRAZING_COVER = "pregrazingCover";
        public static final String COLUMN_POSTGRAZING_COVER = "postgrazingCover";
        /**
         * COLUMN_ME's value is pastureQuality, and bind and values pair it with the field me.
         * Renaming either side must keep this constant's value matching the table.
         */
        public static final String COLUMN_ME = "pastureQuality";
    }

    private static final long serialVersionUID = -6150625862581241518L;

    public int id;
    public int herdId;
    public Herd herd;
    public int paddockId;
    public Paddock paddock;
    public double fraction;
    public double pregrazingCover;
    public double postgrazingCover;
    public double me;

    @Override
    public void bind(CursorTool cursorTool) {
        // Every column, including id, is read by name, so the order of columns in the query does
        // not matter.
        this.id = cursorTool.getInt(PastureFeedingPlanTable.COLUMN_ID);
        this.herdId = cursorTool.getInt(PastureFeedingPlanTable.COLUMN_HERD_ID);
        this.paddockId = cursorTool.getInt(PastureFeedingPlanTable.COLUMN_PADDOCK_ID);
        this.fraction = cursorTool.getDouble(PastureFeedingPlanTable.COLUMN_FRACTION);
        this.pregrazingCover = cursorTool
                .getDouble(PastureFeedingPlanTable.COLUMN_PREGRAZING_COVER);
        this.postgrazingCover = cursorTool
                .getDouble(PastureFeedingPlanTable.COLUMN_POSTGRAZING_COVER);
        this.me = cursorTool.getDouble(PastureFeedingPlanTable.COLUMN_ME);
    }

    @Override
    public ContentValues values() {
        // id is left out so AUTOINCREMENT assigns it on insert. All six written fields are
        // primitives, so none of these NOT NULL columns ever receives null.
        ContentValues contentValues = new ContentValues();
        contentValues.put(PastureFeedingPlanTable.COLUMN_HERD_ID, this.herdId);
        contentValues.put(PastureFeedingPlanTable.COLUMN_PADDOCK_ID, this.paddockId);
        contentValues.put(PastureFeedingPlanTable.COLUMN_FRACTION, this.fraction);
        contentValues.put(PastureFeedingPlanTable.COLUMN_PREGRAZING_COVER, this.pregrazingCover);
        contentValues.put(PastureFeedingPlanTable.COLUMN_POSTGRAZING_COVER, this.postgrazingCover);
        contentValues.put(PastureFeedingPlanTable.COLUMN_ME, this.me);
        return contentValues;
    }

    @Override
    public String table() {
        return PastureFeedingPlanTable.TABLE_NAME;
    }

}
