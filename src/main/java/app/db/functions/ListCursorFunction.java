/*
 * Binds a store, a target list and a mapper, then on apply passes them with the argument cast to
 * Cursor to SqliteStore.addMappedRows and returns its result. The list is held by reference,
 * exactly as it was given.
 */
package app.db.functions;

import android.database.Cursor;

import java.util.List;

import model.Mapper;

final class ListCursorFunction implements SqliteStore.Function {
  private final SqliteStore store;
  private final List list;
  private final Mapper mapper;

  private ListCursorFunction(SqliteStore store, List list, Mapper mapper) {
    this.store = store;
    this.list = list;
    this.mapper = mapper;
  }

  public static SqliteStore.Function create(SqliteStore store, List list, Mapper mapper) {
    return new ListCursorFunction(store, list, mapper);
  }

  @Override
  public Object apply(Object cursor) {
    return SqliteStore.addMappedRows(this.store, this.list, this.mapper, (Cursor) cursor);
  }
}
