/*
 * Holds a store, a mapper and a handler so that a later apply on an SQLiteDatabase can pass all
 * four to SqliteStore.queryMappedRows and return its result. Create makes a new instance per call,
 * and an argument that is not an SQLiteDatabase fails the cast with ClassCastException.
 */
package app.db.functions;

import android.database.sqlite.SQLiteDatabase;

import model.Handler;
import model.Mapper;

final class DatabaseListFunction implements SqliteStore.Function {
  private final SqliteStore store;
  private final Mapper mapper;
  private final Handler handler;

  private DatabaseListFunction(SqliteStore store, Mapper mapper, Handler handler) {
    this.store = store;
    this.mapper = mapper;
    this.handler = handler;
  }

  public static SqliteStore.Function create(SqliteStore store, Mapper mapper, Handler handler) {
    return new DatabaseListFunction(store, mapper, handler);
  }

  @Override
  public Object apply(Object database) {
    return SqliteStore.queryMappedRows(this.store, this.mapper, this.handler, (SQLiteDatabase) database);
  }
}
