/*
 * Holds four unrelated callback bodies in one class, with three untyped fields that each interface
 * method reads differently, so the constructor arguments decide which method may be called. apply
 * reads a cursor of dropped-event rows into per-source drop lists, then adds the last-upload
 * window, the database size and the app namespace before building client metrics. onErrorResponse
 * picks a source label and description for a failed request by substring tests on the endpoint and
 * appends them to a fresh logger on the client's WhiteLabelManager. onSuccess encodes a payload
 * with a dismiss type for an installation id, and then stores a messaging token and broadcasts it
 * when it changed. Calling a method whose fields were built for another one fails with
 * ClassCastException at its first cast.
 */
package app.events.store;

import app.encoding.ByteOutput;
import app.encoding.PayloadEncoder;
import app.logging.LocalLogger;
import app.logging.ScopedLogger;
import app.payload.DismissType;
import app.payload.MessageDisplay;
import app.payload.Payload;
import app.proto.ProtoMessage;
import app.request.Request;
import app.storage.LastUploadReader;
import app.storage.SqliteStore;
import app.storage.StorageConfig;
import app.tenant.PollState;
import app.tenant.WhiteLabelManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.util.StringBuilders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.firebase.transport.GlobalMetrics;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.firebase.transport.LogSourceMetrics;
import com.google.android.datatransport.runtime.firebase.transport.StorageMetrics;
import com.google.android.datatransport.runtime.firebase.transport.TimeWindow;
import com.google.android.datatransport.runtime.logging.Logging;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

/**
 * Shared callback object: each callback method casts the three captured fields
 * to the argument types it needs.
 */
