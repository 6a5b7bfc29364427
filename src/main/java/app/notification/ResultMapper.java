/*
 * Another multi-kind callback class. Each of the 14 shared instances, KIND_0 to KIND_13, carries a
 * fixed kind that selects a branch inside apply, parse and extract, while accept, onResponse, run
 * and test act the same for every kind. apply converts cursors, crash reports and campaign lists.
 * parse builds rollout assignments and payload files from JSON or defers to
 * CrashlyticsReportJsonTransform. extract reports the target SDK or the installer package, and
 * test checks an installation id result.
 */
package app.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.JsonReader;

import app.events.store.JsonResponseCallback;
import com.google.android.datatransport.Transformer;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import rxjava.Action;
import rxjava.Function;
import rxjava.Predicate;

import datatransport.SQLiteEventStore;

import crashlytics.model.CrashlyticsReport;
import crashlytics.model.FilesPayloadFile;
import crashlytics.model.RolloutAssignment;
import crashlytics.model.RolloutVariant;
import crashlytics.model.serialization.CrashlyticsReportJsonTransform;
import crashlytics.send.DataTransportCrashlyticsReportSender;

import inappmessaging.InstallationIdResult;
import inappmessaging.Logging;
import inappmessaging.proto.CampaignImpressionList;

import callback.Consumer;

