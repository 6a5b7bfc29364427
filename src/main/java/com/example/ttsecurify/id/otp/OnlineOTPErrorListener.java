package com.example.ttsecurify.id.otp;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.view.View;

/**
 * On error, reopens the delete confirmation through onDeleteClicked, once per failure and for at
 * most three failures in a row.
 */
public class OnlineOTPErrorListener implements Response.ErrorListener{
    public final OnlineOTP otp ;
    public final View view ;

    public OnlineOTPErrorListener(OnlineOTP otp , View view) {
        this.otp = otp;
        this.view = view;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // retry the delete a limited number of times
        if (!otp.retryState.active && otp.retryState.retry()) {
            otp.onDeleteClicked(view);
        }
    }
}
