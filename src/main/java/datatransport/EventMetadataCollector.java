// Lambdas of datatransport's SQLiteEventStore: groups event metadata rows by event id
package datatransport;

import android.database.Cursor;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A cursor callback that adds each row's metadata to the map passed in as target, grouped by event
 * id.
 */
public final class EventMetadataCollector implements SQLiteEventStore.Function {
    public final Object target;
    public final int mode;

    public EventMetadataCollector(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public Object apply(Object input) {
        // target must be a Map from event id to a mutable metadata set. Any other object makes
        // this cast throw.
        Map<Long, Set<SQLiteEventStore.Metadata>> metadata = (Map<Long, Set<SQLiteEventStore.Metadata>>) this.target;
        Cursor cursor = (Cursor) input;
        // Columns 0, 1 and 2 are read as the event id, the key and the value. Every remaining row
        // is consumed.
        while (cursor.moveToNext()) {
            long eventId = cursor.getLong(0);
            Set<SQLiteEventStore.Metadata> entries = metadata.get(eventId);
            // The first row of an id creates that id's set, so later rows of the same id add to
            // it.
            if (entries == null) {
                entries = new HashSet<>();
                metadata.put(eventId, entries);
            }
            entries.add(new SQLiteEventStore.Metadata(cursor.getString(1), cursor.getString(2)));
        }
        // Results go into the map, so the return value is always null.
        return null;
    }
}
