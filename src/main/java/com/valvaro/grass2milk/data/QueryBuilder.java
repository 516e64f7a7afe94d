/*
 * Assembles a SELECT statement as text, reading table and column names reflectively from static
 * TABLE_NAME and COLUMN* fields of model classes. Calls must follow SQL order: select, then id and
 * projection or nullProjection, then from, an optional leftJoin with on, where, and unionAll to
 * start another SELECT. Each projected column is aliased as table name plus column name, the shape
 * CursorTool and EntityManager read.
 */
package com.valvaro.grass2milk.data;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class QueryBuilder {

	StringBuilder stringBuilder = new StringBuilder();

	String fromTableName = null;
	String joinTableName = null;
	
	public QueryBuilder from(Class<?> table) {
		// Must come after at least one id, projection or nullProjection call, since it removes the
		// last three characters those leave behind.
		fromTableName = getTableName(table);
		// drop the trailing ", \n" of the last projection
		stringBuilder.delete(stringBuilder.length()-3, stringBuilder.length());
		stringBuilder.append("\nFROM " + fromTableName + " \n");
		return this;
	}

	public QueryBuilder leftJoin(Class<?> table) {
		joinTableName = getTableName(table);
		stringBuilder.append("LEFT JOIN " + joinTableName);
		return this;
	}

	public QueryBuilder on(String col1, String col2) {
		// Uses the names set by the latest from and leftJoin, so it must follow both.
		stringBuilder.append(" ON " + fromTableName + "." + col1 + " = " + joinTableName + "." + col2 + " \n");
		return this;
	}

	public QueryBuilder select() {
		stringBuilder.append("SELECT \n");
		return this;
	}
	/**
	 * Returns null if the class lacks an accessible static TABLE_NAME field, which then appears as
	 * "null" in the SQL.
	 */
	private String getTableName(Class<?> table) {
		// Get table name
		try {
			Field tableField = table.getDeclaredField("TABLE_NAME");
			return (String) tableField.get(null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private ArrayList<String> getColumnNames(Class<?> table) {

		ArrayList<String> columns = new ArrayList<String>();
		try {
			for (Field field:table.getDeclaredFields()) {
				if (field.getName().startsWith("COLUMN")) {
					columns.add((String) field.get(null));
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return columns;
	}

	/**
	 * Set the _id
	 */
	public QueryBuilder id(String tableName, String columnName) {
		stringBuilder.append(" " + tableName + "." + columnName + " AS _id, \n");
		return this;
	}

	/**
	 * Add a table-prefixed projection for quick access
	 */
	public QueryBuilder projection(Class<?> table) {
		String tableName = getTableName(table);
		ArrayList<String> columnNames = getColumnNames(table);
		for (int i = 0; i < columnNames.size();i++) {
			// For table herd and column size this emits herd.size AS herdsize; nullProjection
			// emits the same aliases with NULL values, so UNION ALL branches can mix tables.
			stringBuilder.append(" " + tableName + "." + columnNames.get(i) + " AS " + tableName + columnNames.get(i)+",");
		}
		// include rowId column
		stringBuilder.append(tableName + ".ROWID AS " +tableName+"rowid,");
		stringBuilder.append(" \n");
		
		return this;
	}

	/**
	 * Select a NULL projection
	 */
	public QueryBuilder nullProjection(Class<?> table) {
		String tableName = getTableName(table);
		ArrayList<String> columnNames = getColumnNames(table);
		for (int i = 0; i < columnNames.size();i++) {
			stringBuilder.append(" NULL AS " + tableName + columnNames.get(i)+",");
		}
		stringBuilder.append(" NULL AS " + tableName + "rowid,");
		stringBuilder.append(" \n");
		
		return this;
	}
	
	public QueryBuilder unionAll() {
		stringBuilder.append("UNION ALL \n");
		return this;		
	}
	public QueryBuilder where(String tableName, String columnName, String arg) {
		stringBuilder.append("WHERE " + tableName + "." + columnName + " = " + arg +" \n");		
		return this;
	}
	
	@Override
	public String toString() {
		return stringBuilder.toString();
	}
}
