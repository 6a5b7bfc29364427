package app.events.store;

import a2.v_2;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used by sendRequest: gets the parsed reply, or the error from ErrorListener.
 */
public interface ApiCallback {
    void onResponse(JSONObject response) throws NoSuchAlgorithmException, JSONException;

    void onError(v_2 error);
}
