/*
 * Reads a String or int column from a Cursor by column name instead of by index.
 */
package com.syvalio.qd.im.util;

import android.database.Cursor;

public class CursorUtil {

    public static String getString(Cursor cursor, String column) {
        // getColumnIndex returns -1 for an unknown column, so the following get call fails instead
        // of returning a default.
        return cursor.getString(cursor.getColumnIndex(column));
    }

    public static int getInt(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }
}
