package com.example.ttsecurify.id.otp;

import a2.s_2;

import android.app.AlertDialog;
import android.content.Intent;

import com.example.ttsecurify.id.tenant.TenantsPage;

import org.json.JSONObject;

/**
 * On any response, this closes the dialog and returns to TenantsPage without checking the response
 * content.
 */
public class OnlineOTPSuccessListener implements s_2.b_2 {
    public final OnlineOTP otp ;
    public final AlertDialog dialog ;

    public OnlineOTPSuccessListener( OnlineOTP otp , AlertDialog dialog ) {
        this.otp = otp;
        this.dialog = dialog;
    }

    @Override
    public void e(Object response) {
        // Throws ClassCastException if response is not a JSONObject.
        JSONObject result = (JSONObject) response;
        dialog.dismiss ();
            Intent intent = new Intent ( otp , TenantsPage.class );
            otp.startActivity ( intent );
            otp.finish ();
    }
}
