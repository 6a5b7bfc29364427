/*
 * An ApiCallback whose constructor, response handler and error handler all do nothing, so every
 * reply or Volley error is ignored.
 */
package com.example.ttsecurify.id.confirmation;

import com.android.volley.VolleyError;

import app.events.store.ApiCallback;

import org.json.JSONObject;

public class EmptyResultsCallback implements ApiCallback {

    public EmptyResultsCallback(BhvResults resultPage){

    };
    @Override
    public void onResponse(JSONObject webJsOutput) {

    }

    @Override
    public void onError(VolleyError error) {


    }
};
