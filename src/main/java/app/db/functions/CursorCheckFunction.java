/*
 * Stateless singleton adapter: apply casts its argument to a Cursor and returns
 * SqliteStore.readFirstId on it, and create always returns the one shared instance.
 */
package app.db.functions;

import android.database.Cursor;

final class CursorCheckFunction implements SqliteStore.Function {
  private static final CursorCheckFunction INSTANCE = new CursorCheckFunction();

  private CursorCheckFunction() {
  }

  public static SqliteStore.Function create() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object cursor) {
    return SqliteStore.readFirstId((Cursor) cursor);
  }
}
