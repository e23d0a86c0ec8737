package app.db.functions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqliteStoreTest {

    private static SQLiteDatabase filledDatabase() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        StringDatabaseFunction.create("CREATE TABLE events (id INTEGER, name TEXT, value TEXT, payload BLOB)").apply(db);
        DatabaseFunction.create(db).produce();
        assertTrue(db.inTransaction());
        insert(db, 1, "a", "x", new byte[]{1, 2});
        insert(db, 1, "b", "y", new byte[]{3});
        insert(db, 2, "c", "z", new byte[]{4});
        db.setTransactionSuccessful();
        db.endTransaction();
        return db;
    }

    private static void insert(SQLiteDatabase db, long id, String name, String value, byte[] payload) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("name", name);
        row.put("value", value);
        row.put("payload", payload);
        db.insert("events", null, row);
    }

    private static Cursor query(SQLiteDatabase db, String sql, String... args) {
        return db.rawQuery(sql, args);
    }

    @Test
    public void stepsReadTheRowsOfARealDatabase() {
        SQLiteDatabase db = filledDatabase();
        assertEquals(2L, CursorCheckFunction.create().apply(query(db, "SELECT id FROM events WHERE name = ?", "c")));
        assertEquals(2L, CursorFunction.create().apply(query(db, "SELECT COUNT(*) FROM events WHERE id = ?", "1")));
        assertEquals(true, CursorCountFunction.create().apply(query(db, "SELECT id FROM events WHERE name = ?", "a")));
        assertArrayEquals(new byte[]{1, 2, 3, 4},
                (byte[]) CursorReadFunction.create().apply(query(db, "SELECT payload FROM events ORDER BY rowid")));

        Cursor[] used = new Cursor[1];
        List<?> names = (List<?>) DatabaseListFunction.create(new SqliteStore(), row -> row.getString(0), database -> {
            used[0] = database.rawQuery("SELECT name FROM events ORDER BY rowid", null);
            return used[0];
        }).apply(db);
        assertEquals(Arrays.asList("a", "b", "c"), names);
        assertTrue(used[0].isClosed());

        Map<Long, Set<SimpleEntry<String, String>>> index = new HashMap<>();
        MapCursorFunction.create(index).apply(query(db, "SELECT id, name, value FROM events ORDER BY rowid"));
        assertEquals(Set.of(new SimpleEntry<>("a", "x"), new SimpleEntry<>("b", "y")), index.get(1L));
        assertEquals(Set.of(new SimpleEntry<>("c", "z")), index.get(2L));
        assertEquals(2, index.size());
    }

    @Test
    public void stepsWithoutRowsGiveTheirDefaults() {
        SQLiteDatabase db = filledDatabase();
        String none = "SELECT id FROM events WHERE name = ?";
        assertNull(CursorCheckFunction.create().apply(query(db, none, "none")));
        assertEquals(0L, CursorFunction.create().apply(query(db, none, "none")));
        assertEquals(false, CursorCountFunction.create().apply(query(db, none, "none")));
        assertEquals(0, ((byte[]) CursorReadFunction.create().apply(query(db, none, "none"))).length);
        Cursor one = query(db, none, "a");
        assertEquals(true, CursorMoveNextFunction.create().apply(one));
        assertEquals(false, CursorMoveNextFunction.create().apply(one));
    }

    @Test
    public void timeOutsAreThrownWithTheirCause() {
        RuntimeException locked = new RuntimeException("database is locked");
        try {
            ThrowableHandlerFunction.create().apply(locked);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("Timed out while trying to acquire the lock.", expected.getMessage());
            assertSame(locked, expected.getCause());
        }
        try {
            ThrowableWrapFunction.create().apply(locked);
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("Timed out while trying to open db.", expected.getMessage());
            assertSame(locked, expected.getCause());
        }
    }
}
