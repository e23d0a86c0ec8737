/*
 * Keeps one SQL text and on apply runs SqliteStore.execSql with it against the argument cast to
 * SQLiteDatabase, returning the result; create builds a new instance on every call.
 */
package app.db.functions;

import android.database.sqlite.SQLiteDatabase;

final class StringDatabaseFunction implements SqliteStore.Function {
  private final String text;

  private StringDatabaseFunction(String text) {
    this.text = text;
  }

  public static SqliteStore.Function create(String text) {
    return new StringDatabaseFunction(text);
  }

  @Override
  public Object apply(Object database) {
    return SqliteStore.execSql(this.text, (SQLiteDatabase) database);
  }
}
