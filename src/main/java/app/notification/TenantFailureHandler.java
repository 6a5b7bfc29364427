package app.notification;

import android.database.sqlite.SQLiteDatabase;

import app.events.store.EventStoreQuery;
import app.storage.SqliteStore;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;

import com.example.ttsecurify.id.tenant.TenantsPage;

import java.util.Map;

/**
 * Logs a failed tenant request, or reads client metrics rows for the event store.
 */
public final class TenantFailureHandler implements Response.ErrorListener, SqliteStore.CursorFunction {

    /**
     * The fields change meaning by role. In onErrorResponse they hold a TenantsPage, request name, params and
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
    public void onErrorResponse(VolleyError error) {
        TenantsPage page = (TenantsPage) owner;
        page.eventLogger.appendLog("FAILURE", query, params.toString(), callbackData.toString(), "Request Failure");
        // Only the secondary flag is reset, and the primary one keeps its value.
        TenantsPage.secondaryServerActive = false;
    }

    /**
     * The query runs with no bound arguments, so it must hold no ? placeholders.
     */
    @Override
    public Object apply(Object database) {
        SqliteStore provider = (SqliteStore) owner;
        SQLiteDatabase sqliteDatabase = (SQLiteDatabase) database;
        String queryText = query;
        Map metrics = (Map) params;
        ClientMetrics.Builder builder = (ClientMetrics.Builder) callbackData;
        return SqliteStore.readCursor(
                sqliteDatabase.rawQuery(queryText, new String[0]),
                new EventStoreQuery(provider, metrics, builder)
        );
    }
}
