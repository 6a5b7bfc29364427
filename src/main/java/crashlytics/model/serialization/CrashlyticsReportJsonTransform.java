// Crashlytics' CrashlyticsReportJsonTransform (in-tree stand-in; firebase-crashlytics is not a dependency)
package crashlytics.model.serialization;

import android.util.JsonReader;
import android.util.JsonToken;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import crashlytics.model.CrashlyticsReport;

/**
 * Encodes reports through one shared encoder and parses JSON into generic values. Objects become
 * insertion-ordered maps, arrays become lists and booleans become Boolean. A JSON null becomes
 * null, and every other token, numbers included, is read as a String.
 */
public class CrashlyticsReportJsonTransform {
    /** The report JSON encoder. */
    public static final DataEncoder CRASHLYTICS_REPORT_JSON_ENCODER = new JsonDataEncoderBuilder().ignoreNullValues(true).build();

    /**
     * This delegates to the static encoder, so every instance produces the same output for the
     * same report.
     */
    public String reportToJson(CrashlyticsReport report) {
        return CRASHLYTICS_REPORT_JSON_ENCODER.encode(report);
    }

    // The Crashlytics report model is not in this build: the parsers below read their object as
    // a map of its fields.

    public static Object parseEventFrame(JsonReader reader) throws IOException {
        // The four single-object parsers all delegate to readObject. Each expects the reader to be
        // positioned at the start of a JSON object and returns a map of that object's fields.
        return readObject(reader);
    }

    public static Object parseCustomAttribute(JsonReader reader) throws IOException {
        return readObject(reader);
    }

    public static Object e(JsonReader reader) throws IOException {
        return readObject(reader);
    }

    public static Object g(JsonReader reader) throws IOException {
        return readObject(reader);
    }

    /** Reads an array, each element by parser. */
    public static List parseArray(JsonReader reader, ObjectParser parser) throws IOException {
        // Elements are collected in input order, and an empty array yields an empty list. The
        // returned list is read-only, unlike the nested lists that readValue builds.
        List<Object> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(parser.parse(reader));
        }
        reader.endArray();
        return Collections.unmodifiableList(list);
    }

    /**
     * This consumes the whole object, closing brace included. A repeated key keeps the later
     * value, placed where the key first appeared.
     */
    private static Map<String, Object> readObject(JsonReader reader) throws IOException {
        Map<String, Object> fields = new LinkedHashMap<>();
        reader.beginObject();
        while (reader.hasNext()) {
            fields.put(reader.nextName(), readValue(reader));
        }
        reader.endObject();
        return fields;
    }

    /**
     * Nested objects and arrays are read by recursion, so the whole value is consumed before the
     * method returns. For example, {"a":[1,true]} yields a map in which a maps to a list of "1"
     * and true.
     */
    private static Object readValue(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        switch (token) {
            case BEGIN_OBJECT:
                return readObject(reader);
            case BEGIN_ARRAY: {
                List<Object> values = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    values.add(readValue(reader));
                }
                reader.endArray();
                return values;
            }
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return null;
            default:
                return reader.nextString();
        }
    }

    /**
     * Passed to parseArray to read one element, so each call must consume exactly one value from
     * the reader.
     */
    public interface ObjectParser {
        Object parse(JsonReader reader) throws IOException;
    }
}
