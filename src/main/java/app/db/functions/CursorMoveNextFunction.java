/*
 * Stateless singleton that advances the given Cursor one row with moveToNext and returns the boxed
 * boolean, which is false once the cursor has moved past the last row.
 */
package app.db.functions;

import android.database.Cursor;

final class CursorMoveNextFunction implements SqliteStore.Function {
  private static final CursorMoveNextFunction INSTANCE = new CursorMoveNextFunction();

  private CursorMoveNextFunction() {
  }

  public static SqliteStore.Function create() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object cursor) {
    return ((Cursor) cursor).moveToNext();
  }
}
