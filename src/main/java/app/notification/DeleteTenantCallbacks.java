package app.notification;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.store.JsonResponseCallback;

/**
 * Reply to delete_tenant (DeleteTenantListener mode 0). The page has already been reloaded, so the
 * result is only logged; failures are logged by ApiClient's EventStoreQuery.
 */
public final class DeleteTenantCallbacks implements JsonResponseCallback {
    public static final DeleteTenantCallbacks CALLBACK = new DeleteTenantCallbacks();

    @Override
    public void onResponse(JSONObject response) throws JSONException {
        Log.e("delete_tenant", response.getString("result"));
    }
}
