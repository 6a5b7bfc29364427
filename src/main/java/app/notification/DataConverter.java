/*
 * Packs many unrelated callbacks into one class: each of the 17 shared instances, KIND_0 to
 * KIND_16, holds a fixed kind that picks the branch taken inside whichever interface method a
 * caller invokes. The SQLite path runs through apply. Kind 1 queries transport contexts that still
 * have events and passes the cursor, with KIND_3, to SQLiteEventStore.tryWithCursor; KIND_3's
 * branch then turns those rows into TransportContext objects. Other branches read one long or a
 * has-row flag from a cursor, fetch a campaign id, encode a messaging event, parse binary-image
 * JSON, name the device type and log writes.
 */
package app.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.JsonReader;

import app.events.store.JsonResponseCallback;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.messaging.ProtoEncoderDoNotUse;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import rxjava.Action;
import rxjava.Function;
import rxjava.Predicate;

import datatransport.SQLiteEventStore;

import crashlytics.model.BinaryImage;
import crashlytics.model.CrashlyticsReport;
import crashlytics.model.serialization.CrashlyticsReportJsonTransform;

import inappmessaging.Logging;
import inappmessaging.proto.CampaignImpression;

public final class DataConverter implements JsonResponseCallback, SQLiteEventStore.Function, LibraryVersionComponent.VersionExtractor, Deferred.DeferredHandler, CrashlyticsReportJsonTransform.ObjectParser, Action, Function, Predicate, Continuation, Transformer {
    /**
     * Callers share these constants instead of building instances. The number in each name is the
     * kind that apply, parse and run switch on, while test, extract and then act the same for
     * every kind.
     */
    public static final DataConverter KIND_0 = new DataConverter(0);
    public static final DataConverter KIND_1 = new DataConverter(1);
    public static final DataConverter KIND_2 = new DataConverter(2);
    public static final DataConverter KIND_3 = new DataConverter(3);
    public static final DataConverter KIND_4 = new DataConverter(4);
    public static final DataConverter KIND_5 = new DataConverter(5);
    public static final DataConverter KIND_6 = new DataConverter(6);
    public static final DataConverter KIND_7 = new DataConverter(7);
    public static final DataConverter KIND_8 = new DataConverter(8);
    public static final DataConverter KIND_9 = new DataConverter(9);
    public static final DataConverter KIND_10 = new DataConverter(10);
    public static final DataConverter KIND_11 = new DataConverter(11);
    public static final DataConverter KIND_12 = new DataConverter(12);
    public static final DataConverter KIND_13 = new DataConverter(13);
    public static final DataConverter KIND_14 = new DataConverter(14);
    public static final DataConverter KIND_15 = new DataConverter(15);
    public static final DataConverter KIND_16 = new DataConverter(16);
    public final int kind;

