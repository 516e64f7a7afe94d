/*
 * Base for every table-backed model. Subclasses supply their table name, their column values and a
 * cursor binder. applyValues reads the rowid through CursorTool and then hands the rest of the row
 * to bind.
 */
package com.valvaro.grass2milk.data.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.valvaro.grass2milk.data.CursorTool;

import java.io.Serializable;

public abstract class Entity implements Serializable {

    private static final long serialVersionUID = -3232233179873692468L;

    public int rowId;

    public abstract String table();

    public abstract ContentValues values();

    public abstract void bind(CursorTool cursorTool);

    public void applyValues(Cursor cursor) {
        CursorTool cursorTool = new CursorTool(cursor, table());
        this.rowId = cursorTool.getInt("rowid");
        this.bind(cursorTool);
    }

}
