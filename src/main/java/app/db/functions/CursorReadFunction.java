/*
 * Stateless singleton adapter: apply casts its argument to a Cursor and returns
 * SqliteStore.joinBlobs on it, and create always returns the one shared instance.
 */
package app.db.functions;

import android.database.Cursor;

final class CursorReadFunction implements SqliteStore.Function {
  private static final CursorReadFunction INSTANCE = new CursorReadFunction();

  private CursorReadFunction() {
  }

  public static SqliteStore.Function create() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object cursor) {
    return SqliteStore.joinBlobs((Cursor) cursor);
  }
}