    public DataConverter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object obj) {
        byte[] extras;
        switch (this.kind) {
            case 1: {
                SQLiteDatabase database = (SQLiteDatabase) obj;
                // The SELECT column order (_id, backend_name, priority, extras) is what case 3
                // reads by index 1 to 3, so the query and that branch must change together.
                // DISTINCT over the join yields each context once, however many events point at
                // it.
                return (List) SQLiteEventStore.tryWithCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), KIND_3);
            }
            case 2: {
                Cursor cursor = (Cursor) obj;
                // Reads column 0 of the first row. An empty cursor gives 0 rather than null,
                // unlike ResultMapper's kind 2.
                return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : 0L;
            }
            case 3: {
                Cursor cursor = (Cursor) obj;
                ArrayList contexts = new ArrayList();
                while (cursor.moveToNext()) {
                    TransportContext.Builder contextBuilder = TransportContext.builder();
                    contextBuilder.setBackendName(cursor.getString(1));
                    // The stored integer priority is mapped back to a Priority value by
                    // PriorityMapping. Column 0, the row id, is never read here.
                    contextBuilder.setPriority(PriorityMapping.valueOf(cursor.getInt(2)));
                    String string = cursor.getString(3);
                    // A null extras column stays null rather than becoming an empty array. Any
                    // other text is Base64-decoded with DEFAULT flags.
                    if (string == null) {
                        extras = null;
                    } else {
                        extras = Base64.decode(string, Base64.DEFAULT);
                    }
                    contextBuilder.setExtras(extras);
                    contexts.add(contextBuilder.build());
                }
                return contexts;
            }
            case 4:
                // Returns a Boolean telling whether the cursor has another row, and advances the
                // cursor as a side effect.
                return ((Cursor) obj).moveToNext();
            case 12:
                return ((CampaignImpression) obj).getCampaignId();
            // Every kind not named above lands here and expects a MessagingClientEventExtension. A
            // null argument fails in requireNonNull before any encoding starts.
            default: {
                MessagingClientEventExtension message = (MessagingClientEventExtension) obj;
                Objects.requireNonNull(message);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    ProtoEncoderDoNotUse.encode(message, byteArrayOutputStream);
                } catch (IOException ignored) {
                }
                // An IOException from the encoder is dropped, so the caller receives only the
                // bytes written before it, possibly none.
                return byteArrayOutputStream.toByteArray();
            }
        }
    }

    @Override
    public boolean test(Object obj) {
        // Negates the incoming Boolean for every kind. A null argument fails on unboxing with a
        // NullPointerException.
        return !((Boolean) obj).booleanValue();
    }

    @Override
    public Object parse(JsonReader jsonReader) throws IOException {
        switch (this.kind) {
            case 8:
                // Kinds 8 and 9 hand the reader straight to static helpers of
                // CrashlyticsReportJsonTransform. Every other kind parses a binary image below.
                return CrashlyticsReportJsonTransform.g(jsonReader);
            case 9:
                return CrashlyticsReportJsonTransform.e(jsonReader);
            default: {
                jsonReader.beginObject();
                // Bit 1 records that baseAddress was seen and bit 2 that size was seen, because 0
                // is a legal value for both and cannot mark absence. uuid is optional, and name is
                // tracked by null.
                int flags = 0;
                long baseAddress = 0;
                long size = 0;
                String name = null;
                String uuid = null;
                while (jsonReader.hasNext()) {
                    switch (jsonReader.nextName()) {
                        case "size":
                            size = jsonReader.nextLong();
                            flags |= 2;
                            break;
                        case "name":
                            name = jsonReader.nextString();
                            Objects.requireNonNull(name, "Null name");
                            break;
                        case "uuid":
                            // uuid arrives Base64 encoded (NO_WRAP) and is turned into
                            // text with the charset CrashlyticsReport.UTF_8.
                            uuid = new String(Base64.decode(jsonReader.nextString(), Base64.NO_WRAP), CrashlyticsReport.UTF_8);
                            break;
                        case "baseAddress":
                            baseAddress = jsonReader.nextLong();
                            flags |= 1;
                            break;
                        default:
                            // Unknown keys are skipped, so extra fields do not break parsing. A
                            // repeated key keeps its last value.
                            jsonReader.skipValue();
                            break;
                    }
                }
                jsonReader.endObject();
                // flags equals 3 only when both numeric keys appeared. For example, an object with
                // only name and size leaves flags at 2, so the exception below reads "Missing
                // required properties: baseAddress".
                if (flags == 3 && name != null) {
                    return new BinaryImage(baseAddress, size, name, uuid, null);
                }
                StringBuilder sb = new StringBuilder();
                if ((flags & 1) == 0) {
                    sb.append(" baseAddress");
                }
                if ((flags & 2) == 0) {
                    sb.append(" size");
                }
                if (name == null) {
                    sb.append(" name");
                }
                throw new IllegalStateException("Missing required properties:" + sb);
            }
        }
    }

    @Override
    public String extract(Object obj) {
        Context context = (Context) obj;
        // Checks features in the order tv, watch, auto, embedded and returns the first match, so a
        // device reporting two of them gets the earlier label. A device with none of them gets the
        // empty string.
        return context.getPackageManager().hasSystemFeature("android.hardware.type.television") ? "tv" : context.getPackageManager().hasSystemFeature("android.hardware.type.watch") ? "watch" : context.getPackageManager().hasSystemFeature("android.hardware.type.automotive") ? "auto" : context.getPackageManager().hasSystemFeature("android.hardware.type.embedded") ? "embedded" : "";
    }

    @Override
    public Object then(Task task) {
        return -1;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 11:
                Logging.logd("Rate limiter client write success");
                return;
            default:
                Logging.logd("Wrote to cache");
                return;
        }
    }

    @Override
    public void onResponse(JSONObject response) {
    }

    @Override
    public void handle(Provider event) {
    }
}
