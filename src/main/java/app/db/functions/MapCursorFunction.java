/*
 * Holds a Map by reference and on apply hands it, with the argument cast to Cursor, to
 * SqliteStore.indexEntriesById, returning that call's result.
 */
package app.db.functions;

import android.database.Cursor;

import java.util.Map;

final class MapCursorFunction implements SqliteStore.Function {
  private final Map map;

  private MapCursorFunction(Map map) {
    this.map = map;
  }

  public static SqliteStore.Function create(Map map) {
    return new MapCursorFunction(map);
  }

  @Override
  public Object apply(Object cursor) {
    return SqliteStore.indexEntriesById(this.map, (Cursor) cursor);
  }
}
