package model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Runs a query on the database.
 */
public interface Handler {
    Cursor query(SQLiteDatabase db);
}
