/*
 * Handles the server reply to a forgot-password request made from LoginScreen. A "True" result
 * opens the ForgotPassword activity with its source set to LoginScreen, and any other result shows
 * an error toast. A failed request may reopen the screen's forgot-password dialog.
 */
package com.example.ttsecurify.id.login;

import com.android.volley.VolleyError;

import android.content.Intent;
import android.view.View;

import app.events.store.ApiCallback;
import app.logging.ToastHelper;

import com.ttsecurify.lock.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordCallback implements ApiCallback {

    private final LoginScreen screen;
    private final View view;
    public ForgotPasswordCallback(LoginScreen screen, View view) {
        this.screen = screen;
        this.view = view;
    }

    @Override
    public void onResponse(JSONObject response) throws JSONException {
        // getString throws JSONException when "result" is absent, and the match is case-sensitive,
        // so "true" takes the error branch.
        if (response.getString("result").equals("True")) {
            // This is a static field, so the value stays set for any later reader until something
            // overwrites it.
            ForgotPassword.source = "LoginScreen";
            Intent i = new Intent(screen, ForgotPassword.class);
            screen.startActivity(i);
        } else {
            ToastHelper th = new ToastHelper();
            th.showToast(screen.getString(R.string.email_error), screen.context);
        }
    }

    @Override
    public void onError(VolleyError error) {
        // On error the forgot-password dialog is reopened once, for up to three failures in a row.
        // Screen's pollState is shared with the login callbacks' retries.
        if (screen.pollState.active) return;
        // Only when retry() returns true is the dialog reopened with the same view that was first
        // clicked.
        if (screen.pollState.retry()) {
            screen.forgotPasswordClicked(view);
        }

    }
}
