package com.valvaro.grass2milk.data;

import android.database.Cursor;

/**
 * Reads columns by the table-prefixed alias that QueryBuilder.projection gives them: table "herd"
 * and column "size" are read as "herdsize".
 */
public class CursorTool {
	private Cursor cursor;
	private String tableName;
	public CursorTool(Cursor cursor, String tableName) {
		this.cursor = cursor;
		this.tableName = tableName;
	}
	/**
	 * Returns null for an SQL NULL instead of a number, for values that may be absent.
	 */
	public Integer getNullableInteger(String columnName) {
		int column_indx = getColumnIndex(columnName);
		return cursor.isNull(column_indx) ? null : cursor.getInt(column_indx);
	}
	public int getInt(String columnName) {
		int column_indx = getColumnIndex(columnName);
		return cursor.getInt(column_indx);
	}
	public double getDouble(String columnName) {
		int column_indx = getColumnIndex(columnName);
		return cursor.getDouble(column_indx);
	}
	public String getString(String columnName) {
		int column_indx = getColumnIndex(columnName);
		return cursor.getString(column_indx);
	}
	public byte[] getBlob(String columnName) {
		int column_indx = getColumnIndex(columnName);
		return cursor.getBlob(column_indx);
	}
	private int getColumnIndex(String columnName) {
		int column_indx = cursor.getColumnIndex(tableName + columnName);
		return column_indx;
	}
}
