package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

/**
 * FirebaseMessaging's token store (the library's package-private Store) as the token path in
 * EventStoreQuery.then uses it, with what that path reads from FirebaseMessaging's private members.
 * It sits in the library's package to reach Store, Store.Token and Metadata.
 */
public final class TokenStore {
    private static TokenStore shared;

    /** The preferences Store keeps tokens in. */
    public final SharedPreferences preferences;

    private TokenStore(Context context) {
        this.preferences = new Store(context).store;
    }

    /** The one token store, made on first use (FirebaseMessaging.getStore). */
    public static synchronized TokenStore getInstance(Context context) {
        if (shared == null) {
            shared = new TokenStore(context);
        }
        return shared;
    }

    /** The key Store keeps the token for subtype and authorizedEntity under. */
    public String createTokenKey(String subtype, String authorizedEntity) {
        return subtype + "|T|" + authorizedEntity + "|*";
    }

    /** The application context the instance works in. */
    public static Context getApplicationContext(FirebaseMessaging messaging) {
        return messaging.getApplicationContext();
    }

    /** The app the instance belongs to: the one whose FirebaseMessaging it is. */
    public static FirebaseApp getFirebaseApp(FirebaseMessaging messaging) {
        for (FirebaseApp app : FirebaseApp.getApps(getApplicationContext(messaging))) {
            if (app.get(FirebaseMessaging.class) == messaging) {
                return app;
            }
        }
        throw new IllegalStateException("FirebaseApp was deleted");
    }

    /** The subtype tokens are stored under: empty for the default app, else its persistence key. */
    public static String getSubtype(FirebaseMessaging messaging) {
        FirebaseApp app = getFirebaseApp(messaging);
        return FirebaseApp.DEFAULT_APP_NAME.equals(app.getName()) ? "" : app.getPersistenceKey();
    }

    /** The app's version code that a stored token records (Metadata.getAppVersionCode). */
    public static String getAppVersionCode(Context context) {
        return new Metadata(context).getAppVersionCode();
    }

    /** A stored token entry (Store.Token). */
    public static final class StoredToken {
        /** The token. */
        public final String token;

        public StoredToken(String token) {
            this.token = token;
        }

        /** The stored form of token (Store.Token.encode); null when it cannot be encoded. */
        public static String encode(String token, String appVersion, long timestamp) {
            return Store.Token.encode(token, appVersion, timestamp);
        }
    }
}
