// Merged lambda (R8) of datatransport's SQLiteEventStore: groups event metadata rows by event id
package c9;

import android.database.Cursor;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class t_2 implements c4.o.b_2 {
    public final Object a;
    public final int b;

    public t_2(Object target, int mode) {
        this.a = target;
        this.b = mode;
    }

    @Override
    public Object apply(Object input) {
        Map<Long, Set<c4.o.c_2>> metadata = (Map<Long, Set<c4.o.c_2>>) this.a;
        Cursor cursor = (Cursor) input;
        while (cursor.moveToNext()) {
            long eventId = cursor.getLong(0);
            Set<c4.o.c_2> entries = metadata.get(eventId);
            if (entries == null) {
                entries = new HashSet<>();
                metadata.put(eventId, entries);
            }
            entries.add(new c4.o.c_2(cursor.getString(1), cursor.getString(2)));
        }
        return null;
    }
}
