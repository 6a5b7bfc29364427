// Datatransport's SQLiteEventStore (R8-renamed; the members used here are private there)
package c4;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import java.util.List;

public abstract class o {
    /** Encoding of the stored payloads. */
    public static final Encoding q = Encoding.of("proto");

    /** The store's configuration. */
    public e_2 o;

    /** Loads up to limit events of the context from the events table. */
    public abstract List<PersistedEvent> k(SQLiteDatabase database, TransportContext context, int limit);

    /** Applies function to cursor and closes the cursor afterwards. */
    public static <T> T n(Cursor cursor, b_2<Cursor, T> function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A step run on a database or cursor. */
    public interface b_2<T, U> {
        U apply(T input);
    }

    /** One metadata entry of an event: key a, value b. */
    public static final class c_2 {
        public final String a;
        public final String b;

        public c_2(String key, String value) {
            this.a = key;
            this.b = value;
        }
    }
}
