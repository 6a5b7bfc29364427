/*
 * Shows the details of one login request taken from intent extras and lets the user approve or
 * deny it. onCreate fills the text views. When a "url" extra is present, it turns the description
 * into a link that opens Webview. Approve and Deny each build a fresh ActionReceiver through
 * createReceiver, which copies the server URL and device token from "PREFS", and pass it sessionId
 * and tenantId. The activity then finishes at once and leaves the reply to the receiver. Back and
 * the back button return to TenantsPage.
 */
package com.example.ttsecurify.id.confirmation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.ttsecurify.id.info.Webview;
import com.example.ttsecurify.id.services.ActionReceiver;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import app.logging.LocalLogger;
import app.tenant.PollState;
import app.ui.LocaleUtils;

import clock.TimeSync;

/**
 * Shows one login request (tenant, description, IP, browser, platform, date) and, when it has one,
 * opens the page it is about. Approve and Deny
 * send the signed answer the way the notification's buttons do (ActionReceiver), which then opens
 * TenantsPage.
 */
public class ConfirmationPage extends AppCompatActivity {

    public SharedPreferences prefs;
    /**
     * Kept as a decimal string because sendApproval and sendDenial take the session id in that
     * form.
     */
    public String sessionId;
    public String tenantId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_confirmation_page);

        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        // A missing "sessionid" extra yields "0".
        sessionId = intent.getLongExtra("sessionid", 0) + "";
        // This is null when the extra is absent, and it is passed on to the receiver as is.
        tenantId = intent.getStringExtra("tenantid_confirm");

        TextView tenantName = findViewById(R.id.confirmation_title);
        tenantName.setText(intent.getStringExtra("tenant_confirm"));
        TextView description = findViewById(R.id.confirmation_desc);
        description.setText(intent.getStringExtra("long_desc"));
        TextView ip = findViewById(R.id.confirmation_ip);
        // Each detail line formats a string resource with one argument. A missing extra is
        // formatted as the text "null".
        ip.setText(getString(R.string.confirmation_ip, intent.getStringExtra("ip")));
        TextView browser = findViewById(R.id.confirmation_browser);
        browser.setText(getString(R.string.confirmation_browser, intent.getStringExtra("browser")));
        TextView platform = findViewById(R.id.confirmation_platform);
        platform.setText(getString(R.string.confirmation_platform, intent.getStringExtra("platform")));
        TextView date = findViewById(R.id.confirmation_date);
        date.setText(getString(R.string.confirmation_date, intent.getStringExtra("date")));

        // A request about a page: its description, underlined, opens the page in Webview under the tenant's name.
        String url = intent.getStringExtra("url");
        if (url != null && !url.isEmpty()) {
            // An empty description is replaced with the URL itself, so the underlined link still
            // has visible text to tap.
            if (description.getText().length() == 0) {
                description.setText(url);
            }
            // The underline flag is OR-ed into the existing paint flags, so the other text styling
            // is kept.
            description.setPaintFlags(description.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The click opens Webview with this URL and the tenant name as its title. The lambda
            // captures the intent, so it reads "tenant_confirm" when tapped.
            description.setOnClickListener(v -> startActivity(new Intent(this, Webview.class)
                    .putExtra("url", url).putExtra("title", intent.getStringExtra("tenant_confirm"))));
        }
    }

    /**
     * ActionReceiver's approve/deny flow reads the fields its onReceive sets for a notification
     * action; they are set here the same way.
     */
    public ActionReceiver createReceiver() {
        // Each tap gets its own receiver with a fresh PollState and logger, so retry state never
        // carries over between an approve and a deny.
        ActionReceiver receiver = new ActionReceiver();
        receiver.context = this;
        receiver.timeSync = new TimeSync(3);
        receiver.eventLogger = new LocalLogger(this);
        receiver.retryState = new PollState();
        receiver.dynamicUrl = prefs.getString("dynamic_url", "");
        receiver.deviceCredentialToken = prefs.getString("device_credential_token", "");
        return receiver;
    }

    public void approveButtonClicked(View v) {
        // finish() runs right after the request is handed to the receiver. The screen does not
        // wait for the server's answer.
        createReceiver().sendApproval(this, sessionId, tenantId);
        finish();
    }

    public void denyButtonClicked(View v) {
        createReceiver().sendDenial(this, sessionId, tenantId);
        finish();
    }

    public void backButtonClicked(View v) {
        Intent i = new Intent(this, TenantsPage.class);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs before TenantsPage is started, so back always leads to the
        // tenant list.
        super.onBackPressed();
        Intent intent = new Intent(this, TenantsPage.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        Context context = LocaleUtils.getSavedLocaleContext(newBase);
        super.attachBaseContext(context);
    }
}
