/*
 * Handles the server's reply to an approval POST sent by ActionReceiver; both replies and
 * transport errors are written to the receiver's eventLogger and end in a toast. A result of
 * exactly False shows the error string and any other result shows the confirmation.
 */
package com.example.ttsecurify.id.services;

import android.content.Context;

import com.android.volley.VolleyError;

import app.events.store.ApiCallback;
import app.logging.ToastHelper;

import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmApproveResponseHandler implements ApiCallback {

    /**
     * Kept so the reply can be logged through the receiver's eventLogger, together with the
     * request body.
     */
    public final ActionReceiver receiver;
    public final Context context;
    public final String publicIpUrl;
    public final String sessionUrl;
    public final JSONObject requestJson;

    public FcmApproveResponseHandler(ActionReceiver receiver, Context context, String publicIpUrl, String sessionUrl, JSONObject requestJson) {
        this.receiver = receiver;
        this.context = context;
        this.publicIpUrl = publicIpUrl;
        this.sessionUrl = sessionUrl;
        this.requestJson = requestJson;
    }

    @Override
    public void onResponse(JSONObject response) throws JSONException {
        // A reply without a result field throws JSONException out of onResponse, before anything
        // is logged.
        String result = response.getString("result");
        // Successful replies are logged under publicIpUrl, errors under sessionUrl.
        receiver.eventLogger.appendLog("SUCCESS",publicIpUrl,requestJson.toString(), response.toString(),"Response Success");
        // The comparison is case-sensitive: False shows fcm_error, while True or false both show
        // fcm_confirmed.
        if (result.equals("False")) {
            new ToastHelper().showToast(context.getString(R.string.fcm_error), context);
        }
        else {
            new ToastHelper().showToast(context.getString(R.string.fcm_confirmed), context);
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Handle the error
        new ToastHelper().showToast("FCM request error", context);

        // Log the error
        receiver.eventLogger.appendLog("FAILED",sessionUrl, requestJson.toString(),error.toString(), "Response ERROR");
    }
}
