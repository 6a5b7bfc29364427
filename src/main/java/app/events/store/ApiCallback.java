/*
 * Receives a POST result: onResponse for a parsed JSON reply, onError for a Volley failure.
 */
package app.events.store;

import com.android.volley.VolleyError;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public interface ApiCallback {
    void onResponse(JSONObject response) throws NoSuchAlgorithmException, JSONException;

    void onError(VolleyError error);
}