public final class ResultMapper implements Consumer, JsonResponseCallback, SQLiteEventStore.Function, LibraryVersionComponent.VersionExtractor, CrashlyticsReportJsonTransform.ObjectParser, Transformer, Action, Function, Predicate {
    public static final ResultMapper KIND_0 = new ResultMapper(0);
    public static final ResultMapper KIND_1 = new ResultMapper(1);
    public static final ResultMapper KIND_2 = new ResultMapper(2);
    public static final ResultMapper KIND_3 = new ResultMapper(3);
    public static final ResultMapper KIND_4 = new ResultMapper(4);
    public static final ResultMapper KIND_5 = new ResultMapper(5);
    public static final ResultMapper KIND_6 = new ResultMapper(6);
    public static final ResultMapper KIND_7 = new ResultMapper(7);
    public static final ResultMapper KIND_8 = new ResultMapper(8);
    public static final ResultMapper KIND_9 = new ResultMapper(9);
    public static final ResultMapper KIND_10 = new ResultMapper(10);
    public static final ResultMapper KIND_11 = new ResultMapper(11);
    public static final ResultMapper KIND_12 = new ResultMapper(12);
    public static final ResultMapper KIND_13 = new ResultMapper(13);
    /**
     * Set once in the constructor. The switches in apply, parse and extract read it to pick a
     * branch, and any kind without its own case takes the default branch.
     */
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 2: {
                Cursor cursor = (Cursor) obj;
                // Reads column 0 of the first row and returns null when the cursor is empty, so
                // callers must handle null, unlike DataConverter's kind 2, which gives 0.
                return !cursor.moveToNext() ? null : Long.valueOf(cursor.getLong(0));
            }
            case 9: {
                CrashlyticsReport report = (CrashlyticsReport) obj;
                // Serializes the report to JSON text through the sender's shared TRANSFORM and
                // returns its UTF-8 bytes.
                return DataTransportCrashlyticsReportSender.TRANSFORM.reportToJson(report).getBytes(Charset.forName("UTF-8"));
            }
            case 11:
                return ((CampaignImpressionList) obj).getAlreadySeenCampaignsList();
            default:
                // Every other kind passes byte arrays through unchanged. An argument of any other
                // type throws ClassCastException.
                return (byte[]) obj;
        }
    }

    @Override
    public Object parse(JsonReader jsonReader) throws IOException {
        switch (this.kind) {
            case 5:
                return CrashlyticsReportJsonTransform.parseCustomAttribute(jsonReader);
            case 6: {
                jsonReader.beginObject();
                // Bit 1 of flags marks that templateVersion appeared, since its default of 0 is a
                // legal value. The three object fields are tracked by null instead.
                int flags = 0;
                long templateVersion = 0L;
                RolloutVariant rolloutVariant = null;
                String parameterKey = null;
                String parameterValue = null;
                while (jsonReader.hasNext()) {
                    switch (jsonReader.nextName()) {
                        case "parameterKey":
                            parameterKey = jsonReader.nextString();
                            Objects.requireNonNull(parameterKey, "Null parameterKey");
                            break;
                        case "templateVersion":
                            templateVersion = jsonReader.nextLong();
                            flags |= 1;
                            break;
                        case "rolloutVariant": {
                            // The nested rolloutVariant object is parsed in place and must carry
                            // both rolloutId and variantId. If either is missing, the method
                            // throws here at once, before the outer fields are checked.
                            jsonReader.beginObject();
                            String rolloutId = null;
                            String variantId = null;
                            while (jsonReader.hasNext()) {
                                String variantField = jsonReader.nextName();
                                Objects.requireNonNull(variantField);
                                if (variantField.equals("variantId")) {
                                    variantId = jsonReader.nextString();
                                    Objects.requireNonNull(variantId, "Null variantId");
                                } else if (variantField.equals("rolloutId")) {
                                    rolloutId = jsonReader.nextString();
                                    Objects.requireNonNull(rolloutId, "Null rolloutId");
                                } else {
                                    // Unknown keys inside the variant are skipped, and a repeated
                                    // key keeps its last value.
                                    jsonReader.skipValue();
                                }
                            }
                            jsonReader.endObject();
                            if (rolloutId == null || variantId == null) {
                                StringBuilder missing = new StringBuilder();
                                if (rolloutId == null) {
                                    missing.append(" rolloutId");
                                }
                                if (variantId == null) {
                                    missing.append(" variantId");
                                }
                                throw new IllegalStateException("Missing required properties:" + missing);
                            }
                            rolloutVariant = new RolloutVariant(rolloutId, variantId, null);
                            break;
                        }
                        case "parameterValue":
                            parameterValue = jsonReader.nextString();
                            Objects.requireNonNull(parameterValue, "Null parameterValue");
                            break;
                        default:
                            // Unknown top-level keys are skipped, so extra fields do not break
                            // parsing.
                            jsonReader.skipValue();
                            break;
                    }
                }
                jsonReader.endObject();
                // All four fields are required. For example, an object with parameterKey,
                // parameterValue and rolloutVariant but no templateVersion fails with "Missing
                // required properties: templateVersion". Missing names are listed in the order
                // checked below.
                if (flags == 1 && rolloutVariant != null && parameterKey != null && parameterValue != null) {
                    return new RolloutAssignment(rolloutVariant, parameterKey, parameterValue, templateVersion, null);
                }
                StringBuilder sb = new StringBuilder();
                if (rolloutVariant == null) {
                    sb.append(" rolloutVariant");
                }
                if (parameterKey == null) {
                    sb.append(" parameterKey");
                }
                if (parameterValue == null) {
                    sb.append(" parameterValue");
                }
                if ((flags & 1) == 0) {
                    sb.append(" templateVersion");
                }
                throw new IllegalStateException("Missing required properties:" + sb);
            }
            case 7: {
                jsonReader.beginObject();
                String filename = null;
                byte[] contents = null;
                while (jsonReader.hasNext()) {
                    String nextName = jsonReader.nextName();
                    Objects.requireNonNull(nextName);
                    if (nextName.equals("filename")) {
                        filename = jsonReader.nextString();
                        Objects.requireNonNull(filename, "Null filename");
                    } else if (nextName.equals("contents")) {
                        // Contents arrive as Base64 text, decoded with NO_WRAP.
                        contents = Base64.decode(jsonReader.nextString(), Base64.NO_WRAP);
                        // An empty contents string decodes to a zero-length array, which is not
                        // null and so passes this check and the one below.
                        Objects.requireNonNull(contents, "Null contents");
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
                // Both fields are required. With neither present, the message lists filename then
                // contents.
                if (filename != null && contents != null) {
                    return new FilesPayloadFile(filename, contents, null);
                }
                StringBuilder sb = new StringBuilder();
                if (filename == null) {
                    sb.append(" filename");
                }
                if (contents == null) {
                    sb.append(" contents");
                }
                throw new IllegalStateException("Missing required properties:" + sb);
            }
            default:
                // Every kind other than 5, 6 and 7 parses an event frame through the shared
                // transform.
                return CrashlyticsReportJsonTransform.parseEventFrame(jsonReader);
        }
    }

    @Override
    public void accept(Object obj) {
        // Only unboxes the Boolean and discards it. A null argument throws NullPointerException;
        // otherwise the call has no effect.
        Boolean value = (Boolean) obj;
        value.booleanValue();
    }

    @Override
    public void onResponse(JSONObject response) throws JSONException {
        // The value is read and discarded. The only effect is the JSONException getString throws
        // when result is missing.
        response.getString("result");
    }

    @Override
    public void run() {
        Logging.logd("Impression store write success");
    }

    @Override
    public String extract(Object obj) {
        String fallback = "";
        switch (this.kind) {
            case 3: {
                ApplicationInfo applicationInfo = ((Context) obj).getApplicationInfo();
                // Returns the target SDK level as decimal text, for example 34 becomes "34", or
                // the empty string when no ApplicationInfo is available.
                return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : fallback;
            }
            default: {
                Context context = (Context) obj;
                PackageManager packageManager = context.getPackageManager();
                String installerPackageName = packageManager.getInstallerPackageName(context.getPackageName());
                // Spaces and slashes become underscores, so an installer name such as a b/c is
                // returned as a_b_c. No recorded installer gives the empty string.
                return installerPackageName != null ? installerPackageName.replace(' ', '_').replace('/', '_') : fallback;
            }
        }
    }

    @Override
    public boolean test(Object obj) {
        InstallationIdResult entry = (InstallationIdResult) obj;
        // TextUtils.isEmpty treats null and "" alike, so the result is true only when both the
        // installation id and the token string are present and non-empty.
        return !TextUtils.isEmpty(entry.installationId()) && !TextUtils.isEmpty(entry.installationTokenResult().getToken());
    }
}
