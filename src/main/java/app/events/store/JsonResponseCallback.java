/*
 * Receives a parsed JSON reply; sendJsonRequest catches and logs its JSONException.
 */
package app.events.store;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonResponseCallback {
    void onResponse(JSONObject response) throws JSONException;

}
