package model;

import android.database.Cursor;

/**
 * Turns the cursor's current row into an object.
 */
public interface Mapper {
    Object map(Cursor row);
}
