/*
 * An ApiCallback whose constructor, response handler and error handler are all empty, so any reply
 * or Volley error passed in is dropped.
 */
package com.example.ttsecurify.id.confirmation;

import com.android.volley.VolleyError;

import app.events.store.ApiCallback;

import org.json.JSONObject;

public class EmptyResultsCallbackAlt implements ApiCallback {

    public EmptyResultsCallbackAlt(BhvResults resultPage){

    };
    @Override
    public void onResponse(JSONObject webJsOutput) {

    }

    @Override
    public void onError(VolleyError error) {


    }
};
