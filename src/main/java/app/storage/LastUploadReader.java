package app.storage;

import android.database.Cursor;

import com.google.android.datatransport.runtime.firebase.transport.TimeWindow;

/** Reads last_metrics_upload_ms and gives the window from it up to nowMs. */
public final class LastUploadReader implements SqliteStore.CursorFunction {
    private final long nowMs;

    public LastUploadReader(long nowMs) {
        this.nowMs = nowMs;
    }

    @Override
    public Object apply(Object input) {
        Cursor cursor = (Cursor) input;
        cursor.moveToNext();
        long startMs = cursor.getLong(0);
        return TimeWindow.newBuilder().setStartMs(startMs).setEndMs(nowMs).build();
    }
}
