/*
 * Volley error callback for one request: it logs the error with the request url under the tag
 * "VolleyRequest", then passes the same VolleyError on to the caller's ApiCallback.onError.
 */
package listeners;

import android.util.Log;

import app.events.store.ApiCallback;
import app.events.store.ApiClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * ApiClient.sendRequest's error listener: hands a failed request's error to the caller's
 * ApiCallback.onError.
 */
public final class ErrorListener implements Response.ErrorListener {
    public final ApiClient client;
    public final ApiCallback callback;
    public final String url;
    public final JSONObject body;

    public ErrorListener(ApiClient client, ApiCallback callback, String url, JSONObject body) {
        this.client = client;
        this.callback = callback;
        this.url = url;
        this.body = body;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Logged before the callback, so the entry is written even if onError throws.
        Log.e("VolleyRequest", "error: " + error + " url: " + url);
        callback.onError(error);
    }
}
