/*
 * Confirms a login request with a fingerprint. onCreate builds a FingerprintAuthHandler for the
 * session and tenant named in the intent. It starts listening only when a sensor exists and a
 * fingerprint is enrolled; otherwise it shows a status text, and the user can only deny or go
 * back. Deny and Back both cancel a running scan through the handler's cancelSignal before
 * leaving.
 */
package com.example.ttsecurify.id.confirmation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import app.fingerprint.FingerprintAuthHandler;
import app.ui.LocaleUtils;

/**
 * Confirms a login request with a fingerprint. FingerprintAuthHandler sends the signed success
 * when a finger is recognised (it checks for this class); Deny sends the signed fail.
 */
@SuppressWarnings({
        "MissingPermission"
})
public class FingerprintConfirm extends AppCompatActivity {

    // Shared with the button handlers so they can cancel the scan and report a failure.
    public FingerprintAuthHandler authHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_fingerprint_confirm);

        // A missing "sessionid" extra yields "0".
        String sessionId = getIntent().getLongExtra("sessionid", 0) + "";
        String tenantId = getIntent().getStringExtra("tenantid_confirm");
        TextView tenantName = findViewById(R.id.confirmation_title);
        tenantName.setText(getIntent().getStringExtra("tenant_confirm"));

        authHandler = new FingerprintAuthHandler(this, sessionId, tenantId);

        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        TextView status = findViewById(R.id.fingerprint_status);
        // The checks run in this order: no fingerprint service or no sensor, then no enrolled
        // finger, and only then is the scan started.
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            status.setText(getString(R.string.api_not_support));
        } else if (!fingerprintManager.hasEnrolledFingerprints()) {
            status.setText(getString(R.string.fgpt_no_config));
        } else {
            authHandler.startAuthentication(fingerprintManager, null);
        }
    }

    public void denyButtonClicked(View v) {
        // Cancelling first stops the scan, so no success can be reported after the denial has been
        // sent.
        if (authHandler.cancelSignal != null) {
            authHandler.cancelSignal.cancel();
        }
        // reportFailure opens TenantsPage when the server answers
        authHandler.reportFailure();
        // The activity closes right after the failure is handed to the handler, without waiting
        // for the server.
        finish();
    }

    public void backButtonClicked(View v) {
        if (authHandler.cancelSignal != null) {
            authHandler.cancelSignal.cancel();
        }
        Intent i = new Intent(this, TenantsPage.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // backButtonClicked is reused with a null view, which it never reads, so system back also
        // cancels the scan and opens TenantsPage.
        backButtonClicked(null);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        Context context = LocaleUtils.getSavedLocaleContext(newBase);
        super.attachBaseContext(context);
    }
}
