/*
 * Stateless singleton adapter: apply casts its argument to a Cursor and returns
 * SqliteStore.hasRows on it, and create always returns the one shared instance.
 */
package app.db.functions;

import android.database.Cursor;

final class CursorCountFunction implements SqliteStore.Function {
  private static final CursorCountFunction INSTANCE = new CursorCountFunction();

  private CursorCountFunction() {
  }

  public static SqliteStore.Function create() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object cursor) {
    return SqliteStore.hasRows((Cursor) cursor);
  }
}
