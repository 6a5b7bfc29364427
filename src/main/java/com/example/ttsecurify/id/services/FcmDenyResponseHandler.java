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

    public final Context parentListener;

    public FcmDenyResponseHandler(Context context) {
        this.parentListener = context;
    }

    @Override
    public void onResponse(JSONObject response) throws JSONException {
        String result = response.getString("result");
        if (result.equals("False")) {
            new ToastHelper().showToast(parentListener.getString(R.string.fcm_error), parentListener);
        }
        else {
            new ToastHelper().showToast(parentListener.getString(R.string.fcm_confirmed_refused), parentListener);
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Log the error
        Log.e(String.valueOf(error),"/register/api/notificationGetBySessionid/ , ActionRece.java klasöründe ISTEGI OLUSTURULURKEN HATA OLUSTU");
    }
}
