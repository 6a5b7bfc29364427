/*
 * Bundles many small callbacks into one class. Each instance holds two untyped references and a
 * mode number, and whichever interface method the caller invokes casts those references to the
 * types that callback needs. apply picks its work by mode: 2 loads a batch of stored transport
 * events with their metadata, 5 appends a campaign impression to the stored list and writes it,
 * and any other mode builds and sends a blocking fetch-campaigns request. run likewise splits on
 * mode between reporting a message action, caching impressions and caching a rate limit, while the
 * other interface methods ignore mode. Pairing a mode, field types and called method that do not
 * match fails only at call time, with a ClassCastException.
 */
package app.notification;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.util.StringBuilders;

import com.android.volley.Response;
import com.example.ttsecurify.id.tenant.TenantsPage;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.FirebaseApp;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import org.json.JSONArray;

import rxjava.Action;
import rxjava.Function;
import rxjava.MaybeJust;

import grpc.BlockingStub;
import grpc.CallOptions;
import grpc.Channel;
import grpc.ClientCall;
import grpc.ClientCalls;
import grpc.Deadline;
import grpc.MethodDescriptor;
import grpc.ProtoLiteUtils;

import protobuf.GeneratedMessageLite;

import datatransport.EventMetadataCollector;
import datatransport.SQLiteEventStore;
import datatransport.Uploader;

import inappmessaging.ApiClient;
import inappmessaging.CacheImpressionsOrLogClick;
import inappmessaging.CampaignFetcher;
import inappmessaging.DeveloperListenerManager;
import inappmessaging.DisplayCallbacksImpl;
import inappmessaging.GrpcClient;
import inappmessaging.ImpressionStorageClient;
import inappmessaging.InstallationIdResult;
import inappmessaging.Logging;
import inappmessaging.MessageClickedNotifier;
import inappmessaging.MetricsLoggerClient;
import inappmessaging.RateLimiterClient;
import inappmessaging.SecurityProviderInstaller;
import inappmessaging.model.InAppMessage;
import inappmessaging.proto.CampaignAnalytics;
import inappmessaging.proto.CampaignImpression;
import inappmessaging.proto.CampaignImpressionList;
import inappmessaging.proto.ClientAppInfo;
import inappmessaging.proto.ClientSignals;
import inappmessaging.proto.EventType;
import inappmessaging.proto.FetchEligibleCampaignsRequest;
import inappmessaging.proto.FetchEligibleCampaignsResponse;
import inappmessaging.proto.InAppMessagingSdkServingGrpc;
import inappmessaging.proto.RateLimit;

import firebase.RequestDeduplicator;

/**
 * Implements eight callback interfaces so that one constructor call can stand in for any of them.
 * The caller must pass first and second in the types that the invoked method casts them to.
 */
public final class CallbackDispatcher implements Response.Listener, SynchronizationGuard.CriticalSection, SQLiteEventStore.Function, Deferred.DeferredHandler, Action, Function, OnSuccessListener, Continuation {

    /**
     * Selects the branch in apply and run. onSuccess, execute, onResponse, handle and then never
     * read it.
     */
    public final int mode;
    /**
     * Cast on every call, with no check beforehand. Its meaning depends on the method invoked:
     * event store, storage client, fetcher, logger, uploader, activity, handler, registry or rate
     * limiter.
     */
    public final Object first;
    public final Object second;

