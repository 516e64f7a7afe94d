/*
 * Holds one row of the crop table. CropTable carries the table definition and column names, bind
 * fills the fields from a cursor row by column name, and values turns the fields back into
 * ContentValues for a write.
 */
package com.valvaro.grass2milk.data.models;

import android.content.ContentValues;

import com.valvaro.grass2milk.data.CursorTool;

import java.io.Serializable;

public class Crop extends Entity implements Serializable {

    public static class CropTable {
        public static final String TABLE_NAME = "crop";
        public static final String CREATE_STATEMENT = "CREATE TABLE " + TABLE_NAME + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "name TEXT NOT NULL, "
                + "yield REAL NOT NULL, "
                + "me REAL NOT NULL, "
                + "wastage REAL NOT NULL "
                + ");";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_YIELD = "yield";
        public static final String COLUMN_ME = "me";
        public static final String COLUMN_WASTAGE = "wastage";
    }

    private static final long serialVersionUID = 4620625964723659903L;

    public int id;
    public String name;
    public double yield;
    public double me;
    public double wastage;

    /**
     * Reads every column, including _id, so an object loaded this way carries its key.
     */
    @Override
    public void bind(CursorTool cursorTool) {
        this.id = cursorTool.getInt(CropTable.COLUMN_ID);
        this.name = cursorTool.getString(CropTable.COLUMN_NAME);
        this.yield = cursorTool.getDouble(CropTable.COLUMN_YIELD);
        this.me = cursorTool.getDouble(CropTable.COLUMN_ME);
        this.wastage = cursorTool.getDouble(CropTable.COLUMN_WASTAGE);
    }

    /**
     * Omits _id, which AUTOINCREMENT fills on insert. Every other column is NOT NULL, so name must
     * be set before these values are written or the insert fails.
     */
    @Override
    public ContentValues values() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CropTable.COLUMN_NAME, this.name);
        contentValues.put(CropTable.COLUMN_YIELD, this.yield);
        contentValues.put(CropTable.COLUMN_ME, this.me);
        contentValues.put(CropTable.COLUMN_WASTAGE, this.wastage);
        return contentValues;
    }

    @Override
    public String table() {
        return CropTable.TABLE_NAME;
    }

}
