package app.notification;

import android.database.sqlite.SQLiteDatabase;

import app.events.store.EventStoreQuery;

import com.example.ttsecurify.id.tenant.TenantsPage;

import java.util.Map;

/**
 * Logs a failed tenant request, or reads client metrics rows for the event store.
 */
public final class TenantFailureHandler implements a2.s_2.a_2, c4.o.b_2 {

    /**
     * The fields change meaning by role. In b they hold a TenantsPage, request name, params and
     * response detail. In apply they hold a provider, SQL text, metrics map and builder. A
     * mismatched owner fails its cast.
     */
    public final Object owner;
    public final String query;
    public final Object params;
    public final Object callbackData;

    public TenantFailureHandler(Object owner, String query, Object params, Object callbackData) {
        this.owner = owner;
        this.query = query;
        this.params = params;
        this.callbackData = callbackData;
    }

    @Override
    public void b(VolleyError error) {
        TenantsPage page = (TenantsPage) owner;
        page.eventLogger.logEvent("FAILURE", query, params.toString(), callbackData.toString(), "Request Failure");
        // Only the secondary flag is reset, and the primary one keeps its value.
        TenantsPage.secondaryServerActive = false;
    }

    /**
     * The query runs with no bound arguments, so it must hold no ? placeholders.
     */
    @Override
    public Object apply(Object database) {
        c4.o provider = (c4.o) owner;
        SQLiteDatabase sqliteDatabase = (SQLiteDatabase) database;
        String queryText = query;
        Map metrics = (Map) params;
        y3.a_2.a_3 builder = (y3.a_2.a_3) callbackData;
        return c4.o.n(
                sqliteDatabase.rawQuery(queryText, new String[0]),
                new EventStoreQuery(provider, metrics, builder)
        );
    }
}
