/*
 * A single class implements many unrelated callback interfaces. Shared static instances differ
 * only by the integer kind given at construction. The kind is read only by apply and parse, which
 * switch on it to pick one of several conversions. The rest of apply's work covers timeout mapping
 * to SynchronizationException, cursor checks and blob joining, list-to-Flowable wrapping and
 * message filtering. Parse builds crash report objects from a JsonReader. Every other interface
 * method works the same whatever the kind, and none of them stores state between calls.
 */
package app.register.callbacks;

import com.android.volley.Response;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.util.JsonReader;
import android.util.Log;

import app.events.store.JsonResponseCallback;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import rxjava.CompletableEmpty;
import rxjava.FlowableFromIterable;
import rxjava.Function;
import rxjava.Maybe;
import rxjava.MaybeJust;
import rxjava.Predicate;

import datatransport.SQLiteEventStore;

import crashlytics.model.BuildIdMappingForArch;
import crashlytics.model.ExecutionThread;
import crashlytics.model.serialization.CrashlyticsReportJsonTransform;

import inappmessaging.Logging;
import inappmessaging.proto.ThickContent;

import callback.Consumer;

import enums.UnboxedEnum;

/**
 * Shared callback implementation; the behaviour of each instance is selected by {@link #kind}.
 */
public final class FlowHandler implements Consumer, Response.Listener, JsonResponseCallback, TransportScheduleCallback, SQLiteEventStore.Function, LibraryVersionComponent.VersionExtractor, ComponentRegistrarProcessor,
        CrashlyticsReportJsonTransform.ObjectParser, OnSuccessListener, Function, Predicate, Continuation {
    /**
     * The kind chosen here selects the branch taken in apply and parse. Kinds that have no case in
     * apply fall to its default branch.
     */
    public static final FlowHandler PASS_THROUGH = new FlowHandler(0);
    /**
     * Kinds 0, 1, 2, 4, 9, 10, 15 and 18 to 22 have no case in apply and no special branch in
     * parse. They therefore get apply's default branch and parse's parseEventFrame branch.
     */
    public static final FlowHandler DEFAULT_INSTANCE = new FlowHandler(1);
    public static final FlowHandler CHECK_TYPE = new FlowHandler(2);
    public static final FlowHandler NO_OP = new FlowHandler(4);
    public static final FlowHandler OPEN_DB_TIMEOUT_MAPPER = new FlowHandler(5);
    public static final FlowHandler LOCK_TIMEOUT_MAPPER = new FlowHandler(6);
    public static final FlowHandler HAS_ROWS_CHECK = new FlowHandler(7);
    public static final FlowHandler BLOB_CONCAT = new FlowHandler(8);
    public static final FlowHandler ROUTE_NINE = new FlowHandler(9);
    public static final FlowHandler ROUTE_TEN = new FlowHandler(10);
    public static final FlowHandler PARSE_CUSTOM_ATTRIBUTE = new FlowHandler(11);
    public static final FlowHandler PARSE_BUILD_ID_MAPPING = new FlowHandler(12);
    public static final FlowHandler PARSE_THREAD = new FlowHandler(13);
    public static final FlowHandler PARSE_FRAME = new FlowHandler(14);
    public static final FlowHandler ROUTE_FIFTEEN = new FlowHandler(15);
    public static final FlowHandler LIST_TO_SOURCE = new FlowHandler(16);
    public static final FlowHandler MESSAGE_FILTER = new FlowHandler(17);
    public static final FlowHandler ROUTE_EIGHTEEN = new FlowHandler(18);
    public static final FlowHandler ROUTE_NINETEEN = new FlowHandler(19);
    public static final FlowHandler ROUTE_TWENTY = new FlowHandler(20);
    public static final FlowHandler ROUTE_TWENTY_ONE = new FlowHandler(21);
    public static final FlowHandler ROUTE_TWENTY_TWO = new FlowHandler(22);
    public final int kind;

    /**
     * kind never changes after construction. Only apply and parse read it; the other interface
     * methods behave the same for every instance.
     */
    public FlowHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        switch (this.kind) {
            case 5: {
                // Kinds 5 and 6 never return a value. They always throw SynchronizationException, with the incoming
                // throwable kept as the cause.
                Throwable th = (Throwable) input;
                throw new SynchronizationException("Timed out while trying to open db.", th);
            }
            case 6: {
                Throwable th = (Throwable) input;
                throw new SynchronizationException("Timed out while trying to acquire the lock.", th);
            }
            case 7: {
                Cursor cursor = (Cursor) input;
                // True when the query returned at least one row. The result is boxed as a Boolean,
                // because apply returns Object.
                return cursor.getCount() > 0;
            }
            case 8: {
                Cursor cursor = (Cursor) input;
                // Concatenates the blobs of all rows into a single array
                ArrayList<byte[]> chunks = new ArrayList<>();
                int totalLength = 0;
                // The cursor is read from its current position onward. Each row's first column
                // gives one chunk, and the running total sizes the final array.
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    chunks.add(blob);
                    totalLength += blob.length;
                }
                // Rows whose blobs hold 3 and 5 bytes give an 8-byte array: the first chunk is
                // copied at offset 0 and the second at offset 3. A cursor with no rows gives an
                // empty array.
                byte[] bytes = new byte[totalLength];
                int offset = 0;
                for (int index = 0; index < chunks.size(); index++) {
                    byte[] chunk = chunks.get(index);
                    System.arraycopy(chunk, 0, bytes, offset, chunk.length);
                    offset += chunk.length;
                }
                return bytes;
            }
            case 16: {
                List list = (List) input;
                // A null list throws NullPointerException with the message "source is null" before
                // any Flowable is created.
                Objects.requireNonNull(list, "source is null");
                return new FlowableFromIterable<>(list);
            }
            case 17: {
                ThickContent message = (ThickContent) input;
                // The type is the ordinal of the message's details case, read through UnboxedEnum.
                int type = UnboxedEnum.ordinal(message.getContent().getMessageDetailsCase());
                // Only types 0 to 3 pass through. Any other type is logged and replaced by
                // Maybe.empty().
                if (type != 0 && type != 1 && type != 2 && type != 3) {
                    Logging.logd("Filtering non-displayable message");
                    return Maybe.empty();
                }
                return new MaybeJust<>(message);
            }
            default: {
                Throwable th = (Throwable) input;
                // The cast means any input that is not a Throwable throws ClassCastException here.
                // For a Throwable or null, the result is always the shared empty Completable.
                return CompletableEmpty.INSTANCE;
            }
        }
    }

    @Override
    public void onSuccess(Object obj) {
        // The cast requires a String. A null value makes the log text end in "null".
        Logging.logi("Starting InAppMessaging runtime with Installation ID " + (String) obj);
    }

    @Override
    public void accept(Object obj) {
        Boolean value = (Boolean) obj;
        value.booleanValue();
    }

    @Override
    public void onResponse(Object obj) {
        JSONArray jsonArray = (JSONArray) obj;
        Log.e("check_totp control2", "checkConreol2");
        if (jsonArray != null) {
            jsonArray.length();
        }
    }

    @Override
    public boolean test(Object obj) {
        Boolean bool = (Boolean) obj;
        // Returns the negation, so false passes and true is rejected. A null input throws
        // NullPointerException while unboxing.
        return !bool.booleanValue();
    }

    @Override
    public Object parse(JsonReader reader) throws IOException {
        // Kind 11 goes to parseCustomAttribute. Kind 12 builds BuildIdMappingForArch from arch,
        // libraryName and buildId. Kind 13 builds ExecutionThread from name, importance and frames.
        // Every other kind goes to parseEventFrame.
        if (this.kind == 11) {
            return CrashlyticsReportJsonTransform.parseCustomAttribute(reader);
        }
        if (this.kind != 12) {
            if (this.kind != 13) {
                return CrashlyticsReportJsonTransform.parseEventFrame(reader);
            }
            reader.beginObject();
            String name = null;
            List frames = null;
            int importance = 0;
            // Bit 1 records whether "importance" was seen. The int defaults to 0, so the value
            // alone cannot tell a missing field from a real 0.
            byte setFlags = 0;
            while (reader.hasNext()) {
                String nextName = reader.nextName();
                if (nextName.equals("name")) {
                    name = reader.nextString();
                    Objects.requireNonNull(name, "Null name");
                } else if (nextName.equals("importance")) {
                    importance = reader.nextInt();
                    setFlags = (byte) (setFlags | 1);
                } else if (nextName.equals("frames")) {
                    // PARSE_FRAME is kind 14, whose parse delegates to parseEventFrame.
                    frames = CrashlyticsReportJsonTransform.parseArray(reader, PARSE_FRAME);
                    Objects.requireNonNull(frames, "Null frames");
                } else {
                    // Unknown keys are skipped, so the object's extra fields neither fail the
                    // parse nor change the result.
                    reader.skipValue();
                }
            }
            reader.endObject();
            // All three of name, importance and frames must have appeared. Their order in the JSON
            // does not matter.
            if (((setFlags & 1) != 0) && name != null && frames != null) {
                return new ExecutionThread(name, importance, frames, null);
            }
            StringBuilder sb = new StringBuilder();
            if (name == null) {
                sb.append(" name");
            }
            if ((setFlags & 1) == 0) {
                sb.append(" importance");
            }
            if (frames == null) {
                sb.append(" frames");
            }
            // The message lists every missing field in a fixed order. For example, an object with
            // only "name" gives "Missing required properties: importance frames".
            throw new IllegalStateException("Missing required properties:" + sb);
        }
        reader.beginObject();
        String libraryName = null;
        String buildId = null;
        String arch = null;
        while (reader.hasNext()) {
            String nextName = reader.nextName();
            if (nextName.equals("arch")) {
                arch = reader.nextString();
                Objects.requireNonNull(arch, "Null arch");
            } else if (nextName.equals("libraryName")) {
                libraryName = reader.nextString();
                Objects.requireNonNull(libraryName, "Null libraryName");
            } else if (nextName.equals("buildId")) {
                buildId = reader.nextString();
                Objects.requireNonNull(buildId, "Null buildId");
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // If buildId is the only field absent, the message is "Missing required properties:
        // buildId". If arch and buildId are both absent, it is " arch buildId".
        if (arch == null || libraryName == null || buildId == null) {
            StringBuilder sb2 = new StringBuilder();
            if (arch == null) {
                sb2.append(" arch");
            }
            if (libraryName == null) {
                sb2.append(" libraryName");
            }
            if (buildId == null) {
                sb2.append(" buildId");
            }
            throw new IllegalStateException("Missing required properties:" + sb2);
        }
        return new BuildIdMappingForArch(arch, libraryName, buildId, null);
    }

    @Override
    public String extract(Object obj) {
        ApplicationInfo applicationInfo = ((Context) obj).getApplicationInfo();
        // Returns the app's minSdkVersion as text, such as "21", or the empty string when
        // getApplicationInfo returns null.
        return applicationInfo != null ? String.valueOf(applicationInfo.minSdkVersion) : "";
    }

    @Override
    public Object then(Task task) {
        // Every task, whatever its result or state, maps to the boxed Integer 403.
        return 403;
    }

    @Override
    public void onResponse(JSONObject response) {
    }

    @Override
    public List processRegistrar(ComponentRegistrar componentRegistrar) {
        // Hands back the registrar's own component list, with no filtering or copying here.
        return componentRegistrar.getComponents();
    }

    @Override
    public void onSchedule(Exception exc) {}
}
