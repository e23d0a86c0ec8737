/*
 * Static steps over an SQLiteDatabase or a Cursor, each returning Object so it fits the
 * single-method Function and Producer shapes; steps with no value return null. The cursor readers
 * advance with moveToNext from wherever the cursor stands, so they expect a fresh cursor
 * positioned before its first row. Only queryMappedRows closes the cursor it reads; the other
 * readers leave closing to their caller. The two failure steps always throw, keeping the given
 * throwable as the cause.
 */
package app.db.functions;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.Handler;
import model.Mapper;

/**
 * The event store whose steps the functions of this package forward to.
 */
class SqliteStore {

  interface Function {
    Object apply(Object input);
  }

  interface Producer {
    Object produce();
  }

  /**
   * Begins a transaction on the database.
   */
  static Object beginTransaction(SQLiteDatabase db) {
    // SQLiteDatabase needs a matching endTransaction for every begin, so whoever runs this step
    // owns ending the transaction.
    db.beginTransaction();
    return null;
  }

  /**
   * The failure of the begin-transaction retry.
   */
  static Object failToAcquireLock(Throwable throwable) {
    throw new IllegalStateException("Timed out while trying to acquire the lock.", throwable);
  }

  /**
   * The failure of the open-database retry.
   */
  static Object failToOpenDb(Throwable throwable) {
    throw new IllegalStateException("Timed out while trying to open db.", throwable);
  }

  /**
   * Whether the query found a row.
   */
  static Object hasRows(Cursor cursor) {
    // getCount does not move the cursor, so a reader step can still run on the same cursor
    // afterwards.
    return Boolean.valueOf(cursor.getCount() > 0);
  }

  /**
   * The first row's id, or null when there is no row.
   */
  static Object readFirstId(Cursor cursor) {
    if (!cursor.moveToNext()) {
      return null;
    }
    return Long.valueOf(cursor.getLong(0));
  }

  /**
   * The first row's number, or 0 when there is no row.
   */
  static Object readFirstNumber(Cursor cursor) {
    if (!cursor.moveToNext()) {
      // Unlike readFirstId, an empty result reads as 0 here, so the caller always gets a Long.
      return Long.valueOf(0L);
    }
    return Long.valueOf(cursor.getLong(0));
  }

  /**
   * Adds every remaining row, mapped, to the list.
   */
  static Object addMappedRows(SqliteStore store, List list, Mapper mapper, Cursor cursor) {
    while (cursor.moveToNext()) {
      list.add(mapper.map(cursor));
    }
    return null;
  }

  /**
   * Indexes the rows by the id in column 0; each id gets the set of its (column 1, column 2)
   * entries.
   */
  static Object indexEntriesById(Map map, Cursor cursor) {
    // Example: rows (5,"a","x"), (5,"b","y"), (7,"a","x") give {5: {(a,x),(b,y)}, 7: {(a,x)}}; a
    // repeated pair under one id collapses, since SimpleEntry compares both key and value.
    while (cursor.moveToNext()) {
      Long id = Long.valueOf(cursor.getLong(0));
      Set entries = (Set) map.get(id);
      if (entries == null) {
        entries = new HashSet();
        map.put(id, entries);
      }
      entries.add(new AbstractMap.SimpleEntry(cursor.getString(1), cursor.getString(2)));
    }
    return null;
  }

  /**
   * Runs the handler's query on the database and returns the mapped rows; the cursor is closed
   * in any case.
   */
  static Object queryMappedRows(SqliteStore store, Mapper mapper, Handler handler, SQLiteDatabase db) {
    Cursor cursor = handler.query(db);
    try {
      List list = new ArrayList();
      ListCursorFunction.create(store, list, mapper).apply(cursor);
      return list;
    } finally {
      // Runs also when mapping throws, so a failed map never leaves the cursor open.
      cursor.close();
    }
  }

  /**
   * The column-0 blobs of all rows, joined in order.
   */
  static Object joinBlobs(Cursor cursor) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    while (cursor.moveToNext()) {
      byte[] chunk = cursor.getBlob(0);
      bytes.write(chunk, 0, chunk.length);
    }
    // An empty cursor gives an empty array.
    return bytes.toByteArray();
  }

  /**
   * Runs the SQL statement on the database.
   */
  static Object execSql(String sql, SQLiteDatabase db) {
    db.execSQL(sql);
    return null;
  }
}
