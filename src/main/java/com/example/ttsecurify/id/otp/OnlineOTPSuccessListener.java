/*
 * Volley success callback for an OnlineOTP page's delete dialog: it dismisses the dialog, opens
 * TenantsPage and finishes the page.
 */
package com.example.ttsecurify.id.otp;

import com.android.volley.Response;

import android.app.AlertDialog;
import android.content.Intent;

import com.example.ttsecurify.id.tenant.TenantsPage;

import org.json.JSONObject;

public class OnlineOTPSuccessListener implements Response.Listener {
    public final OnlineOTP page ;
    public final AlertDialog dialog ;

    public OnlineOTPSuccessListener( OnlineOTP page , AlertDialog dialog ) {
        this.page = page;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(Object response) {
        // The cast throws ClassCastException if the request delivers another type; the JSON
        // content itself is never read.
        JSONObject result = (JSONObject) response;
        dialog.dismiss ();
            Intent intent = new Intent ( page , TenantsPage.class );
            page.startActivity ( intent );
            page.finish ();
    }
}
