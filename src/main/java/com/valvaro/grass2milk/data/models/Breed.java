/*
 * Maps one row of the breed table to a plain object and back. BreedTable holds the table
 * definition and column names. bind copies a cursor row into the public fields, and values builds
 * the ContentValues used for a write. table tells the shared Entity code which table the row
 * belongs to.
 */
package com.valvaro.grass2milk.data.models;

import android.content.ContentValues;

import com.valvaro.grass2milk.data.CursorTool;

import java.io.Serializable;

public class Breed extends Entity implements Serializable {

    public static class BreedTable {
        public static final String TABLE_NAME = "breed";
        /**
         * _id is an INTEGER PRIMARY KEY, so SQLite gives it the same value as the row's rowid.
         * AUTOINCREMENT makes SQLite pick a new key on insert and never reuse one.
         */
        public static final String CREATE_STATEMENT = "CREATE TABLE " + TABLE_NAME + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "name TEXT NOT NULL, "
                + "standardWeight REAL NOT NULL, "
                + "milkFatPercentage REAL NOT NULL, "
                + "milkProteinPercentage REAL NOT NULL "
                + ");";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_STANDARD_WEIGHT = "standardWeight";
        public static final String COLUMN_MILK_FAT_PERCENTAGE = "milkFatPercentage";
        public static final String COLUMN_MILK_PROTEIN_PERCENTAGE = "milkProteinPercentage";
    }

    private static final long serialVersionUID = -7198089867320592561L;

    public int id;
    public String name;
    public double standardWeight;
    public double milkFatPercentage;
    public double milkProteinPercentage;

    @Override
    public void bind(CursorTool cursorTool) {
        this.id = cursorTool.getInt(BreedTable.COLUMN_ID);
        this.name = cursorTool.getString(BreedTable.COLUMN_NAME);
        this.standardWeight = cursorTool.getDouble(BreedTable.COLUMN_STANDARD_WEIGHT);
        this.milkFatPercentage = cursorTool.getDouble(BreedTable.COLUMN_MILK_FAT_PERCENTAGE);
        this.milkProteinPercentage = cursorTool
                .getDouble(BreedTable.COLUMN_MILK_PROTEIN_PERCENTAGE);
    }

    /**
     * Leaves _id out so the database assigns the key on insert. The id field is filled only when a
     * row is read back through bind.
     */
    @Override
    public ContentValues values() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BreedTable.COLUMN_NAME, this.name);
        contentValues.put(BreedTable.COLUMN_STANDARD_WEIGHT, this.standardWeight);
        contentValues.put(BreedTable.COLUMN_MILK_FAT_PERCENTAGE, this.milkFatPercentage);
        contentValues.put(BreedTable.COLUMN_MILK_PROTEIN_PERCENTAGE, this.milkProteinPercentage);
        return contentValues;
    }

    @Override
    public String table() {
        return BreedTable.TABLE_NAME;
    }

}
