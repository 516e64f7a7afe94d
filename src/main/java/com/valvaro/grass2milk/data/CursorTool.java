/*
 * Reads typed values from the current cursor row by bare column name, for cursors whose columns
 * carry a table-name prefix.
 */
package com.valvaro.grass2milk.data;

import android.database.Cursor;

public class CursorTool {
	private Cursor cursor;
	private String tableName;
	public CursorTool(Cursor cursor, String tableName) {
		this.cursor = cursor;
		this.tableName = tableName;
	}
	public Integer getNullableInteger(String columnName) {
		int column_indx = getColumnIndex(columnName);
		return cursor.isNull(column_indx) ? null : cursor.getInt(column_indx);
	}
	public int getInt(String columnName) {
		return cursor.getInt(getColumnIndex(columnName));
	}
	public double getDouble(String columnName) {
		return cursor.getDouble(getColumnIndex(columnName));
	}
	public String getString(String columnName) {
		return cursor.getString(getColumnIndex(columnName));
	}
	public byte[] getBlob(String columnName) {
		return cursor.getBlob(getColumnIndex(columnName));
	}
	/**
	 * Prefixes the table name, so for table "herd" and column "size" it looks up "herdsize";
	 * getColumnIndex gives -1 when no such column exists.
	 */
	private int getColumnIndex(String columnName) {
		return cursor.getColumnIndex(tableName + columnName);
	}
}
