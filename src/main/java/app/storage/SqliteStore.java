package app.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.datatransport.runtime.time.Clock;

import javax.inject.Provider;

/**
 * The datatransport event store's SQLite access that EventStoreQuery and TenantFailureHandler use
 * (the library keeps these members of SQLiteEventStore private).
 */
public final class SqliteStore {
    public static final String LOG_TAG = "SQLiteEventStore";

    /** Wall clock. */
    public final Clock clock;
    /** The app namespace. */
    public final Provider<String> appNamespace;
    private final SQLiteOpenHelper helper;

    public SqliteStore(Clock clock, SQLiteOpenHelper helper, Provider<String> appNamespace) {
        this.clock = clock;
        this.helper = helper;
        this.appNamespace = appNamespace;
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /** Runs function over cursor and always closes the cursor. */
    public static Object readCursor(Cursor cursor, CursorFunction function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A step applied to a cursor or a database. */
    public interface CursorFunction {
        Object apply(Object input);
    }
}
