/*
 * Holds one supplement row: a name and three real-valued columns. SupplementTable defines the
 * table whose _id supplement feeding plan rows refer to. bind reads a cursor row into the fields,
 * and values prepares them for a write.
 */
package com.valvaro.grass2milk.data.models;

import android.content.ContentValues;

import com.valvaro.grass2milk.data.CursorTool;

import java.io.Serializable;

public class Supplement extends Entity implements Serializable {

    public static class SupplementTable {
        public static final String TABLE_NAME = "supplement";
        /**
         * With AUTOINCREMENT, SQLite assigns a new key on insert and never reuses the key of a
         * deleted row. A supplementId kept in a feeding plan therefore never comes to match a
         * different, later supplement.
         */
        public static final String CREATE_STATEMENT = "CREATE TABLE " + TABLE_NAME + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "name TEXT NOT NULL, "
                + "dryMatter REAL NOT NULL, "
                + "wastage REAL NOT NULL, "
                + "me REAL NOT NULL "
                + ");";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_DRY_MATTER = "dryMatter";
        public static final String COLUMN_WASTAGE = "wastage";
        public static final String COLUMN_ME = "me";

    }

    private static final long serialVersionUID = 4885720847657908146L;

    public int id;
    public String name;
    public double dryMatter;
    public double wastage;
    public double me;

    @Override
    public void bind(CursorTool cursorTool) {
        this.id = cursorTool.getInt(SupplementTable.COLUMN_ID);
        this.name = cursorTool.getString(SupplementTable.COLUMN_NAME);
        this.dryMatter = cursorTool.getDouble(SupplementTable.COLUMN_DRY_MATTER);
        this.wastage = cursorTool.getDouble(SupplementTable.COLUMN_WASTAGE);
        this.me = cursorTool.getDouble(SupplementTable.COLUMN_ME);
    }

    /**
     * Omits _id. name is the only field that can be null, and because its column is NOT NULL, a
     * null name makes the insert fail.
     */
    @Override
    public ContentValues values() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SupplementTable.COLUMN_NAME, this.name);
        contentValues.put(SupplementTable.COLUMN_DRY_MATTER, this.dryMatter);
        contentValues.put(SupplementTable.COLUMN_WASTAGE, this.wastage);
        contentValues.put(SupplementTable.COLUMN_ME, this.me);
        return contentValues;
    }

    @Override
    public String table() {
        return SupplementTable.TABLE_NAME;
    }

}