    /**
     * Stores the references as given with no type check, so a mismatch shows up only when a
     * callback fires.
     */
    public CallbackDispatcher(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object apply(Object input) {
        // Every branch runs inside one try so that checked exceptions from the work are rethrown
        // unchanged through sneakyThrow instead of being declared or wrapped.
        try {
            switch (this.mode) {
                case 2:
                    // Mode 2: input is the database handed in by the caller, first is the store,
                    // and second is the context whose events are loaded.
                    SQLiteEventStore eventStore = (SQLiteEventStore) this.first;
                    TransportContext transportContext = (TransportContext) second;
                    SQLiteDatabase database = (SQLiteDatabase) input;
                    // Loads events for the context's own priority up to the limit
                    // eventStore.config.getLoadBatchSize(), then fills the remaining room from the
                    // other priorities in enum order. With a limit of 50 and 30 loaded, at most 20 more come from the
                    // next priority. Once the room reaches zero the loop stops.
                    List<PersistedEvent> events = eventStore.loadEvents(database, transportContext, eventStore.config.getLoadBatchSize());
                    for (Priority priority : Priority.values()) {
                        // Skips the context's own priority, which was already loaded before the
                        // loop.
                        if (priority != transportContext.getPriority()) {
                            // Recomputed on each pass because events grows with every addAll.
                            int remaining = eventStore.config.getLoadBatchSize() - events.size();
                            if (remaining <= 0) {
                                break;
                            }
                            events.addAll(eventStore.loadEvents(database, transportContext.withPriority(priority), remaining));
                        }
                    }
                    // Maps an event id to its set of metadata entries, filled from the cursor
                    // below.
                    HashMap metadata = new HashMap();
                    // Builds a literal IN list from the ids. For example, ids 7, 9 and 12 give
                    // event_id IN (7,9,12), with no comma after the last id. With no events the
                    // clause is event_id IN ().
                    StringBuilder selection = new StringBuilder("event_id IN (");
                    for (int index = 0; index < events.size(); index++) {
                        selection.append(events.get(index).getId());
                        if (index < events.size() - 1) {
                            selection.append(',');
                        }
                    }
                    selection.append(')');
                    // Reads only event_id, name and value for the selected events, and hands the
                    // cursor to tryWithCursor along with a collector that fills metadata.
                    SQLiteEventStore.tryWithCursor(database.query("event_metadata", new String[]{"event_id", "name", "value"}, selection.toString(), null, null, null, null), new EventMetadataCollector(metadata, 4));
                    // A ListIterator lets each event be replaced in place, so the list keeps its
                    // order while metadata is attached.
                    ListIterator<PersistedEvent> eventIterator = events.listIterator();
                    while (eventIterator.hasNext()) {
                        PersistedEvent event = eventIterator.next();
                        // Events without metadata rows stay exactly as loaded.
                        if (metadata.containsKey(event.getId())) {
                            EventInternal.Builder eventBuilder = event.getEvent().toBuilder();
                            for (SQLiteEventStore.Metadata entry : (Set<SQLiteEventStore.Metadata>) metadata.get(event.getId())) {
                                eventBuilder.addMetadata(entry.key, entry.value);
                            }
                            // Rebuilds the PersistedEvent with the same id and context and with
                            // the event that now carries the added metadata.
                            eventIterator.set(PersistedEvent.create(event.getId(), event.getTransportContext(), eventBuilder.build()));
                        }
                    }
                    return events;

                case 5:
                    // Mode 5: input is the current impression list, and second is the impression
                    // to append to it.
                    ImpressionStorageClient storageClient = (ImpressionStorageClient) this.first;
                    CampaignImpression impression = (CampaignImpression) this.second;
                    CampaignImpressionList impressions = (CampaignImpressionList) input;
                    Objects.requireNonNull(storageClient);
                    // The builder starts from the current list. copyOnWrite precedes each direct
                    // write to builder.instance, as in every builder use in this file.
                    GeneratedMessageLite.Builder impressionsBuilder = CampaignImpressionList.newBuilder(impressions);
                    impressionsBuilder.copyOnWrite();
                    CampaignImpressionList.addAlreadySeenCampaigns((CampaignImpressionList) impressionsBuilder.instance, impression);
                    CampaignImpressionList updatedImpressions = (CampaignImpressionList) impressionsBuilder.build();
                    // Returns the write's completion chain. doOnComplete attaches a
                    // CacheImpressionsOrLogClick built with mode 5 and the updated list, to run
                    // once the write completes.
                    return storageClient.storageClient.write(updatedImpressions).doOnComplete(new CacheImpressionsOrLogClick(storageClient, updatedImpressions, 5));

                default:
                    // Default mode: first is the campaign fetcher, second the impressions already
                    // seen, and input the installation id and token. The result is the service
                    // response.
                    CampaignFetcher loader = (CampaignFetcher) this.first;
                    CampaignImpressionList campaigns = (CampaignImpressionList) this.second;
                    InstallationIdResult installation = (InstallationIdResult) input;
                    ApiClient client = loader.apiClient;
                    Objects.requireNonNull(client);
                    Logging.logi("Fetching campaigns from service.");
                    SecurityProviderInstaller providerInstaller = client.providerInstaller;
                    Objects.requireNonNull(providerInstaller);
                    // A failure from ProviderInstaller.installIfNeeded is printed and the fetch goes on.
                    try {
                        ProviderInstaller.installIfNeeded(providerInstaller.context);
                    } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    }
                    // The stub holder is taken from the grpcClient provider on each fetch.
                    GrpcClient stubHolder = client.grpcClient.get();
                    GeneratedMessageLite.Builder requestBuilder = FetchEligibleCampaignsRequest.newBuilder();
                    FirebaseApp app = client.firebaseApp;
                    // The sender id from the app options is sent as the request's project number.
                    String projectNumber = app.getOptions().getGcmSenderId();
                    requestBuilder.copyOnWrite();
                    FetchEligibleCampaignsRequest.setProjectNumber((FetchEligibleCampaignsRequest) requestBuilder.instance, projectNumber);
                    List<CampaignImpression> seenImpressions = campaigns.getAlreadySeenCampaignsList();
                    requestBuilder.copyOnWrite();
                    FetchEligibleCampaignsRequest.addAllAlreadySeenCampaigns((FetchEligibleCampaignsRequest) requestBuilder.instance, seenImpressions);
                    GeneratedMessageLite.Builder clientInfoBuilder = ClientSignals.newBuilder();
                    // Client signals carry the API level, the default locale string (for example
                    // en_US) and the device's time-zone id.
                    String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
                    clientInfoBuilder.copyOnWrite();
                    ClientSignals.setPlatformVersion((ClientSignals) clientInfoBuilder.instance, sdkVersion);
                    String locale = Locale.getDefault().toString();
                    clientInfoBuilder.copyOnWrite();
                    ClientSignals.setLanguageCode((ClientSignals) clientInfoBuilder.instance, locale);
                    String timeZone = TimeZone.getDefault().getID();
                    clientInfoBuilder.copyOnWrite();
                    ClientSignals.setTimeZone((ClientSignals) clientInfoBuilder.instance, timeZone);
                    String versionName;
                    try {
                        versionName = client.application.getPackageManager().getPackageInfo(client.application.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e2) {
                        Log.e("FIAM.Headless", StringBuilders.create("Error finding versionName : ").append(e2.getMessage()).toString());
                        versionName = null;
                    }
                    // The app version is set only when the package lookup returned a non-empty
                    // name; otherwise the field stays unset.
                    if (!TextUtils.isEmpty(versionName)) {
                        clientInfoBuilder.copyOnWrite();
                        ClientSignals.setAppVersion((ClientSignals) clientInfoBuilder.instance, versionName);
                    }
                    ClientSignals clientInfo = (ClientSignals) clientInfoBuilder.build();
                    requestBuilder.copyOnWrite();
                    FetchEligibleCampaignsRequest.setClientSignals((FetchEligibleCampaignsRequest) requestBuilder.instance, clientInfo);
                    GeneratedMessageLite.Builder appInstanceBuilder = ClientAppInfo.newBuilder();
                    String appId = app.getOptions().getApplicationId();
                    appInstanceBuilder.copyOnWrite();
                    ClientAppInfo.setGmpAppId((ClientAppInfo) appInstanceBuilder.instance, appId);
                    // The installation id and its token identify this app instance in the request.
                    String installationId = installation.installationId();
                    appInstanceBuilder.copyOnWrite();
                    ClientAppInfo.setAppInstanceId((ClientAppInfo) appInstanceBuilder.instance, installationId);
                    String installationToken = installation.installationTokenResult().getToken();
                    appInstanceBuilder.copyOnWrite();
                    ClientAppInfo.setAppInstanceIdToken((ClientAppInfo) appInstanceBuilder.instance, installationToken);
                    ClientAppInfo appInstance = (ClientAppInfo) appInstanceBuilder.build();
                    requestBuilder.copyOnWrite();
                    FetchEligibleCampaignsRequest.setRequestingClientApp((FetchEligibleCampaignsRequest) requestBuilder.instance, appInstance);
                    FetchEligibleCampaignsRequest request = (FetchEligibleCampaignsRequest) requestBuilder.build();
                    BlockingStub blockingStub = stubHolder.stub;
                    TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                    Channel channel = blockingStub.channel;
                    CallOptions callOptions = blockingStub.callOptions;
                    Objects.requireNonNull(callOptions);
                    Deadline.Ticker ticker = Deadline.SYSTEM_TICKER;
                    Objects.requireNonNull(timeUnit, "units");
                    // Deadline of 30000 ms, passed in nanoseconds, which is then copied onto the
                    // stub's call options.
                    Deadline deadline = new Deadline(ticker, timeUnit.toNanos(30000L), true);
                    CallOptions.Builder optionsBuilder = CallOptions.toBuilder(callOptions);
                    optionsBuilder.deadline = deadline;
                    CallOptions deadlineOptions = new CallOptions(optionsBuilder, null);
                    Objects.requireNonNull(channel, "channel");
                    MethodDescriptor method = InAppMessagingSdkServingGrpc.fetchEligibleCampaignsMethod;
                    // Double-checked lazy initialization: the descriptor is built once under the
                    // class lock and cached in the static field, so later fetches skip the lock.
                    if (method == null) {
                        synchronized (InAppMessagingSdkServingGrpc.class) {
                            method = InAppMessagingSdkServingGrpc.fetchEligibleCampaignsMethod;
                            if (method == null) {
                                MethodDescriptor.MethodType methodType = MethodDescriptor.MethodType.UNARY;
                                // The full name joins the service name and the method name.
                                String fullMethodName = MethodDescriptor.generateFullMethodName("google.internal.firebase.inappmessaging.v1.sdkserving.InAppMessagingSdkServing",
                                        "FetchEligibleCampaigns");
                                FetchEligibleCampaignsRequest defaultRequest = FetchEligibleCampaignsRequest.getDefaultInstance();
                                // The marshallers use the default instances as prototypes for
                                // serializing requests and parsing responses.
                                ProtoLiteUtils.MessageMarshaller requestMarshaller = new ProtoLiteUtils.MessageMarshaller<>(defaultRequest, -1);
                                FetchEligibleCampaignsResponse defaultResponse = FetchEligibleCampaignsResponse.getDefaultInstance();
                                ProtoLiteUtils.MessageMarshaller responseMarshaller = new ProtoLiteUtils.MessageMarshaller<>(defaultResponse, -1);
                                method = InAppMessagingSdkServingGrpc.fetchEligibleCampaignsMethod = new MethodDescriptor<>(methodType, fullMethodName, requestMarshaller, responseMarshaller, null, false, false, true, null);
                            }
                        }
                    }
                    // Callbacks for the call are queued on this executor and run on the current
                    // thread when it is drained, which makes the call blocking without another
                    // thread.
                    ClientCalls.ThreadlessExecutor executor = new ClientCalls.ThreadlessExecutor();
                    // Tags the call as a blocking stub and routes its callbacks to the threadless
                    // executor.
                    CallOptions.Builder blockingOptionsBuilder = CallOptions.toBuilder(deadlineOptions.withOption(ClientCalls.STUB_TYPE_OPTION, ClientCalls.StubType.BLOCKING));
                    blockingOptionsBuilder.executor = executor;
                    ClientCall call = channel.newCall(method, new CallOptions(blockingOptionsBuilder, null));
                    // Blocking unary call: drain the executor until the response future completes
                    boolean interrupted = false;
                    FetchEligibleCampaignsResponse response;
                    try {
                        ListenableFuture future = ClientCalls.futureUnaryCall(call, request);
                        while (!future.isDone()) {
                            try {
                                // Waits for queued callbacks and runs them. On interrupt the call
                                // is cancelled, but the loop keeps draining until the future
                                // completes.
                                executor.waitAndDrain();
                            } catch (InterruptedException e) {
                                interrupted = true;
                                call.cancel("Thread interrupted", e);
                            }
                        }
                        executor.shutdown();
                        // Returns the response, or rethrows the call's failure unchecked.
                        response = (FetchEligibleCampaignsResponse) ClientCalls.getUnchecked(future);
                    } catch (RuntimeException e) {
                        // On a runtime failure or an Error, cancelThrow cancels the call with that
                        // cause.
                        ClientCalls.cancelThrow(call, e);
                        throw null;
                    } catch (Error e) {
                        ClientCalls.cancelThrow(call, e);
                        throw null;
                    } finally {
                        if (interrupted) {
                            // Restores the interrupt flag that the caught InterruptedException
                            // cleared, so callers still see the interrupt.
                            Thread.currentThread().interrupt();
                        }
                    }
                    // Keep the server expiration only if it lies between one minute and three days from now
                    long expiration = response.getExpirationEpochTimestampMillis();
                    long now = client.clock.now();
                    // With now = 0, an expiration of 30 s is below one minute and one of 4 days is
                    // above three days, so both fall through to the rebuild below; 2 days is
                    // returned as is. The clock is read again for the upper bound.
                    if (expiration >= TimeUnit.MINUTES.toMillis(1L) + now) {
                        long expiration2 = response.getExpirationEpochTimestampMillis();
                        long now2 = client.clock.now();
                        if (expiration2 <= TimeUnit.DAYS.toMillis(3L) + now2) {
                            return response;
                        }
                    }
                    // Outside that window, the response is copied into a fresh builder and its
                    // expiration is replaced with now plus one day. For example, now = 1000 gives
                    // 86401000.
                    GeneratedMessageLite.Builder responseBuilder = (GeneratedMessageLite.Builder) response.dynamicMethod(GeneratedMessageLite.MethodToInvoke.NEW_BUILDER, null, null);
                    responseBuilder.mergeFrom(response);
                    long now3 = client.clock.now();
                    long newExpiration = TimeUnit.DAYS.toMillis(1L) + now3;
                    responseBuilder.copyOnWrite();
                    FetchEligibleCampaignsResponse.setExpirationEpochTimestampMillis((FetchEligibleCampaignsResponse) responseBuilder.instance, newExpiration);
                    response = (FetchEligibleCampaignsResponse) responseBuilder.build();
                    return response;
            }
        } catch (Throwable cause) {
            // Rethrows the original Throwable, checked ones included, without wrapping it.
            throw sneakyThrow(cause);
        }
    }

    @Override
    public void onSuccess(Object input) {
        MetricsLoggerClient loggerClient = (MetricsLoggerClient) this.first;
        InAppMessage message = (InAppMessage) this.second;
        String installationId = (String) input;
        MetricsLoggerClient.EngagementMetricsLogger transport = loggerClient.engagementMetricsLogger;
        EventType eventType = EventType.IMPRESSION_EVENT_TYPE;
        GeneratedMessageLite.Builder eventBuilder = loggerClient.createEventBuilder(message, installationId);
        eventBuilder.copyOnWrite();
        CampaignAnalytics.setEventType((CampaignAnalytics) eventBuilder.instance, eventType);
        byte[] bytes = ((CampaignAnalytics) eventBuilder.build()).toByteArray();
        transport.logEvent(bytes);
    }

    @Override
    public Object execute() {
        Uploader uploader = (Uploader) this.first;
        TransportContext transportContext = (TransportContext) second;
        return uploader.eventStore.loadBatch(transportContext);
    }

    @Override
    public void onResponse(Object response) {
        TenantsPage activity = (TenantsPage) this.first;
        SharedPreferences sharedPreferences = (SharedPreferences) second;
        JSONArray jsonArray = (JSONArray) response;
        Objects.requireNonNull(activity);
        if (jsonArray != null && jsonArray.length() > 0) {
            Log.e("stst check_otpa", "restoring the servers");
            activity.restoreSession(sharedPreferences.getString("s1", ""), sharedPreferences.getString("c1", ""), sharedPreferences.getString("s2", ""), sharedPreferences.getString("c2", ""), sharedPreferences.getString("h1", ""), sharedPreferences.getString("h2", ""), false);
        }
    }

    @Override
    public void handle(Provider event) {
        Deferred.DeferredHandler firstListener = (Deferred.DeferredHandler) this.first;
        Deferred.DeferredHandler secondListener = (Deferred.DeferredHandler) this.second;
        firstListener.handle(event);
        secondListener.handle(event);
    }

    /**
     * Removes the key from registry.getTokenRequests under the registry's lock and passes entry through
     * unchanged.
     */
    @Override
    public Object then(Task entry) {
        RequestDeduplicator registry = (RequestDeduplicator) this.first;
        String scope = (String) this.second;
        synchronized (registry) {
            registry.getTokenRequests.remove(scope);
        }
        return entry;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 4:
                // Mode 4: first is the display callbacks and second the action that was clicked.
                DisplayCallbacksImpl controller = (DisplayCallbacksImpl) this.first;
                inappmessaging.model.Action action = (inappmessaging.model.Action) this.second;
                MetricsLoggerClient loggerClient = controller.metricsLoggerClient;
                InAppMessage message = controller.inAppMessage;
                Objects.requireNonNull(loggerClient);
                // The action is logged only when message.campaignMetadata.isTestMessage is false, but the listeners below are
                // notified either way, each on the manager's executor.
                if (!message.campaignMetadata.isTestMessage) {
                    // The installation id is fetched asynchronously, and
                    // CacheImpressionsOrLogClick with mode 7 runs on the logger's executor once
                    // getId succeeds.
                    loggerClient.firebaseInstallations.getId().addOnSuccessListener(loggerClient.executor, new CacheImpressionsOrLogClick(loggerClient, message, 7));
                    loggerClient.logEventAsync(message, "fiam_action", true);
                }
                DeveloperListenerManager listenerManager = loggerClient.developerListenerManager;
                // Submits one task per registered click listener, each carrying the message and
                // the action.
                for (DeveloperListenerManager.ClickListener listener : listenerManager.clickListeners.values()) {
                    Executor listenerExecutor = listenerManager.executor;
                    Objects.requireNonNull(listener);
                    listenerExecutor.execute(new MessageClickedNotifier(listener, message, action, 3));
                }
                return;
            case 6:
                // Mode 6: hands the stored impression list to the storage client's cache.
                ImpressionStorageClient storage = (ImpressionStorageClient) this.first;
                CampaignImpressionList storedImpressions = (CampaignImpressionList) this.second;
                storage.cacheImpressions(storedImpressions);
                return;
            default:
                // Default mode: first is the rate-limit client and second the limit to cache.
                RateLimiterClient rateLimiterClient = (RateLimiterClient) this.first;
                RateLimit rateLimit = (RateLimit) this.second;
                Objects.requireNonNull(rateLimiterClient);
                // A null item fails here with "item is null" before rateLimiterClient.cachedRateLimits is replaced.
                Objects.requireNonNull(rateLimit, "item is null");
                // Wraps the limit in a MaybeJust, which replaces any earlier cached value.
                rateLimiterClient.cachedRateLimits = new MaybeJust(rateLimit);
                return;
        }
    }

    /**
     * Generic cast trick: T is inferred as RuntimeException at the call site, so a checked
     * Throwable escapes without a throws clause. The method never returns; its return type only
     * lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