public final class EventStoreQuery
        implements Response.ErrorListener, SqliteStore.CursorFunction, SuccessContinuation, OnSuccessListener {

    /**
     * For apply the fields hold the SqliteStore, the bucket map and the ClientMetrics.Builder. For
     * onErrorResponse they hold the ApiClient, the endpoint string and the JSON request body. For
     * onSuccess they hold the encoder, the request and the dismiss kind, and for then the
     * FirebaseMessaging instance, the scope and the cached token. The fields are final, but the
     * callbacks change the objects they point to, such as the map and the builder in apply.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Stores the arguments without checking them. Their types are only tested when a callback
     * casts them, so a wrong combination shows up as an exception at call time and not here.
     */
    public EventStoreQuery(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Reads every remaining row of the cursor from its current position and groups drop records by
     * bucket key in the caller's map. It then adds one LogSourceMetrics per map entry to the
     * builder, sets the window, the storage metrics and the namespace, and builds the result. The
     * map is changed in place, so an entry already in it is carried into the output together with
     * its old drops. The cursor is not closed here.
     */
    @Override
    public Object apply(Object input) {
        // These casts fix the expected argument types: a store, map or builder of another type
        // throws ClassCastException before any row is read.
        SqliteStore store = (SqliteStore) first;
        Map buckets = (Map) second;
        ClientMetrics.Builder metricsBuilder = (ClientMetrics.Builder) third;
        Cursor cursor = (Cursor) input;
        // Fails with NullPointerException when the store field is null, before the cursor loop
        // reads anything or changes the map.
        Objects.requireNonNull(store);
        // Code 0, negative codes and codes above 6 all end up with this reason, but only the codes
        // outside 0 to 6 also write a debug log line.
        LogEventDropped.Reason unknownReason = LogEventDropped.Reason.REASON_UNKNOWN;
        // Map the stored numeric reason code to its drop reason
        while (cursor.moveToNext()) {
            // The query fixes the column order: 0 is the bucket key, 1 the reason code, 2 the
            // dropped-event count.
            String bucketKey = cursor.getString(0);
            int reasonCode = cursor.getInt(1);
            LogEventDropped.Reason reason;
            // Each nested test peels off one code: 1 gives MESSAGE_TOO_OLD, 2 CACHE_FULL, 3
            // PAYLOAD_TOO_BIG, 4 MAX_RETRIES_REACHED, 5 INVALID_PAYLOD and 6 SERVER_ERROR. For
            // example, code 3 passes the tests against 0, 1 and 2, is assigned PAYLOAD_TOO_BIG at
            // the third level, and stops there because the test against 3 is false.
            if (reasonCode != 0) {
                reason = LogEventDropped.Reason.MESSAGE_TOO_OLD;
                if (reasonCode != 1) {
                    reason = LogEventDropped.Reason.CACHE_FULL;
                    if (reasonCode != 2) {
                        reason = LogEventDropped.Reason.PAYLOAD_TOO_BIG;
                        if (reasonCode != 3) {
                            reason = LogEventDropped.Reason.MAX_RETRIES_REACHED;
                            if (reasonCode != 4) {
                                reason = LogEventDropped.Reason.INVALID_PAYLOD;
                                if (reasonCode != 5) {
                                    reason = LogEventDropped.Reason.SERVER_ERROR;
                                    if (reasonCode != 6) {
                                        // Reached for any code other than 0 through 6, such as 7
                                        // or -1. The row is still kept under the unknown reason,
                                        // not skipped, so its dropped count is not lost.
                                        Logging.d(SqliteStore.LOG_TAG,
                                                "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN",
                                                reasonCode);
                                        reason = unknownReason;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // A stored 0 maps straight to the unknown reason with no log line.
                reason = unknownReason;
            }
            // Read as a long and copied into the record unchanged. Zero or negative counts are not
            // filtered out.
            long droppedCount = cursor.getLong(2);
            // The first row for a key creates that key's list and later rows append to it. Rows
            // that repeat a key and reason are not merged: two rows for key "a" with code 2 and
            // counts 5 and 3 give two CACHE_FULL records, one with 5 and one with 3.
            if (!buckets.containsKey(bucketKey)) {
                buckets.put(bucketKey, new ArrayList<>());
            }
            ((List) buckets.get(bucketKey)).add(LogEventDropped.newBuilder().setEventsDroppedCount(droppedCount).setReason(reason).build());
        }
        // Buckets follow the entry order of the map the caller passed in. They are appended after
        // anything already in the builder's source list.
        for (Map.Entry entry : (Set<Map.Entry>) buckets.entrySet()) {
            // Throws ClassCastException if the caller's map holds a key that is not a String or a
            // value that is not a List.
            String key = (String) entry.getKey();
            List value = (List) entry.getValue();
            // The map's list is passed through an unmodifiable wrapper, so it cannot be changed
            // through that wrapper. An entry with an empty list still produces a LogSourceMetrics
            // with no drops.
            LogSourceMetrics bucket = LogSourceMetrics.newBuilder().setLogSource(key).setLogEventDroppedList(Collections.unmodifiableList(value)).build();
            // Each call appends one more source to the builder. Running apply twice on the same
            // builder would therefore add every source a second time.
            metricsBuilder.addLogSourceMetrics(bucket);
        }
        // The clock is read once, before the transaction starts, and that single value is passed
        // to LastUploadReader together with the stored last-upload column.
        long nowMs = store.clock.getTime();
        SQLiteDatabase database = store.getDatabase();
        // The finally block always runs endTransaction. If the query or the reader throws, the
        // transaction ends without being marked successful and the exception leaves apply, with
        // the sources already added to the caller's builder but no window set.
        database.beginTransaction();
        TimeWindow lastUpload;
        try {
            // LIMIT 1 reads at most one row of global_log_event_state. The LastUploadReader turns
            // that row, or its absence, together with the current time into the TimeWindow.
            lastUpload = (TimeWindow) SqliteStore.readCursor(database.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1",
                    new String[0]), new LastUploadReader(nowMs));
            // Success is marked only after readCursor returns, so a failed read never commits.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // The window is set after the per-source metrics, so those are already in the builder if
        // anything from here on throws.
        metricsBuilder.setWindow(lastUpload);
        long pageCount = store.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong();
        // The product is computed in long arithmetic because page_count is a long.
        long pageBytes = store.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
        // The limit comes from StorageConfig.DEFAULT, not from this store instance.
        long maxBytes = StorageConfig.DEFAULT.maxBytes;
        // Only reports the current size next to the limit. Nothing here compares the two or
        // removes rows when the size is larger than the limit.
        StorageMetrics stats = StorageMetrics.newBuilder().setCurrentCacheSizeBytes(pageBytes).setMaxCacheSizeBytes(maxBytes).build();
        metricsBuilder.setGlobalMetrics(GlobalMetrics.newBuilder().setStorageMetrics(stats).build());
        // The app namespace is read after the queries and outside the transaction, so it is not taken at
        // the same moment as the rows above.
        metricsBuilder.setAppNamespace(store.appNamespace.get());
        // The metrics get a read-only view of the builder's source list.
        return metricsBuilder.build();
    }

    /**
     * Logs a failed request and reports it with a source location and description
     * chosen from the endpoint name.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // The endpoint must not be null, because every branch below calls contains on it. The body
        // is needed by most branches.
        ApiClient client = (ApiClient) first;
        String endpoint = (String) second;
        JSONObject body = (JSONObject) third;
        // Only the client is checked up front. A null body throws NullPointerException in any
        // branch that calls body.toString(); the check_totp, public_ip, log_opened_totp_page and
        // check_tenant_policy branches never read it.
        Objects.requireNonNull(client);
        Log.e("JORDAN 23 Second", "HATASI :" + error);
        Log.e("JORDAN 23 Second", "HATASI :" + endpoint);
        // The API level picks one of two chains. From Android 11 (R) up, entries go to a new
        // ScopedLogger and appendLog also receives the client's context. Below that, they go to a
        // new LocalLogger built with that context. Both chains test the same endpoint substrings
        // in the same order, and for most endpoints they end with the same source and description.
        int sdkInt = Build.VERSION.SDK_INT;
        // Stays "nil" in the branches that do not read the body; all other matched branches
        // replace it with body.toString().
        String requestBody = "nil";
        // Both chains keep this description and the source below for check_tenant_policy. The
        // first chain keeps them directly, and the second copies them into descriptionAlt and
        // sourceAlt.
        String description = "This error occurs when we send a request to make a check policy.";
        String source = "TenantActivity Line 2254";
        // The second chain keeps this source and the description below for log_opened_totp_page,
        // and this description for get_corporate_user_secret_key. The first chain assigns the same
        // texts explicitly.
        String sourceAlt = "TenantActivity Line 2151";
        String descriptionAlt = "This error occurred during the request process in the tenant detail section, offlineOTP display phase, etc.";
        // The second chain keeps this label for an endpoint that contains "register" and matched
        // no earlier test; the first chain writes the same label explicitly.
        String sourceLicense = "EmailVerification Line 304";
        // The first chain keeps this description and the source below for register_to_mobile,
        // which assigns neither itself; the second chain assigns the same texts explicitly.
        String description2 = "This error is called where the user is checked whether the user is onPrem or Cloud. It is shown when the user is not redirected to the EmailVerify Control page with our request request here.";
        String source2 = "EmailVerification Line 160";
        if (sdkInt >= Build.VERSION_CODES.R) {
            WhiteLabelManager whiteLabel = client.whiteLabelManager;
            Context context = client.context;
            Objects.requireNonNull(whiteLabel);
            Log.e("errorControl 23 Second", "HATASI :" + error);
            Log.e("errorControl 23 Second", "HATASI :" + endpoint);
            // Every failure replaces the manager's scopedLogger and pollState with new instances.
            // State from an earlier error is therefore not reused, and the manager is changed even
            // on the path that ends without logging.
            whiteLabel.scopedLogger = new ScopedLogger();
            whiteLabel.pollState = new PollState();
            ScopedLogger scopedLogger;
            String errorText;
            // The labelled blocks decide how the description ends. break block1 keeps description
            // as it stands, and break block2, or leaving the first if normally, replaces
            // description with description2. break block3, or leaving block3 normally, first sets
            // description2 to the fixed string written after block3 and then copies it into
            // description.
            block1: {
                block2: {
                    // Tests run in order and match substrings, so an earlier test hides later
                    // ones. This endpoint also contains "register" but stops here with the QR
                    // description, and "initial_version_check" is tested before the bare
                    // "version_check".
                    if (endpoint.contains("register_user_to_tenant_from_mobile")) {
                        scopedLogger = whiteLabel.scopedLogger;
                        requestBody = body.toString();
                        errorText = error.toString();
                        Objects.requireNonNull(whiteLabel.pollState);
                        description2 = "A method used before adding service with QR does not appear to be active for the moment. If this error appears, it is necessary to check this issue.";
                        source = "AddManuelOTP Line 198";
                    } else {
                        block3: {
                            // An endpoint that contains initial_version_check skips every other
                            // test and takes the path after the inner if. That path logs the body
                            // with the StartActivity source and the fixed description.
                            if (!endpoint.contains("initial_version_check")) {
                                if (endpoint.contains("check_totp")) {
                                    scopedLogger = whiteLabel.scopedLogger;
                                    errorText = error.toString();
                                    Objects.requireNonNull(whiteLabel.pollState);
                                    source = "TenantActivity Line 1366";
                                    requestBody = "nil";
                                    description = "This error is received in the request request used for server transitions in the user. It is used to check the request made.";
                                    // Keeps the check_totp description and logs a literal "nil"
                                    // body without reading the request body.
                                    break block1;
                                }
                                // An endpoint that contains "version_check" but not
                                // "initial_version_check" or "check_totp" also skips the remaining
                                // tests and joins the initial_version_check path.
                                if (!endpoint.contains("version_check")) {
                                    if (endpoint.contains("notifications")) {
                                        scopedLogger = whiteLabel.scopedLogger;
                                        requestBody = body.toString();
                                        errorText = error.toString();
                                        Objects.requireNonNull(whiteLabel.pollState);
                                        source = "TenantActivity Line 579";
                                        // The description becomes the fixed string, while the
                                        // source stays the one just set.
                                        break block3;
                                    }
                                    if (endpoint.contains("check_location_pool")) {
                                        scopedLogger = whiteLabel.scopedLogger;
                                        requestBody = body.toString();
                                        errorText = error.toString();
                                        Objects.requireNonNull(whiteLabel.pollState);
                                        description2 = "This error occurred when requesting a location check";
                                        source = "TenantActivity Line 606";
                                        // The description becomes the description2 set just above,
                                        // so this endpoint logs the location-check text with its
                                        // own source.
                                        break block2;
                                    }
                                    if (endpoint.contains("gdpr_update")) {
                                        scopedLogger = whiteLabel.scopedLogger;
                                        requestBody = body.toString();
                                        errorText = error.toString();
                                        Objects.requireNonNull(whiteLabel.pollState);
                                        source = "TenantActivity Line 803";
                                        description2 = "This Error occurred while creating a request request in the Agreement LaunchScreen Section.";
                                        break block2;
                                    }
                                    if (endpoint.contains("get_new_cert")) {
                                        scopedLogger = whiteLabel.scopedLogger;
                                        requestBody = body.toString();
                                        errorText = error.toString();
                                        Objects.requireNonNull(whiteLabel.pollState);
                                        description2 = "This error occurs when checking the certificate change with is_new_cert_available in the verison collection, while doing this check to say get by looking at the table";
                                        source = "TenantActivity Line 837";
                                        break block2;
                                    }
                                    if (endpoint.contains("third-party-notices")) {
                                        scopedLogger = whiteLabel.scopedLogger;
                                        requestBody = body.toString();
                                        errorText = error.toString();
                                        Objects.requireNonNull(whiteLabel.pollState);
                                        source = "TenantActivity Line 2084";
                                        break block3;
                                    }
                                    if (endpoint.contains("feedback-form")) {
                                        scopedLogger = whiteLabel.scopedLogger;
                                        requestBody = body.toString();
                                        errorText = error.toString();
                                        Objects.requireNonNull(whiteLabel.pollState);
                                        source = "TenantActivity Line 1100";
                                        break block3;
                                    }
                                    // Sets description itself and then reaches the break block1
                                    // that follows the if-else, so this text is what gets logged.
                                    if (endpoint.contains("get_corporate_user_secret_key")) {
                                        scopedLogger = whiteLabel.scopedLogger;
                                        requestBody = body.toString();
                                        errorText = error.toString();
                                        Objects.requireNonNull(whiteLabel.pollState);
                                        source = "TenantActivity Line 1321-1514";
                                        description = "This error occurred during the request process in the tenant detail section, offlineOTP display phase, etc.";
                                    } else {
                                        if (endpoint.contains("delete_tenant")) {
                                            scopedLogger = whiteLabel.scopedLogger;
                                            requestBody = body.toString();
                                            errorText = error.toString();
                                            Objects.requireNonNull(whiteLabel.pollState);
                                            source = "TenantActivity Line 1581";
                                            break block3;
                                        }
                                        // public_ip logs no request body, and its source names
                                        // three screens in one string.
                                        if (endpoint.contains("public_ip")) {
                                            scopedLogger = whiteLabel.scopedLogger;
                                            errorText = error.toString();
                                            Objects.requireNonNull(whiteLabel.pollState);
                                            description = "This error occurred when requesting ip control";
                                            source = "ActionReceiver,ConfirmationPage,TenantsPage ";
                                        } else if (!endpoint.contains("log_opened_totp_page")) {
                                            // A check_tenant_policy endpoint skips to the
                                            // assignments after this block and keeps the default
                                            // check-policy description and source.
                                            if (!endpoint.contains("check_tenant_policy")) {
                                                if (endpoint.contains("check_license")) {
                                                    scopedLogger = whiteLabel.scopedLogger;
                                                    requestBody = body.toString();
                                                    errorText = error.toString();
                                                    Objects.requireNonNull(whiteLabel.pollState);
                                                    source = "BehaviouralLogin Line 145";
                                                    break block3;
                                                }
                                                if (endpoint.contains("delete_location")) {
                                                    scopedLogger = whiteLabel.scopedLogger;
                                                    requestBody = body.toString();
                                                    errorText = error.toString();
                                                    Objects.requireNonNull(whiteLabel.pollState);
                                                    source = "SettingsPageactivity Line 795";
                                                    break block3;
                                                }
                                                if (endpoint.contains("save_location")) {
                                                    scopedLogger = whiteLabel.scopedLogger;
                                                    requestBody = body.toString();
                                                    errorText = error.toString();
                                                    Objects.requireNonNull(whiteLabel.pollState);
                                                    source = "LocationActivity Line 176";
                                                    break block3;
                                                }
                                                if (endpoint.contains("get_host")) {
                                                    scopedLogger = whiteLabel.scopedLogger;
                                                    requestBody = body.toString();
                                                    errorText = error.toString();
                                                    Objects.requireNonNull(whiteLabel.pollState);
                                                    description2 = "This is an error received when the change button is pressed to enter the on-prem code";
                                                    source2 = "DynamicURL Line 242";
                                                } else if (endpoint.contains("check_url")) {
                                                    scopedLogger = whiteLabel.scopedLogger;
                                                    requestBody = body.toString();
                                                    errorText = error.toString();
                                                    Objects.requireNonNull(whiteLabel.pollState);
                                                    description2 = "This is the error received as a result of the request made in the block after pressing the change button to enter the on-prem code and success, if there was no error, the (display_name) to which the user is connected should be shown. However, if the internet error is shown, the url and body here should be checked.";
                                                    source2 = "DynamicURL Line 275";
                                                } else if (endpoint.contains("notificationGetBySessionid")) {
                                                    scopedLogger = whiteLabel.scopedLogger;
                                                    requestBody = body.toString();
                                                    errorText = error.toString();
                                                    Objects.requireNonNull(whiteLabel.pollState);
                                                    description2 = "This error occurred on the confirmation screen which is navigated by pressing tenant when FCM notification is received.";
                                                    source2 = "FingerprintHandler Line 205";
                                                } else if (endpoint.contains("register_to_mobile")) {
                                                    scopedLogger = whiteLabel.scopedLogger;
                                                    requestBody = body.toString();
                                                    errorText = error.toString();
                                                    Objects.requireNonNull(whiteLabel.pollState);
                                                } else {
                                                    if (endpoint.contains("userattributenophone")) {
                                                        scopedLogger = whiteLabel.scopedLogger;
                                                        requestBody = body.toString();
                                                        errorText = error.toString();
                                                        Objects.requireNonNull(whiteLabel.pollState);
                                                        source = "RegisterUser Line 99";
                                                        break block3;
                                                    }
                                                    // Only endpoints not caught by the earlier
                                                    // "register_user_to_tenant_from_mobile",
                                                    // "register_to_mobile" and "userattributenophone"
                                                    // tests reach this point. Any other endpoint
                                                    // containing "register" gets this source and the
                                                    // fixed description.
                                                    if (endpoint.contains("register")) {
                                                        scopedLogger = whiteLabel.scopedLogger;
                                                        requestBody = body.toString();
                                                        errorText = error.toString();
                                                        Objects.requireNonNull(whiteLabel.pollState);
                                                        source = "EmailVerification Line 304";
                                                        break block3;
                                                    }
                                                    if (endpoint.contains("check_whitelist_customer")) {
                                                        scopedLogger = whiteLabel.scopedLogger;
                                                        requestBody = body.toString();
                                                        errorText = error.toString();
                                                        Objects.requireNonNull(whiteLabel.pollState);
                                                        source2 = "RegisterUser Line 464";
                                                        description2 = "This error is seen when there is a problem in the request request (whiteListCustomer) which is the first check (whiteListCustomer) when the user says register. When an error occurs, another request is created with a method called in this request.";
                                                    } else if (endpoint.contains("confirm_email")) {
                                                        scopedLogger = whiteLabel.scopedLogger;
                                                        requestBody = body.toString();
                                                        errorText = error.toString();
                                                        Objects.requireNonNull(whiteLabel.pollState);
                                                        source2 = "ForgotPassword Line 113";
                                                        description2 = "This error occurred while confirming the code that came to the email at the forgot password stage when logging in with password for login.";
                                                    } else if (endpoint.contains("get_location")) {
                                                        scopedLogger = whiteLabel.scopedLogger;
                                                        requestBody = body.toString();
                                                        errorText = error.toString();
                                                        Objects.requireNonNull(whiteLabel.pollState);
                                                        source2 = "EmailVerification Line 410";
                                                        description2 = "This error occurred when a request was created to get a location.";
                                                    } else if (endpoint.contains("send_forget_password_mail")) {
                                                        scopedLogger = whiteLabel.scopedLogger;
                                                        requestBody = body.toString();
                                                        errorText = error.toString();
                                                        Objects.requireNonNull(whiteLabel.pollState);
                                                        source2 = "LoginScreen Line 162";
                                                        description2 = "Error that occurs when the user presses the forgot password button when the user prefers to log in with a password";
                                                    } else {
                                                        // An endpoint that matched no test reaches the error
                                                        // line below and returns without calling appendLog.
                                                        // The new logger and poll state are already
                                                        // installed on the manager by then.
                                                        if (!endpoint.contains("save_hash_value")) {
                                                            if (endpoint.contains("webjs")) {
                                                                scopedLogger = whiteLabel.scopedLogger;
                                                                requestBody = body.toString();
                                                                errorText = error.toString();
                                                                Objects.requireNonNull(whiteLabel.pollState);
                                                                source = "BehaviouralLogin Line 272";
                                                                break block3;
                                                            }
                                                            // The text is fixed and has no endpoint in it; the
                                                            // endpoint was already logged near the start of the
                                                            // method.
                                                            Log.e("errorControl 23 Second",
                                                                    "URL DE YANLI\u015eLIK VAR :");
                                                            return;
                                                        }
                                                        scopedLogger = whiteLabel.scopedLogger;
                                                        requestBody = body.toString();
                                                        errorText = error.toString();
                                                        Objects.requireNonNull(whiteLabel.pollState);
                                                        source2 = "CreatepASSWORD Line 126";
                                                        description2 = "This error occurs at the stage after the code that comes to the email is confirmed when the user prefers to log in with login. This stage is the stage where the password is entered and the request request is generated.";
                                                    }
                                                }
                                                // The branches that set source2 meet here, so their
                                                // source and description both come from the source2
                                                // and description2 pair.
                                                source = source2;
                                                break block2;
                                            }
                                            // The check_tenant_policy path keeps the "nil" body
                                            // and the default source and description, then leaves
                                            // through break block1.
                                            scopedLogger = whiteLabel.scopedLogger;
                                            errorText = error.toString();
                                            Objects.requireNonNull(whiteLabel.pollState);
                                        } else {
                                            scopedLogger = whiteLabel.scopedLogger;
                                            errorText = error.toString();
                                            Objects.requireNonNull(whiteLabel.pollState);
                                            source = "TenantActivity Line 2151";
                                            description = "This error occurred during the request process in the tenant detail section, offlineOTP display phase, etc.";
                                        }
                                    }
                                    // These paths keep description as set and skip the
                                    // description2 copy.
                                    break block1;
                                }
                            }
                            // The shared path for initial_version_check and bare version_check
                            // endpoints. It reads the body and ends with the fixed description.
                            scopedLogger = whiteLabel.scopedLogger;
                            requestBody = body.toString();
                            errorText = error.toString();
                            Objects.requireNonNull(whiteLabel.pollState);
                            source = "StartActivity Line 569";
                        }
                        // Every break block3 path and the version_check path replace description2
                        // with this fixed string just before it becomes description.
                        description2 = "N\u0130L";
                    }
                }
                // Reached by every break block2 path and by the QR branch, which leaves the first
                // if normally.
                description = description2;
            }
            // The one logging call for every matched endpoint on Android 11 and up; it is skipped
            // only by the early return.
            scopedLogger.appendLog(source, endpoint, requestBody, errorText, description, context);
        } else {
            // Below Android 11 the same endpoint tests write into descriptionAlt and sourceAlt,
            // and the second set of labelled blocks decides which values are logged.
            WhiteLabelManager whiteLabel = client.whiteLabelManager;
            Objects.requireNonNull(whiteLabel);
            Log.e("errorControl 23 Second", "HATASI :" + error);
            Log.e("errorControl 23 Second", "HATASI :" + endpoint);
            whiteLabel.localLogger = new LocalLogger(client.context);
            whiteLabel.pollState = new PollState();
            // break block5 and break block6 both keep descriptionAlt as set. break block7, or
            // leaving block7 normally, replaces it with the fixed string. break block4 skips
            // appendLog, but the trailing error line still runs.
            block4: {
                LocalLogger localLogger;
                String errorText;
                block5: {
                    block6: {
                        if (endpoint.contains("register_user_to_tenant_from_mobile")) {
                            localLogger = whiteLabel.localLogger;
                            requestBody = body.toString();
                            errorText = error.toString();
                            Objects.requireNonNull(whiteLabel.pollState);
                            descriptionAlt = "A method used before adding service with QR does not appear to be active for the moment. If this error appears, it is necessary to check this issue.";
                            sourceAlt = "AddManuelOTP Line 198";
                        } else {
                            block7: {
                                if (!endpoint.contains("initial_version_check")) {
                                    if (endpoint.contains("check_totp")) {
                                        localLogger = whiteLabel.localLogger;
                                        errorText = error.toString();
                                        Objects.requireNonNull(whiteLabel.pollState);
                                        sourceAlt = "TenantActivity Line 1366";
                                        requestBody = "nil";
                                        descriptionAlt = "This error is received in the request request used for server transitions in the user. It is used to check the request made.";
                                        break block5;
                                    }
                                    if (!endpoint.contains("version_check")) {
                                        if (endpoint.contains("notifications")) {
                                            localLogger = whiteLabel.localLogger;
                                            requestBody = body.toString();
                                            errorText = error.toString();
                                            Objects.requireNonNull(whiteLabel.pollState);
                                            sourceAlt = "TenantActivity Line 579";
                                            break block7;
                                        }
                                        if (endpoint.contains("check_location_pool")) {
                                            localLogger = whiteLabel.localLogger;
                                            requestBody = body.toString();
                                            errorText = error.toString();
                                            Objects.requireNonNull(whiteLabel.pollState);
                                            descriptionAlt = "This error occurred when requesting a location check";
                                            sourceAlt = "TenantActivity Line 606";
                                            break block6;
                                        }
                                        if (endpoint.contains("gdpr_update")) {
                                            localLogger = whiteLabel.localLogger;
                                            requestBody = body.toString();
                                            errorText = error.toString();
                                            Objects.requireNonNull(whiteLabel.pollState);
                                            sourceAlt = "TenantActivity Line 803";
                                            descriptionAlt = "This Error occurred while creating a request request in the Agreement LaunchScreen Section.";
                                            break block6;
                                        }
                                        if (endpoint.contains("get_new_cert")) {
                                            localLogger = whiteLabel.localLogger;
                                            requestBody = body.toString();
                                            errorText = error.toString();
                                            Objects.requireNonNull(whiteLabel.pollState);
                                            descriptionAlt = "This error occurs when checking the certificate change with is_new_cert_available in the verison collection, while doing this check to say get by looking at the table";
                                            sourceAlt = "TenantActivity Line 837";
                                            break block6;
                                        }
                                        if (endpoint.contains("third-party-notices")) {
                                            localLogger = whiteLabel.localLogger;
                                            requestBody = body.toString();
                                            errorText = error.toString();
                                            Objects.requireNonNull(whiteLabel.pollState);
                                            sourceAlt = "TenantActivity Line 2084";
                                            break block7;
                                        }
                                        if (endpoint.contains("feedback-form")) {
                                            localLogger = whiteLabel.localLogger;
                                            requestBody = body.toString();
                                            errorText = error.toString();
                                            Objects.requireNonNull(whiteLabel.pollState);
                                            sourceAlt = "TenantActivity Line 1100";
                                            break block7;
                                        }
                                        // descriptionAlt keeps its initial offline OTP text, which
                                        // is the same text the first chain assigns explicitly for
                                        // this endpoint.
                                        if (endpoint.contains("get_corporate_user_secret_key")) {
                                            localLogger = whiteLabel.localLogger;
                                            requestBody = body.toString();
                                            errorText = error.toString();
                                            Objects.requireNonNull(whiteLabel.pollState);
                                            sourceAlt = "TenantActivity Line 1321-1514";
                                        } else {
                                            if (endpoint.contains("delete_tenant")) {
                                                localLogger = whiteLabel.localLogger;
                                                requestBody = body.toString();
                                                errorText = error.toString();
                                                Objects.requireNonNull(whiteLabel.pollState);
                                                sourceAlt = "TenantActivity Line 1581";
                                                break block7;
                                            }
                                            // Writes description and source and copies them into
                                            // the Alt pair, so both chains log the same public_ip
                                            // texts.
                                            if (endpoint.contains("public_ip")) {
                                                localLogger = whiteLabel.localLogger;
                                                errorText = error.toString();
                                                Objects.requireNonNull(whiteLabel.pollState);
                                                description = "This error occurred when requesting ip control";
                                                source = "ActionReceiver,ConfirmationPage,TenantsPage ";
                                                descriptionAlt = description;
                                                sourceAlt = source;
                                            } else if (endpoint.contains("log_opened_totp_page")) {
                                                localLogger = whiteLabel.localLogger;
                                                errorText = error.toString();
                                                Objects.requireNonNull(whiteLabel.pollState);
                                            } else {
                                                if (!endpoint.contains("check_tenant_policy")) {
                                                    // block8 gathers the endpoints whose label goes into
                                                    // sourceLicense. After the block, sourceLicense is
                                                    // copied into sourceAlt and break block7 gives these
                                                    // endpoints the fixed description.
                                                    block8: {
                                                        if (endpoint.contains("check_license")) {
                                                            localLogger = whiteLabel.localLogger;
                                                            requestBody = body.toString();
                                                            errorText = error.toString();
                                                            Objects.requireNonNull(whiteLabel.pollState);
                                                            sourceLicense = "BehaviouralLogin Line 145";
                                                        } else if (endpoint.contains("delete_location")) {
                                                            localLogger = whiteLabel.localLogger;
                                                            requestBody = body.toString();
                                                            errorText = error.toString();
                                                            Objects.requireNonNull(whiteLabel.pollState);
                                                            sourceLicense = "SettingsPageactivity Line 795";
                                                        } else if (endpoint.contains("save_location")) {
                                                            localLogger = whiteLabel.localLogger;
                                                            requestBody = body.toString();
                                                            errorText = error.toString();
                                                            Objects.requireNonNull(whiteLabel.pollState);
                                                            sourceLicense = "LocationActivity Line 176";
                                                        } else {
                                                            // These four endpoints set both Alt texts and leave
                                                            // through break block6, so their descriptions are
                                                            // kept.
                                                            if (endpoint.contains("get_host")) {
                                                                localLogger = whiteLabel.localLogger;
                                                                requestBody = body.toString();
                                                                errorText = error.toString();
                                                                Objects.requireNonNull(whiteLabel.pollState);
                                                                descriptionAlt = "This is an error received when the change button is pressed to enter the on-prem code";
                                                                sourceAlt = "DynamicURL Line 242";
                                                                break block6;
                                                            }
                                                            if (endpoint.contains("check_url")) {
                                                                localLogger = whiteLabel.localLogger;
                                                                requestBody = body.toString();
                                                                errorText = error.toString();
                                                                Objects.requireNonNull(whiteLabel.pollState);
                                                                descriptionAlt = "This is the error received as a result of the request made in the block after pressing the change button to enter the on-prem code and success, if there was no error, the (display_name) to which the user is connected should be shown. However, if the internet error is shown, the url and body here should be checked.";
                                                                sourceAlt = "DynamicURL Line 275";
                                                                break block6;
                                                            }
                                                            if (endpoint.contains("notificationGetBySessionid")) {
                                                                localLogger = whiteLabel.localLogger;
                                                                requestBody = body.toString();
                                                                errorText = error.toString();
                                                                Objects.requireNonNull(whiteLabel.pollState);
                                                                descriptionAlt = "This error occurred on the confirmation screen which is navigated by pressing tenant when FCM notification is received.";
                                                                sourceAlt = "FingerprintHandler Line 205";
                                                                break block6;
                                                            }
                                                            if (endpoint.contains("register_to_mobile")) {
                                                                localLogger = whiteLabel.localLogger;
                                                                requestBody = body.toString();
                                                                errorText = error.toString();
                                                                Objects.requireNonNull(whiteLabel.pollState);
                                                                descriptionAlt = "This error is called where the user is checked whether the user is onPrem or Cloud. It is shown when the user is not redirected to the EmailVerify Control page with our request request here.";
                                                                sourceAlt = "EmailVerification Line 160";
                                                                break block6;
                                                            }
                                                            if (endpoint.contains("userattributenophone")) {
                                                                localLogger = whiteLabel.localLogger;
                                                                requestBody = body.toString();
                                                                errorText = error.toString();
                                                                Objects.requireNonNull(whiteLabel.pollState);
                                                                sourceLicense = "RegisterUser Line 99";
                                                            } else {
                                                                // An endpoint containing "register" that reached
                                                                // this test skips the remaining tests and keeps
                                                                // sourceLicense's initial label, which then becomes
                                                                // sourceAlt.
                                                                if (!endpoint.contains("register")) {
                                                                    if (endpoint.contains("check_whitelist_customer")) {
                                                                        localLogger = whiteLabel.localLogger;
                                                                        requestBody = body.toString();
                                                                        errorText = error.toString();
                                                                        Objects.requireNonNull(whiteLabel.pollState);
                                                                        sourceAlt = "RegisterUser Line 464";
                                                                        descriptionAlt = "This error is seen when there is a problem in the request request (whiteListCustomer) which is the first check (whiteListCustomer) when the user says register. When an error occurs, another request is created with a method called in this request.";
                                                                    } else if (endpoint.contains("confirm_email")) {
                                                                        localLogger = whiteLabel.localLogger;
                                                                        requestBody = body.toString();
                                                                        errorText = error.toString();
                                                                        Objects.requireNonNull(whiteLabel.pollState);
                                                                        sourceAlt = "ForgotPassword Line 113";
                                                                        descriptionAlt = "This error occurred while confirming the code that came to the email at the forgot password stage when logging in with password for login.";
                                                                    } else if (endpoint.contains("get_location")) {
                                                                        localLogger = whiteLabel.localLogger;
                                                                        requestBody = body.toString();
                                                                        errorText = error.toString();
                                                                        Objects.requireNonNull(whiteLabel.pollState);
                                                                        sourceAlt = "EmailVerification Line 410";
                                                                        descriptionAlt = "This error occurred when a request was created to get a location.";
                                                                    } else if (endpoint.contains("send_forget_password_mail")) {
                                                                        localLogger = whiteLabel.localLogger;
                                                                        requestBody = body.toString();
                                                                        errorText = error.toString();
                                                                        Objects.requireNonNull(whiteLabel.pollState);
                                                                        sourceAlt = "LoginScreen Line 162";
                                                                        descriptionAlt = "Error that occurs when the user presses the forgot password button when the user prefers to log in with a password";
                                                                    } else {
                                                                        if (!endpoint.contains("save_hash_value")) {
                                                                            if (endpoint.contains("webjs")) {
                                                                                localLogger = whiteLabel.localLogger;
                                                                                requestBody = body.toString();
                                                                                errorText = error.toString();
                                                                                Objects.requireNonNull(whiteLabel.pollState);
                                                                                sourceLicense = "BehaviouralLogin Line 272";
                                                                                break block8;
                                                                            }
                                                                            // For an endpoint that matched no test, break block4
                                                                            // skips appendLog, but unlike the first chain the
                                                                            // trailing error line still runs.
                                                                            Log.e("errorControl 23 Second",
                                                                                    "URL DE YANLI\u015eLIK VAR :");
                                                                            break block4;
                                                                        }
                                                                        localLogger = whiteLabel.localLogger;
                                                                        requestBody = body.toString();
                                                                        errorText = error.toString();
                                                                        Objects.requireNonNull(whiteLabel.pollState);
                                                                        sourceAlt = "CreatepASSWORD Line 126";
                                                                        descriptionAlt = "This error occurs at the stage after the code that comes to the email is confirmed when the user prefers to log in with login. This stage is the stage where the password is entered and the request request is generated.";
                                                                    }
                                                                    break block6;
                                                                }
                                                                localLogger = whiteLabel.localLogger;
                                                                requestBody = body.toString();
                                                                errorText = error.toString();
                                                                Objects.requireNonNull(whiteLabel.pollState);
                                                            }
                                                        }
                                                    }
                                                    sourceAlt = sourceLicense;
                                                    break block7;
                                                }
                                                // check_tenant_policy copies the default description
                                                // and source into the Alt pair and logs a "nil"
                                                // body.
                                                localLogger = whiteLabel.localLogger;
                                                errorText = error.toString();
                                                Objects.requireNonNull(whiteLabel.pollState);
                                                descriptionAlt = description;
                                                sourceAlt = source;
                                            }
                                        }
                                        break block5;
                                    }
                                }
                                localLogger = whiteLabel.localLogger;
                                requestBody = body.toString();
                                errorText = error.toString();
                                Objects.requireNonNull(whiteLabel.pollState);
                                sourceAlt = "StartActivity Line 569";
                            }
                            descriptionAlt = "N\u0130L";
                        }
                    }
                }
                // The LocalLogger already holds the client's context from its constructor, so this
                // call receives no context.
                localLogger.appendLog(sourceAlt, endpoint, requestBody, errorText, descriptionAlt);
            }
            // Runs after every outcome of this chain, including the unmatched endpoint; the first
            // chain has no line like this.
            Log.e("JORDAN 23 yeni ", "HATASI :" + error);
        }
    }

    /**
     * Builds a payload for the installation id with the dismiss type looked up for the kind and
     * writes its bytes to the encoder's output. Nothing is returned, so any exception from
     * building or writing propagates out of onSuccess.
     */
    @Override
    public void onSuccess(Object result) {
        // For this callback the fields hold the encoder, the request and the dismiss kind. result
        // is the installation id to encode.
        PayloadEncoder encoder = (PayloadEncoder) first;
        Request request = (Request) second;
        MessageDisplay.Kind kind = (MessageDisplay.Kind) third;
        String installationId = (String) result;
        // The output is read once here. It must be a ByteOutput, or the cast at the final write
        // throws ClassCastException after the payload has already been built.
        PayloadEncoder.Output output = encoder.output;
        // HashMap.get returns null when the kind has no entry. That null is passed on to
        // setDismissType unchanged.
        DismissType dismissType = PayloadEncoder.dismissTypeByKind.get(kind);
        // createBuilder combines the request with the installation id, and the builder it returns
        // is then changed in place.
        ProtoMessage.Builder builder = encoder.createBuilder(request, installationId);
        // copyOnWrite gives the builder its own mutable instance before a field is set directly on
        // builder.instance. Without it the change could reach a message shared with another
        // builder or one already built.
        builder.copyOnWrite();
        // The cast requires the builder to wrap a Payload message; any other message type throws
        // ClassCastException here.
        Payload.setDismissType((Payload) builder.instance, dismissType);
        // The payload, with its dismiss type attached, is serialized and written to the encoder's
        // output as one byte array.
        byte[] bytes = ((Payload) builder.build()).toByteArray();
        ((ByteOutput) output).write(bytes);
    }

    /** Stores the fetched token and announces it when it differs from the cached one. */
    @Override
    public Task then(Object result) {
        // The fields hold the messaging instance, the scope the token is stored under and the
        // previously cached entry, which may be null. result is the newly fetched token.
        FirebaseMessaging messaging = (FirebaseMessaging) first;
        String scope = (String) second;
        com.google.firebase.messaging.TokenStore.StoredToken cached = (com.google.firebase.messaging.TokenStore.StoredToken) third;
        String token = (String) result;
        // FirebaseMessaging keeps its context, token store, subtype, metadata and app private; TokenStore
        // reads them from the library's package.
        Context context = com.google.firebase.messaging.TokenStore.getApplicationContext(messaging);
        // The token store is looked up per context, and the same instance is locked below.
        com.google.firebase.messaging.TokenStore tokenStore = com.google.firebase.messaging.TokenStore.getInstance(context);
        String subtype = com.google.firebase.messaging.TokenStore.getSubtype(messaging);
        // The app version code is stored with the token and the current time, so each entry
        // records the version it was fetched under.
        String appVersion = com.google.firebase.messaging.TokenStore.getAppVersionCode(context);
        // Locking the store instance serializes this encode and write with other code that locks
        // the same instance.
        synchronized (tokenStore) {
            String encodedToken = com.google.firebase.messaging.TokenStore.StoredToken.encode(token, appVersion, System.currentTimeMillis());
            // When encode returns null nothing is written, but the change check below still runs
            // and the token is still returned.
            if (encodedToken != null) {
                SharedPreferences.Editor editor = tokenStore.preferences.edit();
                // The key is built from both subtype and scope, so tokens for different scopes are
                // kept in separate entries.
                editor.putString(tokenStore.createTokenKey(subtype, scope), encodedToken);
                // commit writes synchronously, so the entry is in the preferences before any
                // broadcast below is sent.
                editor.commit();
            }
        }
        // The token is announced when there is no cached entry or when it differs from cached.token.
        // An unchanged token is written again but not broadcast.
        if (cached == null || !token.equals(cached.token)) {
            FirebaseApp firebaseApp = com.google.firebase.messaging.TokenStore.getFirebaseApp(messaging);
            // Only the app named "[DEFAULT]" broadcasts. Any other app saves its new token but
            // sends no NEW_TOKEN intent.
            if ("[DEFAULT]".equals(firebaseApp.getName())) {
                // The message is only built when debug logging is enabled for this tag.
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    StringBuilder builder = StringBuilders.create("Invoking onNewToken for app: ");
                    FirebaseApp currentApp = com.google.firebase.messaging.TokenStore.getFirebaseApp(messaging);
                    // getName checks that the app is not deleted before each read of its name, here
                    // as well as above.
                    Log.d("FirebaseMessaging", builder.append(currentApp.getName()).toString());
                }
                // The intent carries the new token under the "token" extra and is passed to
                // FcmBroadcastProcessor for delivery within the app.
                Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN");
                intent.putExtra("token", token);
                new FcmBroadcastProcessor(context).process(intent);
            }
        }
        // Returns an already completed task holding the same token, whether or not it was stored
        // or broadcast.
        return Tasks.forResult(token);
    }

}
