/*
 * Holds one paddock row, including an optional map stored as raw bytes. PaddockTable creates the
 * table, and its upgrade method brings older databases up to the current column set. bind and
 * values move the fields between a cursor row and ContentValues.
 */
package com.valvaro.grass2milk.data.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvaro.grass2milk.data.CursorTool;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Paddock extends Entity implements Serializable {

    public static class PaddockTable {
        public static final String TABLE_NAME = "paddock";
        public static final String CREATE_STATEMENT = "CREATE TABLE " + TABLE_NAME + "("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "inRotation TEXT NOT NULL, "
                + "name TEXT NOT NULL, "
                + "area REAL NOT NULL, "
                + "map BLOB "
                + ");";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_IN_ROTATION = "inRotation";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_AREA = "area";
        public static final String COLUMN_MAP_DATA = "map";

        // Adds the map column to databases created before it existed.
        public static void upgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
            // The check runs only when the old version is 2 or below. For example, an upgrade from
            // 3 to 4 leaves the table untouched.
            if (oldVersion <= 2) {
                // LIMIT 1 keeps the query small, and the cursor still reports every column name
                // even when the table has no rows.
                Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " LIMIT 1", null);

                List<String> columnNames = Arrays.asList(cursor.getColumnNames());
                // The cursor is closed as soon as the names are read, so it is not left open while
                // the table is altered.
                cursor.close();

                // Checking first makes the step repeatable. Without the check, running it on a
                // table that already has map would fail with a duplicate column error.
                if (!columnNames.contains(COLUMN_MAP_DATA)) {
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_MAP_DATA
                            + " BLOB ");
                }
            }
        }

    }

    private static final long serialVersionUID = -7411349084328860204L;

    public int id;
    public String name;
    public double area;
    public String inRotation;
    public byte[] mapData;

    @Override
    public void bind(CursorTool cursorTool) {
        this.id = cursorTool.getInt(PaddockTable.COLUMN_ID);
        this.name = cursorTool.getString(PaddockTable.COLUMN_NAME);
        this.area = cursorTool.getDouble(PaddockTable.COLUMN_AREA);
        this.inRotation = cursorTool.getString(PaddockTable.COLUMN_IN_ROTATION);
        this.mapData = cursorTool.getBlob(PaddockTable.COLUMN_MAP_DATA);
    }

    @Override
    public ContentValues values() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PaddockTable.COLUMN_NAME, this.name);
        contentValues.put(PaddockTable.COLUMN_IN_ROTATION, this.inRotation);
        contentValues.put(PaddockTable.COLUMN_NAME, this.name);
        contentValues.put(PaddockTable.COLUMN_AREA, this.area);
        contentValues.put(PaddockTable.COLUMN_MAP_DATA, this.mapData);
        return contentValues;
    }

    @Override
    public String table() {
        return PaddockTable.TABLE_NAME;
    }

}
