/*
 * Stateless singleton adapter: apply casts its argument to a Cursor and returns
 * SqliteStore.readFirstNumber on it, and create always returns the one shared instance.
 */
package app.db.functions;

import android.database.Cursor;

final class CursorFunction implements SqliteStore.Function {
  private static final CursorFunction INSTANCE = new CursorFunction();

  private CursorFunction() {
  }

  public static SqliteStore.Function create() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object cursor) {
    return SqliteStore.readFirstNumber((Cursor) cursor);
  }
}
