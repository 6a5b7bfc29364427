package app.notification;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import c9.l0_2;
import c9.n0_2;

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
import java.util.logging.Logger;

import com.google.android.datatransport.Encoding;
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

import protobuf.ExtensionRegistryLite;
import protobuf.GeneratedMessageLite;

import datatransport.EventMetadataCollector;
import datatransport.SQLiteEventStore;
import datatransport.Uploader;

/**
 * first, second and mode are fixed at construction. Each callback method casts first and second to
 * its own types, so an instance is only valid for the callback it was built for; a mismatch throws
 * ClassCastException.
 */
public final class CallbackDispatcher implements Response.Listener, SynchronizationGuard.CriticalSection, SQLiteEventStore.Function, Deferred.DeferredHandler, Action, Function, OnSuccessListener, Continuation {

    public final int mode;
    public final Object first;
    public final Object second;

    public CallbackDispatcher(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    /**
     * Mode 2 loads events, mode 5 stores an impression, and every other mode fetches campaigns.
     */
    @Override
    public Object apply(Object input) {
        try {
            int mode2 = this.mode;
            switch (mode2) {
                case 2:
                    SQLiteEventStore eventStore = (SQLiteEventStore) this.first;
                    TransportContext transportContext = (TransportContext) second;
                    SQLiteDatabase database = (SQLiteDatabase) input;
                    // Loads events for the context's own priority up to the limit
                    // eventStore.config.getLoadBatchSize(), then fills the remaining room from the
                    // other priorities in enum order. With a limit of 50 and 30 loaded, at most 20 more come from the
                    // next priority. Once the room reaches zero the loop stops.
                    List<PersistedEvent> events = eventStore.loadEvents(database, transportContext, eventStore.config.getLoadBatchSize());
                    for (Priority priority : Priority.values()) {
                        if (priority != transportContext.getPriority()) {
                            int remaining = eventStore.config.getLoadBatchSize() - events.size();
                            if (remaining <= 0) {
                                break;
                            }
                            events.addAll(eventStore.loadEvents(database, transportContext.withPriority(priority), remaining));
                        }
                    }
                    HashMap metadata = new HashMap();
                    // Joins the loaded ids into one IN clause; ids 4 and 7 give "event_id IN
                    // (4,7)".
                    StringBuilder selection = new StringBuilder("event_id IN (");
                    for (int index = 0; index < events.size(); index++) {
                        selection.append(events.get(index).getId());
                        if (index < events.size() - 1) {
                            selection.append(',');
                        }
                    }
                    selection.append(')');
                    SQLiteEventStore.tryWithCursor(database.query("event_metadata", new String[]{"event_id", "name", "value"}, selection.toString(), null, null, null, null), new EventMetadataCollector(metadata, 4));
                    ListIterator<PersistedEvent> eventIterator = events.listIterator();
                    while (eventIterator.hasNext()) {
                        PersistedEvent event = eventIterator.next();
                        if (metadata.containsKey(event.getId())) {
                            EventInternal.Builder eventBuilder = event.getEvent().toBuilder();
                            for (SQLiteEventStore.Metadata entry : (Set<SQLiteEventStore.Metadata>) metadata.get(event.getId())) {
                                eventBuilder.addMetadata(entry.key, entry.value);
                            }
                            // Events that have metadata are replaced in place through the
                            // iterator, so list order and size stay as loaded.
                            eventIterator.set(PersistedEvent.create(event.getId(), event.getTransportContext(), eventBuilder.build()));
                        }
                    }
                    return events;

                // Appends impression to the stored list and writes the result; the step chained
                // after the write receives that updated list.
                case 5:
                    c9.u_2 storageClient = (c9.u_2) this.first;
                    fa.a_2 impression = (fa.a_2) this.second;
                    fa.b_2 impressions = (fa.b_2) input;
                    fa.b_2 defaultImpressions = c9.u_2.c;
                    Objects.requireNonNull(storageClient);
                    GeneratedMessageLite.Builder impressionsBuilder = fa.b_2.D(impressions);
                    impressionsBuilder.copyOnWrite();
                    fa.b_2.z((fa.b_2) impressionsBuilder.instance, impression);
                    fa.b_2 updatedImpressions = (fa.b_2) impressionsBuilder.build();
                    return storageClient.a.b(updatedImpressions).doOnComplete(new o1.a_2(storageClient, updatedImpressions, 5));

                default:
                    c9.z_2 loader = (c9.z_2) this.first;
                    fa.b_2 campaigns = (fa.b_2) this.second;
                    c9.b0_2 installation = (c9.b0_2) input;
                    c9.c_2 client = loader.e;
                    Objects.requireNonNull(client);
                    vb.c_2.T("Fetching campaigns from service.");
                    c9.h0_2 providerInstaller = client.e;
                    Objects.requireNonNull(providerInstaller);
                    // A failure from ProviderInstaller.installIfNeeded is printed and the fetch goes on.
                    try {
                        ProviderInstaller.installIfNeeded(providerInstaller.a);
                    } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    }
                    c9.r_2 stubHolder = client.a.get();
                    GeneratedMessageLite.Builder requestBuilder = fa.d_2.E();
                    FirebaseApp app = client.b;
                    String projectNumber = app.getOptions().getGcmSenderId();
                    requestBuilder.copyOnWrite();
                    fa.d_2.z((fa.d_2) requestBuilder.instance, projectNumber);
                    List<fa.a_2> seenImpressions = campaigns.A();
                    requestBuilder.copyOnWrite();
                    fa.d_2.A((fa.d_2) requestBuilder.instance, seenImpressions);
                    GeneratedMessageLite.Builder clientInfoBuilder = i7.b_2.D();
                    String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
                    clientInfoBuilder.copyOnWrite();
                    i7.b_2.B((i7.b_2) clientInfoBuilder.instance, sdkVersion);
                    String locale = Locale.getDefault().toString();
                    clientInfoBuilder.copyOnWrite();
                    i7.b_2.C((i7.b_2) clientInfoBuilder.instance, locale);
                    String id = TimeZone.getDefault().getID();
                    clientInfoBuilder.copyOnWrite();
                    i7.b_2.A((i7.b_2) clientInfoBuilder.instance, id);
                    String versionName;
                    // A missing package leaves versionName null, and the client info is then sent
                    // without a version instead of failing the fetch.
                    try {
                        versionName = client.c.getPackageManager().getPackageInfo(client.c.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e2) {
                        Log.e("FIAM.Headless", StringBuilders.create("Error finding versionName : ").append(e2.getMessage()).toString());
                        versionName = null;
                    }
                    if (!TextUtils.isEmpty(versionName)) {
                        clientInfoBuilder.copyOnWrite();
                        i7.b_2.z((i7.b_2) clientInfoBuilder.instance, versionName);
                    }
                    i7.b_2 clientInfo = (i7.b_2) clientInfoBuilder.build();
                    requestBuilder.copyOnWrite();
                    fa.d_2.B((fa.d_2) requestBuilder.instance, clientInfo);
                    GeneratedMessageLite.Builder appInstanceBuilder = fa.c_2.C();
                    FirebaseApp app2 = client.b;
                    String appId = app2.getOptions().getApplicationId();
                    appInstanceBuilder.copyOnWrite();
                    fa.c_2.z((fa.c_2) appInstanceBuilder.instance, appId);
                    String installationId = installation.a();
                    appInstanceBuilder.copyOnWrite();
                    fa.c_2.A((fa.c_2) appInstanceBuilder.instance, installationId);
                    String installationToken = installation.b().getToken();
                    appInstanceBuilder.copyOnWrite();
                    fa.c_2.B((fa.c_2) appInstanceBuilder.instance, installationToken);
                    fa.c_2 appInstance = (fa.c_2) appInstanceBuilder.build();
                    requestBuilder.copyOnWrite();
                    fa.d_2.C((fa.d_2) requestBuilder.instance, appInstance);
                    fa.d_2 request = (fa.d_2) requestBuilder.build();
                    BlockingStub blockingStub = stubHolder.stub;
                    TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                    Channel channel = blockingStub.channel;
                    CallOptions callOptions = blockingStub.callOptions;
                    Objects.requireNonNull(callOptions);
                    Deadline.Ticker ticker = Deadline.SYSTEM_TICKER;
                    Objects.requireNonNull(timeUnit, "units");
                    // Each fetch call gets a 30,000 ms deadline.
                    Deadline deadline = new Deadline(ticker, timeUnit.toNanos(30000L), true);
                    CallOptions.Builder optionsBuilder = CallOptions.toBuilder(callOptions);
                    optionsBuilder.deadline = deadline;
                    CallOptions deadlineOptions = new CallOptions(optionsBuilder, null);
                    Objects.requireNonNull(channel, "channel");
                    MethodDescriptor method = fa.f_2.a;
                    // Double-checked initialisation: the method descriptor is built once under the
                    // class lock and then shared. The second read inside the lock stops two
                    // threads from both building it.
                    if (method == null) {
                        synchronized (fa.f_2.class) {
                            method = fa.f_2.a;
                            if (method == null) {
                                MethodDescriptor.MethodType methodType = MethodDescriptor.MethodType.UNARY;
                                String fullMethodName = MethodDescriptor.generateFullMethodName("google.internal.firebase.inappmessaging.v1.sdkserving.InAppMessagingSdkServing",
                                        "FetchEligibleCampaigns");
                                fa.d_2 defaultRequest = fa.d_2.D();
                                ExtensionRegistryLite extensionRegistry = ProtoLiteUtils.globalRegistry;
                                ProtoLiteUtils.MessageMarshaller requestMarshaller = new ProtoLiteUtils.MessageMarshaller<>(defaultRequest, -1);
                                fa.e_2 defaultResponse = fa.e_2.A();
                                ProtoLiteUtils.MessageMarshaller responseMarshaller = new ProtoLiteUtils.MessageMarshaller<>(defaultResponse, -1);
                                method = fa.f_2.a = new MethodDescriptor<>(methodType, fullMethodName, requestMarshaller, responseMarshaller, null, false, false, true, null);
                            }
                        }
                    }
                    Logger callsLogger = ClientCalls.logger;
                    ClientCalls.ThreadlessExecutor executor = new ClientCalls.ThreadlessExecutor();
                    CallOptions.Builder blockingOptionsBuilder = CallOptions.toBuilder(deadlineOptions.withOption(ClientCalls.STUB_TYPE_OPTION, ClientCalls.StubType.BLOCKING));
                    blockingOptionsBuilder.executor = executor;
                    ClientCall call = channel.newCall(method, new CallOptions(blockingOptionsBuilder, null));
                    // Blocking unary call: drain the executor until the response future completes
                    boolean interrupted = false;
                    fa.e_2 response;
                    try {
                        ListenableFuture future = ClientCalls.futureUnaryCall(call, request);
                        while (!future.isDone()) {
                            try {
                                executor.waitAndDrain();
                            } catch (InterruptedException e) {
                                // An interrupt cancels the call, but the loop keeps draining until
                                // the future is done. The flag is restored in finally so the
                                // caller still sees the interrupt.
                                interrupted = true;
                                call.cancel("Thread interrupted", e);
                            }
                        }
                        executor.shutdown();
                        response = (fa.e_2) ClientCalls.getUnchecked(future);
                    } catch (RuntimeException e) {
                        ClientCalls.cancelThrow(call, e);
                        throw null;
                    } catch (Error e) {
                        ClientCalls.cancelThrow(call, e);
                        throw null;
                    } finally {
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    // Keep the server expiration only if it lies between one minute and three days from now
                    long expiration = response.B();
                    long now = client.d.a();
                    // With now at 0, an expiration of 30 s fails the lower bound and one of 5 days
                    // fails the upper bound; both are replaced below.
                    if (expiration >= TimeUnit.MINUTES.toMillis(1L) + now) {
                        long expiration2 = response.B();
                        long now2 = client.d.a();
                        if (expiration2 <= TimeUnit.DAYS.toMillis(3L) + now2) {
                            return response;
                        }
                    }
                    GeneratedMessageLite.Builder responseBuilder = (GeneratedMessageLite.Builder) response.q(GeneratedMessageLite.MethodToInvoke.NEW_BUILDER, null, null);
                    responseBuilder.mergeFrom(response);
                    GeneratedMessageLite.Builder expirationBuilder = (fa.e_2.b_2) responseBuilder;
                    long now3 = client.d.a();
                    // Out-of-range expirations become now plus one day, 86,400,000 ms.
                    long newExpiration = TimeUnit.DAYS.toMillis(1L) + now3;
                    expirationBuilder.copyOnWrite();
                    fa.e_2.z((fa.e_2) expirationBuilder.instance, newExpiration);
                    response = (fa.e_2) expirationBuilder.build();
                    return response;
            }
        } catch (Throwable cause) {
            // Checked exceptions leave apply unchanged through sneakyThrow instead of being
            // wrapped.
            throw sneakyThrow(cause);
        }
    }

    /**
     * Tags the event built for message as an impression, serializes it and hands the bytes to the
     * transport.
     */
    @Override
    public void onSuccess(Object input) {
        c9.c0_2 loggerClient = (c9.c0_2) this.first;
        g9.h message = (g9.h) this.second;
        String str = (String) input;
        c9.c0_2.b_2 transport = loggerClient.a;
        s8.j_2 eventType = s8.j_2.IMPRESSION_EVENT_TYPE;
        GeneratedMessageLite.Builder eventBuilder  = loggerClient.a(message, str);
        eventBuilder.copyOnWrite();
        s8.a_2.A((s8.a_2) eventBuilder.instance, eventType);
        byte[] bytes = ((s8.a_2) eventBuilder.build()).j();
        ((c9.e_2) transport).e(bytes);
    }

    @Override
    public Object execute() {
        Uploader uploader = (Uploader) this.first;
        TransportContext transportContext = (TransportContext) second;
        return uploader.eventStore.loadBatch(transportContext);
    }

    /**
     * Restores the session only for a non-empty array; null or empty does nothing. Missing stored
     * values are passed as empty strings.
     */
    @Override
    public void onResponse(Object response) {
        TenantsPage activity = (TenantsPage) this.first;
        SharedPreferences sharedPreferences = (SharedPreferences) second;
        JSONArray jsonArray = (JSONArray) response;
        boolean flag = TenantsPage.isActive;
        Objects.requireNonNull(activity);
        if (jsonArray != null && jsonArray.length() > 0) {
            Log.e("stst check_otpa", "restoring the servers");
            activity.restoreSession(sharedPreferences.getString("s1", ""), sharedPreferences.getString("c1", ""), sharedPreferences.getString("s2", ""), sharedPreferences.getString("c2", ""), sharedPreferences.getString("h1", ""), sharedPreferences.getString("h2", ""), false);
        }
    }

    /**
     * Forwards the same event to both listeners, first then second.
     */
    @Override
    public void handle(Provider event) {
        Deferred.DeferredHandler firstListener = (Deferred.DeferredHandler) this.first;
        Deferred.DeferredHandler secondListener = (Deferred.DeferredHandler) this.second;
        int i = s7.s_2.c;
        firstListener.handle(event);
        secondListener.handle(event);
    }

    /**
     * Removes the key from registry.b under the registry's lock and passes entry through
     * unchanged.
     */
    @Override
    public Object then(Task entry) {
        n9.b0_2 registry = (n9.b0_2) this.first;
        String str = (String) this.second;
        synchronized (registry) {
            registry.b.remove(str);
        }
        return entry;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 4:
                c9.o controller = (c9.o) this.first;
                g9.a_2 action = (g9.a_2) this.second;
                c9.c0_2 loggerClient = controller.f;
                g9.h message = controller.h;
                Objects.requireNonNull(loggerClient);
                // The action is logged only when message.b.c is false, but the listeners below are
                // notified either way, each on the manager's executor.
                if (!message.b.c) {
                    loggerClient.c.getId().addOnSuccessListener(loggerClient.g, new o1.a_2(loggerClient, message, 7));
                    loggerClient.c(message, "fiam_action", true);
                }
                c9.j_2 listenerManager = loggerClient.f;
                for (c9.j_2.a_2 listener : listenerManager.b.values()) {
                    Executor listenerExecutor = listenerManager.a;
                    Objects.requireNonNull(listener);
                    listenerExecutor.execute(new b1.d_2(listener, message, action, 3));
                }
                return;
            case 6:
                c9.u_2 storage = (c9.u_2) this.first;
                fa.b_2 storedImpressions = (fa.b_2) this.second;
                fa.b_2 emptyImpressions = c9.u_2.c;
                storage.b(storedImpressions);
                return;
            default:
                n0_2 n0_2Var = (n0_2) this.first;
                l0_2 l0_2Var = (l0_2) this.second;
                l0_2 l0_2Var2 = n0_2.d;
                Objects.requireNonNull(n0_2Var);
                // A null item fails here with "item is null" before n0_2Var.c is replaced.
                Objects.requireNonNull(l0_2Var, "item is null");
                n0_2Var.c = new MaybeJust(l0_2Var);
                return;
        }
    }

    /**
     * The cast to T is unchecked, so any Throwable is rethrown as it is. The return type only lets
     * callers write "throw sneakyThrow(...)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable name) throws T {
        throw (T) name;
    }


}
