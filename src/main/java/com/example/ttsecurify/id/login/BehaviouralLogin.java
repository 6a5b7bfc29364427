/*
 * Runs the behavioural login screen. On start it reads the server URL, miss counters and
 * credential token from the "PREFS" preferences, then posts a licence check. The reply either
 * resumes a still-valid session into TenantsPage or switches the behavioural feature off. A login
 * tap posts the static postparam to the webjs endpoint and handles its train, success and fail
 * results, counting failures in miss_rate_count until isAccountLocked trips and a
 * forgotten-password mail is sent. The mail can also be requested directly through
 * onNotLoginClicked and ForgotPasswordCallback, and both mail paths and the licence check share
 * one PollState for their retries.
 */
package com.example.ttsecurify.id.login;

import com.android.volley.VolleyError;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.ttsecurify.id.behavioural.NumericKeyPad;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import app.tenant.PollState;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.TimeUnit;

import app.ui.LocaleUtils;

import app.logging.ToastHelper;

import app.events.store.ApiCallback;
import app.events.store.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class BehaviouralLogin extends AppCompatActivity {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public String dynamicUrl;
    public TextView bhv_status;
    /**
     * Created fresh in each onCreate, so its attempt counter and active flag belong to one
     * activity instance and are read by the licence check and both mail callbacks.
     */
    public PollState pollingState;
    /**
     * Static, so it outlives any one activity instance and this class only reads it;
     * onLoginButtonClicked treats null as the PIN pad not yet used and shows the not_clicked_pin
     * message.
     */
    public static JSONObject postparam;
    /**
     * Allowed number of misses, read from miss_rate; a value of 0 turns off counting in the fail
     * branch of onLoginButtonClicked.
     */
    public int missrate;
    /**
     * Misses so far, persisted as miss_rate_count; with missrate 3, the fourth failed login makes
     * it 4, which exceeds 3 and locks the account.
     */
    public int missrate_count;
    /**
     * Static button whose text is the entered value; onLoginButtonClicked compares it with the
     * saved Person email and clears it after a failed, train or mismatched attempt.
     */
    public static Button pinButton;
    public Context context;
    public String token;

    /**
     * Shows a single OK dialog that also finishes the activity, used when the licence comes back
     * invalid or expired so the screen closes after the user acknowledges.
     */
    public static void showMessageDialog(BehaviouralLogin activity, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.email_ok),
                (DialogInterface.OnClickListener) (dialog, which) -> {
                    dialog.dismiss();
                    activity.finish();
                });
        alertDialog.show();
    }

    /**
     * Locks only when the count is strictly greater than missrate: with missrate 2, a count of 2
     * still passes and 3 locks. On a lock it also switches the status text, and although it is
     * static it touches only the passed instance.
     */
    public static boolean isAccountLocked(BehaviouralLogin login) {
        if (login.missrate_count > login.missrate) {
            login.bhv_status.setText(login.getString(R.string.account_status_lock));
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        pollingState = new PollState();

        // The title comes from this activity's manifest label when one is set; a missing component
        // is only printed.
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            int labelRes = info.labelRes;
            if (labelRes != 0) setTitle(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The window feature must be requested before setContentView, which is why both window
        // settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_behavioural_login);

        prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        editor = prefs.edit();

        dynamicUrl = prefs.getString("dynamic_url", "");
        prefs.getString("dynamic_hostname", "");

        // login_status and time_millis are written by a successful login in onLoginButtonClicked;
        // checkLicense uses them to decide whether the session can be resumed.
        boolean loginStatus = prefs.getBoolean("login_status", false);
        pinButton = findViewById(R.id.Button01);
        missrate = prefs.getInt("miss_rate", 0);
        missrate_count = prefs.getInt("miss_rate_count", 0);
        token = prefs.getString("device_credential_token", "");

        bhv_status = findViewById(R.id.bhv_status);
        // Same test as isAccountLocked, applied to the stored counters so an account locked in an
        // earlier visit shows as locked on entry.
        if (missrate_count > missrate) {
            bhv_status.setText(getString(R.string.account_status_lock));
        } else {
            bhv_status.setText(getString(R.string.account_status_active));
        }

        // The licence check runs only with a network; the progress dialog made here is dismissed
        // by checkLicense on a valid, invalid or expired answer.
        if (isNetworkAvailable()) {
            ProgressDialog progressDialog = ProgressDialog.show(BehaviouralLogin.this,
                    "",
                    getString(R.string.loading),
                    true);
            progressDialog.show();

            String email = prefs.getString("Person", "");
            String licToken = prefs.getString("device_credential_token", "");

            ApiClient licenseApi = new ApiClient(BehaviouralLogin.this);

            JSONObject param = new JSONObject();

            try {
                param.put("email", email);
                param.put("device_credential_token", licToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String licenseCheckUrl = dynamicUrl + "/register/api/check_license";
            checkLicense(licenseApi, licenseCheckUrl, param, progressDialog, loginStatus);
        } else {
            // Without a network the user can only acknowledge the message, and the activity
            // closes.
            AlertDialog alertDialog = new AlertDialog.Builder(BehaviouralLogin.this).create();
            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
            alertDialog.setMessage(getString(R.string.no_internet));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BehaviouralLogin.this.finish();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Available means only that getActiveNetworkInfo returned an entry; the connection state is
     * not checked.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        return conMgr.getActiveNetworkInfo() != null;
    }

    /**
     * Posts the forgotten-password mail request for revoc_email, falling back to the Person email
     * when that key is absent. A True result opens ForgotPassword with this screen named as its
     * source; anything else shows a try-again toast. Login calls it when the account is locked.
     */
    public void sendForgotPasswordMail() {
        String email = prefs.getString("Person", "");

        String revocEmail = prefs.getString("revoc_email", email);

        JSONObject jparam = buildMailParams(revocEmail, token);

        ApiClient apiPost = new ApiClient(this);
        String url = dynamicUrl + "/register/api/send_forget_password_mail";
        apiPost.sendRequest(url, jparam, new ApiCallback() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getString("result").equals("True")) {
                    ForgotPassword.source = "BehaviouralLogin";
                    Intent intent = new Intent(BehaviouralLogin.this, ForgotPassword.class);
                    startActivity(intent);
                } else {
                    new ToastHelper().showToast(getString(R.string.mail_again), context);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // pollingState is shared with checkLicense and ForgotPasswordCallback, so the
                // licence check's retries, which set active, also block this one. Each failure
                // sends the mail request once more, for up to three failures in a row.
                if (!pollingState.active && pollingState.retry()) {
                    sendForgotPasswordMail();
                }
            }
        });
    }

    /**
     * Builds the two-field body used by both mail paths; a JSONException is only printed and the
     * object is returned as it stands.
     */
    public final JSONObject buildMailParams(String email, String credentialToken) {
        JSONObject jparam = new JSONObject();

        try {
            jparam.put("device_credential_token", credentialToken);
            jparam.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jparam;
    }

    /**
     * Posts param to check_license and acts on the license field of the reply. A valid licence
     * with loginStatus set resumes the session if fewer than expire_length hours have passed since
     * time_millis; otherwise the user stays here to log in. Invalid or expired turns
     * behavioural_is_active off and closes through showMessageDialog.
     */
    public final void checkLicense(ApiClient licenseApi, String url, JSONObject param,
                              ProgressDialog progressDialog, Boolean loginStatus){
        licenseApi.sendRequest(dynamicUrl + "/register/api/check_license", param, new ApiCallback() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                String licenseStatus = response.getString("license");
                if (licenseStatus.equals("valid")) {
                    progressDialog.dismiss();

                    if(loginStatus){
                        long loginMillis = prefs.getLong("time_millis", 0);
                        long currentMillis = System.currentTimeMillis();
                        long diffMillis = currentMillis - loginMillis;
                        // Whole hours, rounded down: if time_millis is 5,400,000 ms before now,
                        // diffHours is 1, so an expire_length of 2 resumes and 1 ends the session.
                        // With expire_length unset it is 0, and any non-negative difference counts
                        // as expired.
                        long diffHours = TimeUnit.MILLISECONDS.toHours(diffMillis);
                        long expireLength = prefs.getLong("expire_length", 0);

                        if(diffHours>=expireLength){
                            editor.putBoolean("login_status", false);
                            new ToastHelper().showToast(getString(R.string.login_session_expired), context);
                        }
                        else{
                            Intent intent;
                            // The push-notification extras are copied onto the new intent, with
                            // pushnotification set to yes and tenantid_push passed on unchanged.
                            if (BehaviouralLogin.this.getIntent().hasExtra("pushnotification")) {
                                intent = new Intent(BehaviouralLogin.this, TenantsPage.class);
                                String notificationTenant = BehaviouralLogin.this.getIntent().getStringExtra("tenantid_push");
                                intent.putExtra("pushnotification", "yes");
                                intent.putExtra("tenantid_push", notificationTenant);
                            } else {
                                intent = new Intent(BehaviouralLogin.this, TenantsPage.class);
                            }
                            startActivity(intent);
                            finish();
                        }
                    }
                } else if (licenseStatus.equals("invalid")) {
                    progressDialog.dismiss();
                    // The flag is applied before the dialog appears, so it is stored whether or
                    // not the user taps OK.
                    editor.putBoolean("behavioural_is_active", false);
                    editor.apply();
                    String errorMessage = BehaviouralLogin.this.getString(R.string.invalid_bhv);
                    showMessageDialog(BehaviouralLogin.this, errorMessage);
                } else if (licenseStatus.equals("expired")) {
                    progressDialog.dismiss();
                    editor.putBoolean("behavioural_is_active", false);
                    editor.apply();
                    String errorMessage = BehaviouralLogin.this.getString(R.string.expired_bhv);
                    showMessageDialog(BehaviouralLogin.this, errorMessage);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // When attempts starts at 0, one failure sends three fresh requests back to back.
                // At attempts 2 it sets active, and while active is true this handler and both
                // mail retries do nothing.
                if (!pollingState.active) {
                    for (int i = 0; i < 4; i++) {
                        if (pollingState.attempts <= 3) {
                            checkLicense(licenseApi, url, param, progressDialog, loginStatus);
                            if (pollingState.attempts == 2) {
                                pollingState.active = true;
                                break;
                            }
                        } else {
                            pollingState.active = false;
                        }
                        pollingState.attempts++;
                    }
                    // attempts is zeroed after each burst, so the count never carries over from
                    // one failure to the next.
                    pollingState.attempts = 0;
                }
            }
        });

    }


    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale, so every getString in this screen uses
        // that language.
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }

    /**
     * Records this screen in the static NumericKeyPad.currentScreen before opening the keypad.
     */
    public void onBehaviouralClicked(View v) {
        NumericKeyPad.currentScreen = "BehaviouralLogin";
        Intent intent = new Intent(this, NumericKeyPad.class);
        startActivity(intent);
    }

    /**
     * Needs a network, a non-null postparam and button text equal to the saved email, and shows an
     * error dialog for each one missing. The reply's mode is checked first, then result. train
     * clears the input, success resets the miss counter and stores login_status and time_millis,
     * and fail counts a miss. A locked account on success or fail sends the forgotten-password
     * mail instead.
     */
    public void onLoginButtonClicked(View v) {

        AlertDialog errdialog;
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Same PREFS file as prefs; the writes below go through this separate editor and are
        // applied explicitly.
        SharedPreferences loginPrefs = this.getSharedPreferences("PREFS",
                MODE_PRIVATE);
        SharedPreferences.Editor loginEditor = loginPrefs.edit();

        String email = loginPrefs.getString("Person", "");

        String url = dynamicUrl + "/app/api/webjs";

        if (isNetworkAvailable()) {

            if (postparam != null) {
                pinButton = findViewById(R.id.Button01);
                String numericPin = pinButton.getText().toString().trim();

                if (numericPin.equals(email)) {

                    ApiClient apiClient = new ApiClient(BehaviouralLogin.this);

                    apiClient.sendRequest(url, postparam, new ApiCallback() {
                        @Override
                        public void onResponse(JSONObject jsonResult) throws JSONException {

                            String mode = jsonResult.getString("mode");

                            // Either error mode ends the handling before result is read.
                            if (mode.equals("error_input") || mode.equals("db_error")) {
                                progressDialog.dismiss();
                                AlertDialog dialog = new AlertDialog.Builder(BehaviouralLogin.this)
                                        .create();
                                dialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                                dialog.setMessage(BehaviouralLogin.this.getString(R.string.email_error));
                                dialog.setButton(AlertDialog.BUTTON_POSITIVE, BehaviouralLogin.this.getString(R.string.email_ok),
                                        (dialogInterface, which) -> dialogInterface.dismiss());
                                dialog.show();
                                return;
                            }

                            String result = jsonResult.getString("result");

                            // A train result only clears the input for another entry and leaves
                            // both counters unchanged.
                            if (result.equals("train")) {
                                progressDialog.dismiss();
                                int numberOfData = (Integer) jsonResult.get("number_of_data");
                                pinButton.setText("");
                                return;
                            }

                            if (result.equals("success")) {
                                progressDialog.dismiss();
                                // The lock is checked even on success, so a count already past
                                // missrate still blocks entry and sends the mail.
                                if (isAccountLocked(BehaviouralLogin.this)) {
                                    sendForgotPasswordMail();
                                } else {
                                    loginEditor.putInt("miss_rate_count", 0);
                                    loginEditor.putBoolean("login_status", true);
                                    long login_millis = System.currentTimeMillis();
                                    loginEditor.putLong("time_millis", login_millis);
                                    loginEditor.apply();
                                    Intent intent;
                                    if (BehaviouralLogin.this.getIntent().hasExtra("pushnotification")) {
                                        intent = new Intent(BehaviouralLogin.this, TenantsPage.class);
                                        String notificationTenant = BehaviouralLogin.this.getIntent().getStringExtra("tenantid_push");
                                        intent.putExtra("pushnotification", "yes");
                                        intent.putExtra("tenantid_push", notificationTenant);
                                    } else {
                                        intent = new Intent(BehaviouralLogin.this, TenantsPage.class);
                                    }
                                    startActivity(intent);
                                    BehaviouralLogin.this.finish();
                                }
                            } else
                                if (result.equals("fail")) {
                                    progressDialog.dismiss();
                                    // create missrate logic

                                    if (missrate != 0) {
                                        missrate_count += 1;
                                        loginEditor.putInt("miss_rate_count", missrate_count);
                                        loginEditor.apply();
                                    }

                                    if (isAccountLocked(BehaviouralLogin.this)) {
                                        sendForgotPasswordMail();
                                    } else {
                                        ToastHelper toastHelper = new ToastHelper();
                                        String message = BehaviouralLogin.this.getString(R.string.login_failed);
                                        toastHelper.showToast(message, context);
                                        pinButton.setText("");
                                    }
                                }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // A network error here only closes the progress dialog, and the login
                            // request is not sent again.
                            progressDialog.dismiss();
                        }
                    });
                } else {
                    progressDialog.dismiss();
                    errdialog = new AlertDialog.Builder(BehaviouralLogin.this)
                            .create();
                    errdialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                    errdialog.setMessage(getString(R.string.wrong_email));
                    errdialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok),
                            (dialogInterface, which) -> dialogInterface.dismiss());
                    errdialog.show();
                    pinButton.setText("");
                }
                // Both PIN branches show their own dialogs, so this return keeps control from
                // reaching the shared show below, which the other two branches rely on.
                return;

            } else {
                progressDialog.dismiss();
                errdialog = new AlertDialog.Builder(BehaviouralLogin.this).create();
                errdialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                errdialog.setMessage(getString(R.string.not_clicked_pin));
                errdialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok),
                        (dialogInterface, which) -> dialogInterface.dismiss());
            }

        } else {
            progressDialog.dismiss();
            errdialog = new AlertDialog.Builder(BehaviouralLogin.this).create();
            errdialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
            errdialog.setMessage(getString(R.string.no_internet));
            errdialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok),
                    (dialogInterface, which) -> dialogInterface.dismiss());

        }

        // Shows the dialog built by either the missing-postparam branch or the no-network branch.
        errdialog.show();
    }

    /**
     * Asks for confirmation first, and only OK sends the request. It uses the same body and
     * endpoint as sendForgotPasswordMail and passes the clicked view to ForgotPasswordCallback so
     * a retry can reopen this dialog.
     */
    public void onNotLoginClicked(View v) {
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(
                BehaviouralLogin.this).create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
        dialog.setMessage(getString(R.string.send_email));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok),
                (dialogInterface, which) -> {
                    String email = prefs.getString("Person", "");
                    JSONObject jparam = buildMailParams(prefs.getString("revoc_email", email), token);
                    new ApiClient(this).sendRequest(dynamicUrl + "/register/api/send_forget_password_mail", jparam,
                            new ForgotPasswordCallback(this, v));
                });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                (dialogInterface, which) -> dialogInterface.dismiss());

        dialog.show();
    }

    /**
     * A static nested class, so it reaches the activity only through its field; its reply handling
     * matches the anonymous callback in sendForgotPasswordMail.
     */
    public static class ForgotPasswordCallback implements ApiCallback {
        private final BehaviouralLogin activity;
        private final View v;
        public ForgotPasswordCallback(BehaviouralLogin activity, View v){
            this.activity = activity;
            this.v = v;
        }
        @Override
        public void onResponse(JSONObject response) throws JSONException {
            if (response.getString("result").equals("True")) {
                ForgotPassword.source = "BehaviouralLogin";
                Intent intent = new Intent(activity, ForgotPassword.class);
                activity.startActivity(intent);
            } else {
                new ToastHelper().showToast(activity.getString(R.string.mail_again), activity.context);
            }
        }

        @Override
        public void onError(VolleyError error) {
            // A retry goes back through onNotLoginClicked, so each retry shows the confirm dialog
            // again instead of posting directly. The same shared pollingState counts one retry
            // per failure, for up to three failures in a row.
            if (!activity.pollingState.active && activity.pollingState.retry()) {
                activity.onNotLoginClicked(v);
            }
        }
    }
}
