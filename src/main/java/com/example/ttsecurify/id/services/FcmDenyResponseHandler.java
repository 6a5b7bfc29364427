/*
 * Handles the server's reply to a denial POST: an exact False result shows the error string, any
 * other result the refusal confirmation, and transport errors only reach the system log.
 */
package com.example.ttsecurify.id.services;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

import app.events.store.ApiCallback;
import app.logging.ToastHelper;

import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmDenyResponseHandler implements ApiCallback {

    public final Context context;

    public FcmDenyResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(JSONObject response) throws JSONException {
        // A reply without a result field throws JSONException from here, and no toast is shown.
        String result = response.getString("result");
        if (result.equals("False")) {
            new ToastHelper().showToast(context.getString(R.string.fcm_error), context);
        }
        else {
            new ToastHelper().showToast(context.getString(R.string.fcm_confirmed_refused), context);
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Log the error
        Log.e(String.valueOf(error),"/register/api/notificationGetBySessionid/ , ActionRece.java klasöründe ISTEGI OLUSTURULURKEN HATA OLUSTU");
    }
}
