// Datatransport's SQLiteEventStore (in-tree stand-in; the members used here are private there)
package datatransport;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import java.util.List;

public abstract class SQLiteEventStore {
    /** Encoding of the stored payloads. */
    public static final Encoding PROTOBUF_ENCODING = Encoding.of("proto");

    /** The store's configuration. */
    public EventStoreConfig config;

    /** Loads up to limit events of the context from the events table. */
    public abstract List<PersistedEvent> loadEvents(SQLiteDatabase database, TransportContext context, int limit);

    /** Applies function to cursor and closes the cursor afterwards. */
    public static <T> T tryWithCursor(Cursor cursor, Function<Cursor, T> function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A step run on a database or cursor. */
    public interface Function<T, U> {
        U apply(T input);
    }

    /** One metadata entry of an event. */
    public static final class Metadata {
        public final String key;
        public final String value;

        public Metadata(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
