package com.example.ttsecurify.id.otp;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.view.View;

/**
 * On error, reopens the delete confirmation through onDeleteClicked, once per failure and for at
 * most three failures in a row.
 */
public class OnlineOTPErrorListener implements Response.ErrorListener{
    public final OnlineOTP page ;
    public final View view ;

    public OnlineOTPErrorListener(OnlineOTP page , View view) {
        this.page = page;
        this.view = view;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // retry the delete a limited number of times
        if (!page.retryState.active && page.retryState.retry()) {
            page.onDeleteClicked(view);
        }
    }
}
