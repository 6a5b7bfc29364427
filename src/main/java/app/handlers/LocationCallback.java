package app.handlers;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.example.ttsecurify.id.StartActivity;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.google.android.gms.location.LocationRequest;

import apiclient.ApiManager;
import apiclient.CallbackHolder;
import apiclient.NoOpAction;
import apiclient.PendingCall;
import apiclient.RegisterStep;
import apiclient.RegisterTask;
import apiclient.RegistrationBuilder;
import apiclient.RegistrationPair;
import apiclient.UnregisterStep;

import checks.Require;

import fused.GmsLocationClient;
import fused.UpdateRegistration;

import invoke.ApiCall;

import java.io.IOException;
import java.util.Objects;

import location.LocationApi;
import location.UpdateCallback;

import support.Defaults;

import tasks.CompletionListener;
import tasks.ResultTask;
import tasks.TaskSource;

import validation.Checks;

/**
 * Handles the last-known location. With a location, it matches it against saved places. Without
 * one, it registers for location updates.
 */
public class LocationCallback implements CompletionListener<Location> {
    public final StartActivity activity;

    public LocationCallback(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(ResultTask<Location> task) {
        Location location = task.getResult();
        if (location != null) {
            String latR = "" + location.getLatitude();
            String lonR = "" + location.getLongitude();
            // Drop the last five characters of each coordinate before comparing with saved ones
            String latRound = latR.substring(0, (latR.length() - 5));
            // Each coordinate string loses its last five characters, e.g. "12.3456789" becomes
            // "12.34". The geocoder and the saved-place match both use these shortened strings.
            String lonRound = lonR.substring(0, (lonR.length() - 5));
            try {
                activity.addresses = activity.geocoder.getFromLocation(Double.parseDouble(latRound), Double.parseDouble(lonRound), 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            activity.addresses.get(0).getAddressLine(0);
            // Saved places are string pairs under latitude<i> and longitude<i> for i below
            // savedLocationCount. They must equal the shortened strings exactly.
            for (int i = 0; i < activity.savedLocationCount; i++) {
                activity.savedLatitude = activity.prefs.getString("latitude" + i, "");
                activity.savedLongitude = activity.prefs.getString("longitude" + i, "");
                if (latRound.equals(activity.savedLatitude) && lonRound.equals(activity.savedLongitude)) {

                    Intent intent = new Intent(activity, TenantsPage.class);
                    // CLEAR_TOP removes any activities above an existing TenantsPage instead of
                    // stacking a new copy on them.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.finish();
                    activity.startActivity(intent);
                    Objects.requireNonNull(activity);
                }
            }
            // Whenever a location was available, this returns without requesting updates, whether
            // or not a saved place matched.
            return;
        }
        int initialState = StartActivity.INITIAL_STATE;
        Objects.requireNonNull(activity);
        LocationRequest req = new LocationRequest();

        // The priority value is validated before it is written into the request.
        Checks.checkPriority(100);
        req.l = 100;
        long interval = req.m;
        if (req.n == interval / 6L) {
            req.n = 0L;
        }
        if (req.t == interval) {
            req.t = 0L;
        }
        req.m = 0L;
        req.n = 0L;

        req.q = 1;
        req.r = 100.0f;

        int apiCode = LocationApi.CODE;
        GmsLocationClient mFusedLocationClient = new GmsLocationClient(activity);
        activity.locationClient = mFusedLocationClient;
        UpdateCallback locationCallback = activity.locationCallback;
        // Updates are delivered through the calling thread's looper. Require.notNull fails with
        // "invalid null looper" on a thread that has none.
        Looper myLooper = Looper.myLooper();
        if (myLooper == null) {
            myLooper = Looper.myLooper();
            Require.notNull(myLooper, "invalid null looper");
        }
        String listenerType = UpdateCallback.class.getSimpleName();
        // Registration needs the activity's update callback, so it must be set before this runs.
        Require.notNull(locationCallback, "Listener must not be null");
        CallbackHolder hVar = new CallbackHolder<>(myLooper, locationCallback, listenerType);
        UpdateRegistration registration = new UpdateRegistration(mFusedLocationClient, hVar, Defaults.INSTANCE);
        ApiCall registerCall = new ApiCall(registration, req, 6);
        RegistrationBuilder builder = new RegistrationBuilder<>();
        builder.register = registerCall;
        builder.unregister = registration;
        builder.holder = hVar;
        builder.methodKey = 2436;
        CallbackHolder.Key key = hVar.key;
        Require.notNull(key, "Key must not be null");
        CallbackHolder builderHolder;
        int methodKey;
        // The builder's holder and method key are kept in locals for the released-listener check
        // and for manager.prepare below.
        RegisterStep registerStep = new RegisterStep(builder, builderHolder = builder.holder, null, true, methodKey = builder.methodKey);
        UnregisterStep unregisterStep = new UnregisterStep(builder, key);
        NoOpAction noOp = NoOpAction.INSTANCE;
        Require.notNull(builderHolder.key, "Listener has already been released.");
        ApiManager manager = mFusedLocationClient.apiManager;
        Objects.requireNonNull(manager);
        TaskSource source = new TaskSource<>();
        // The manager is prepared with the same method key the register step carries.
        manager.prepare(source, methodKey, mFusedLocationClient);
        RegisterTask registerTask = new RegisterTask(new RegistrationPair(registerStep, unregisterStep, noOp), source);
        Handler handler = manager.handler;
        // Registration is queued on the manager's handler instead of running inline. The pending
        // call records the current request counter value.
        handler.sendMessage(handler.obtainMessage(8, new PendingCall(registerTask, manager.requestCounter.get(), mFusedLocationClient)));
    }
}
