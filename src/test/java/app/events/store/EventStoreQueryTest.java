/*
 * Checks that the reader TenantFailureHandler builds over a SqliteStore database turns rows of
 * log_event_dropped into ClientMetrics. The test creates both tables through its own
 * SQLiteOpenHelper, then seeds one upload-time row and three drop rows. It runs the reader inside
 * a transaction and checks the grouping by log source, the reason mapping, the time window, the
 * storage figures and the app namespace.
 */
package app.events.store;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.notification.TenantFailureHandler;
import app.storage.SqliteStore;

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.firebase.transport.LogSourceMetrics;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventStoreQueryTest {

    /**
     * Inserts one drop row; the column names must match both the table built in onCreate and the
     * query the reader runs.
     */
    private static void dropped(SQLiteDatabase db, String source, int reason, long count) {
        ContentValues row = new ContentValues();
        row.put("log_source", source);
        row.put("reason", reason);
        row.put("events_dropped_count", count);
        db.insert("log_event_dropped", null, row);
    }

    @Test
    public void droppedEventRowsBecomeClientMetrics() {
        // onCreate builds the two tables the rows below go into; onUpgrade has nothing to do, as
        // only version 1 is used.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "events.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT, reason INTEGER, events_dropped_count INTEGER)");
                db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // The first supplier is the clock, 9000 ms, which is later expected as the window's end;
        // the last supplies the app namespace.
        SqliteStore store = new SqliteStore(() -> 9000L, helper, () -> "com.ttsecurify.lock");
        SQLiteDatabase db = store.getDatabase();
        ContentValues state = new ContentValues();
        state.put("last_metrics_upload_ms", 1000L);
        // The single global state row supplies the window's start, 1000 ms.
        db.insert("global_log_event_state", null, state);
        // Two FIREBASE_ML rows and one CCT row are expected to group into two LogSourceMetrics
        // entries, with FIREBASE_ML's drops kept in insert order.
        dropped(db, "FIREBASE_ML", 2, 5);
        dropped(db, "FIREBASE_ML", 9, 1);
        dropped(db, "CCT", 4, 3);

        // The event store runs the reader inside a transaction over the open database.
        db.beginTransaction();
        ClientMetrics metrics;
        try {
            // The reader fills the empty HashMap and the fresh builder, and its result is cast to
            // ClientMetrics.
            metrics = (ClientMetrics) new TenantFailureHandler(store,
                    "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                    new HashMap<>(), ClientMetrics.newBuilder()).apply(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        assertEquals(2, metrics.getLogSourceMetricsList().size());
        for (LogSourceMetrics source : metrics.getLogSourceMetricsList()) {
            List<LogEventDropped> drops = source.getLogEventDroppedList();
            if (source.getLogSource().equals("CCT")) {
                assertEquals(1, drops.size());
                // Reason code 4 is expected as MAX_RETRIES_REACHED, 2 as CACHE_FULL and 9 as
                // REASON_UNKNOWN.
                assertEquals(LogEventDropped.Reason.MAX_RETRIES_REACHED, drops.get(0).getReason());
                assertEquals(3, drops.get(0).getEventsDroppedCount());
            } else {
                assertEquals("FIREBASE_ML", source.getLogSource());
                assertEquals(LogEventDropped.Reason.CACHE_FULL, drops.get(0).getReason());
                assertEquals(5, drops.get(0).getEventsDroppedCount());
                assertEquals(LogEventDropped.Reason.REASON_UNKNOWN, drops.get(1).getReason());
            }
        }
        assertEquals(1000L, metrics.getWindow().getStartMs());
        assertEquals(9000L, metrics.getWindow().getEndMs());
        // The expected current size is the database size in bytes, page_count times page_size,
        // read from the same open database.
        long size = DatabaseUtils.longForQuery(db, "PRAGMA page_count", null)
                * DatabaseUtils.longForQuery(db, "PRAGMA page_size", null);
        assertEquals(size, metrics.getGlobalMetrics().getStorageMetrics().getCurrentCacheSizeBytes());
        // The maximum is fixed at 10 × 1024 × 1024 = 10485760 bytes.
        assertEquals(10L * 1024 * 1024, metrics.getGlobalMetrics().getStorageMetrics().getMaxCacheSizeBytes());
        assertEquals("com.ttsecurify.lock", metrics.getAppNamespace());
    }
}
