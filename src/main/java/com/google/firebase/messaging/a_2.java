package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

/**
 * FirebaseMessaging's token store (the library's package-private Store) as the token path in
 * EventStoreQuery.then uses it, with what that path reads from FirebaseMessaging's private members.
 * It sits in the library's package to reach Store, Store.Token and Metadata.
 */
public final class a_2 {
    private static a_2 shared;

    /** The preferences Store keeps tokens in. */
    public final SharedPreferences a;

    private a_2(Context context) {
        this.a = new Store(context).store;
    }

    /** The one token store, made on first use (FirebaseMessaging.getStore). */
    public static synchronized a_2 d(Context context) {
        if (shared == null) {
            shared = new a_2(context);
        }
        return shared;
    }

    /** The key Store keeps the token for subtype and authorizedEntity under. */
    public String a(String subtype, String authorizedEntity) {
        return subtype + "|T|" + authorizedEntity + "|*";
    }

    /** The application context the instance works in. */
    public static Context c(FirebaseMessaging messaging) {
        return messaging.getApplicationContext();
    }

    /** The app the instance belongs to: the one whose FirebaseMessaging it is. */
    public static FirebaseApp a(FirebaseMessaging messaging) {
        for (FirebaseApp app : FirebaseApp.getApps(c(messaging))) {
            if (app.get(FirebaseMessaging.class) == messaging) {
                return app;
            }
        }
        throw new IllegalStateException("FirebaseApp was deleted");
    }

    /** The subtype tokens are stored under: empty for the default app, else its persistence key. */
    public static String e(FirebaseMessaging messaging) {
        FirebaseApp app = a(messaging);
        return FirebaseApp.DEFAULT_APP_NAME.equals(app.getName()) ? "" : app.getPersistenceKey();
    }

    /** The app's version code that a stored token records (Metadata.getAppVersionCode). */
    public static String i(Context context) {
        return new Metadata(context).getAppVersionCode();
    }

    /** A stored token entry (Store.Token). */
    public static final class a_3 {
        /** The token. */
        public final String a;

        public a_3(String a) {
            this.a = a;
        }

        /** The stored form of token (Store.Token.encode); null when it cannot be encoded. */
        public static String a(String token, String appVersion, long timestamp) {
            return Store.Token.encode(token, appVersion, timestamp);
        }
    }
}
