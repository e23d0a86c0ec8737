/*
 * Producer that holds one SQLiteDatabase and returns SqliteStore.beginTransaction on it each time
 * produce is called; create builds a new holder on every call.
 */
package app.db.functions;

import android.database.sqlite.SQLiteDatabase;

final class DatabaseFunction implements SqliteStore.Producer {
  private final SQLiteDatabase database;

  private DatabaseFunction(SQLiteDatabase database) {
    this.database = database;
  }

  public static SqliteStore.Producer create(SQLiteDatabase database) {
    return new DatabaseFunction(database);
  }

  @Override
  public Object produce() {
    return SqliteStore.beginTransaction(this.database);
  }
}
