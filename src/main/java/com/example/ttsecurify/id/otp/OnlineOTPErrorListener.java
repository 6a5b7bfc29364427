package com.example.ttsecurify.id.otp;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.view.View;

/**
 * On error, reopens the delete confirmation through onDeleteClicked.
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
        if (!otp.retryState.active) {
            // From attempts 0, this reopens the dialog three times, sets active at 2 and stops.
            // attempts returns to 0 while active stays set, so later errors do nothing.
            for (int i=0 ; i<4 ; i++) {
                if (otp.retryState.attempts <= 3) {
                    otp.onDeleteClicked(view);
                    if (otp.retryState.attempts ==2) {
                        otp.retryState.active = true;
                        break;
                    }
                } else {
                    otp.retryState.active = false;
                }
                otp.retryState.attempts = otp.retryState.attempts + 1;
            }
            otp.retryState.attempts = 0;
        }
    }
}
