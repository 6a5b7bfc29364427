/*
 * Code-confirmation dialog shared by the forgotten-password, GDPR and password-change flows; the
 * static source, set by the caller before launch, selects which flow confirmClicked runs. For the
 * three login sources and FORCE_GDPR, it posts the email, an email type and the typed code to the
 * server's confirm_email endpoint and, when the result is true, moves on to CreatePassword or
 * TenantsPage. The changePWD source instead checks the typed text against a bcrypt hash read from
 * a local file. onCreate must run first, since it fills the preferences, baseUrl, email and retry
 * state that confirmClicked reads, and network errors repeat the whole click through PollState.
 */
package com.example.ttsecurify.id.login;

import app.util.AppUtils;
import com.android.volley.VolleyError;
import app.util.StringBuilders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.events.store.ApiCallback;
import app.events.store.ApiClient;
import app.logging.ToastHelper;
import app.tenant.ColorThemeApplier;
import app.tenant.PollState;
import app.ui.LocaleUtils;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import org.mindrot.jbcrypt.BCrypt;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends Activity {
    public EditText codeField;
    public TextView messageText, currentPwdLabel;
    public Context context;
    /**
     * Must be set before the activity starts, because onCreate and confirmClicked call equals on
     * it and a null value throws; any string other than the five handled ones makes a non-empty
     * code do nothing.
     */
    public static String source;
    /**
     * email holds the Person preference and is the fallback when revoc_email is absent; baseUrl
     * holds the dynamic_url preference, which the endpoint path is appended to.
     */
    public String email,baseUrl;
    public RelativeLayout forgotButton;
    /**
     * Shared by every request callback to decide whether a failed request is sent again.
     */
    public PollState attemptState;
    public View rootView;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * With an empty code, only the empty-field toast is shown; otherwise the branch named by
     * source runs. The view argument is used only to pass back into this method when a request is
     * retried.
     */
    public void confirmClicked(View view) {
        // Check if fields are empty
        String authCode = codeField.getText().toString();
        if (!authCode.equals("")) {
            // A confirmed code resets miss_rate_count and opens CreatePassword after its static
            // source is set to Forgot.
            if (source.equals("LoginScreen")) {
                ApiClient client = new ApiClient(this);
                // The revoc_email preference takes precedence over the Person email in the request
                // body.
                JSONObject jsonBody = buildConfirmRequest(prefs.getString("revoc_email", email), authCode);
                String url = StringBuilders.buildString(new StringBuilder(), baseUrl, "/register/api/confirm_email");

                client.sendRequest(url, jsonBody, new ApiCallback() {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        // getBoolean throws JSONException, which onResponse declares, when result
                        // is missing or is not a boolean.
                        boolean result = response.getBoolean("result");
                        if (result) {
                            prefsEditor.putInt("miss_rate_count", 0);
                            prefsEditor.apply();
                            CreatePassword.source = "Forgot";
                            Intent intentReset = new Intent(ForgotPassword.this, CreatePassword.class);
                            startActivity(intentReset);
                            finish();
                        } else {
                            ToastHelper toast = new ToastHelper();
                            toast.showToast(getString(R.string.email_code_error), context);
                        }
                    }
                    @Override
                    public void onError(VolleyError error) {
                        // Resends only when no retry is already active and PollState still allows
                        // one; the retry repeats the whole click and reads the code field again.
                        if (!attemptState.active && attemptState.retry()) {
                            confirmClicked(view);
                        }
                    }
                });
            } else if (source.equals("FingerprintLogin")) {
                ApiClient client = new ApiClient(this);
                JSONObject jsonBody = buildConfirmRequest(prefs.getString("revoc_email", email), authCode);
                String url = StringBuilders.buildString(new StringBuilder(), baseUrl, "/register/api/confirm_email");

                client.sendRequest(url, jsonBody, new ApiCallback() {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        boolean result = response.getBoolean("result");
                        if (result) {
                            prefsEditor.putInt("miss_rate_count", 0);
                            prefsEditor.apply();
                            CreatePassword.source = "Forgot";
                            Intent intentReset = new Intent(ForgotPassword.this, TenantsPage.class);
                            startActivity(intentReset);
                            finish();
                        } else {
                            ToastHelper toast = new ToastHelper();
                            toast.showToast(getString(R.string.email_code_error), context);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (!attemptState.active && attemptState.retry()) {
                            confirmClicked(view);
                        }
                    }
                });
            } else if (source.equals("BehaviouralLogin")) {
                ApiClient client = new ApiClient(this);
                JSONObject jsonBody = buildConfirmRequest(prefs.getString("revoc_email", email), authCode);
                String url = StringBuilders.buildString(new StringBuilder(), baseUrl, "/register/api/confirm_email");

                client.sendRequest(url, jsonBody, new ApiCallback() {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        boolean result = response.getBoolean("result");
                        if (result) {
                            prefsEditor.putInt("miss_rate_count", 0);
                            prefsEditor.apply();
                            Intent intentReset = new Intent(ForgotPassword.this, TenantsPage.class);
                            startActivity(intentReset);
                            finish();
                        } else {
                            ToastHelper toast = new ToastHelper();
                            toast.showToast(getString(R.string.email_code_error), context);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (!attemptState.active && attemptState.retry()) {
                            confirmClicked(view);
                        }
                    }
                });
            } else if (source.equals("FORCE_GDPR")) {
                ApiClient client = new ApiClient(this);
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("email", email);
                    jsonBody.put("email_type", "gdpr");
                    jsonBody.put("code", authCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = StringBuilders.buildString(new StringBuilder(), baseUrl, "/register/api/confirm_email");
                // Send ConfirmReq Body
                client.sendRequest(url, jsonBody, new ApiCallback() {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        boolean result = response.getBoolean("result");
                        if (result) {
                            Intent intentReset = new Intent(ForgotPassword.this, TenantsPage.class);
                            startActivity(intentReset);
                            finish();
                        } else{
                            ToastHelper toast = new ToastHelper();
                            toast.showToast(getString(R.string.email_code_error), context);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (!attemptState.active && attemptState.retry()) {
                            confirmClicked(view);
                        }
                    }
                });
            } else if (source.equals("changePWD")) {
                String filename = "usr_password";
                String usr_password = "";
                try {
                    FileInputStream fis = this.context.openFileInput(filename);
                    if (fis!=null) {
                        InputStreamReader isr = new InputStreamReader ( fis ) ;
                        BufferedReader bufferedReader = new BufferedReader ( isr ) ;
                        StringBuilder sb = new StringBuilder ( ) ;
                        String line ;
                        while (( line = bufferedReader.readLine ( ) ) != null ) {
                            sb.append( line ) ;
                        }
                        fis.close();
                        usr_password = sb.toString();
                    }
                } catch (FileNotFoundException fileNotFound) {
                    // A missing or unreadable file is only logged, and usr_password stays empty
                    // for the check below.
                    AppUtils.logWithTag(StringBuilders.create("File not found: "), fileNotFound.toString(), "login activity");
                } catch (IOException ioException) {
                    AppUtils.logWithTag(StringBuilders.create("Can not read file: "), ioException.toString(), "login activity");
                }

                if (authCode.equals("")) {
                    ToastHelper toast = new ToastHelper();
                    toast.showToast(getString(R.string.empty_field), context);
                } else if (!BCrypt.checkpw(authCode, usr_password)) {
                    ToastHelper toast = new ToastHelper();
                    toast.showToast(getString(R.string.wrong_password2), context);
                } else {
                    prefsEditor.putInt("miss_rate_count", 0);
                    prefsEditor.apply();
                    CreatePassword.source = "Forgot";
                    Intent intent = new Intent(this, CreatePassword.class);
                    startActivity(intent);
                    finish();
                }
            }
        } else {
            // Display empty text field message
            ToastHelper toast = new ToastHelper();
            toast.showToast(getString(R.string.empty_field), context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, as window features must be requested
        // before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(
                    getComponentName(), PackageManager.GET_META_DATA);
            int labelResource = info.labelRes;
            if (labelResource != 0) {
                setTitle(labelResource);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_forgot_password);
        // Gravity and orientation are changed on the window's attribute object, then setLayout
        // makes the dialog fill the width and wrap its content height.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // In the password-change flow the prompt label asks for the current password instead of a
        // code. The label is found in every flow, as the theme below colours it.
        currentPwdLabel = findViewById(R.id.textView22);
        if(source.equals("changePWD")){
            currentPwdLabel.setText(getString(R.string.current_pwd));
        }
        // baseUrl is read once here, so a change to dynamic_url while the dialog is open is not
        // picked up.
        baseUrl = prefs.getString("dynamic_url", "");
        prefs.getString("dynamic_hostname", "");
        // Find the entered text and text view
        codeField = findViewById(R.id.code_field);
        messageText = findViewById(R.id.text);
        forgotButton = findViewById(R.id.button_forgotPassword);

        SharedPreferences personPrefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        personPrefs.edit();
        // Person supplies the fallback email used in the request bodies.
        email = personPrefs.getString("Person", "");

        attemptState = new PollState();

        TextView[] labelViews = {currentPwdLabel, messageText};
        EditText[] editTextViews = {codeField};
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Apply the color theme to the views
        ColorThemeApplier colorThemeApplier = new ColorThemeApplier(this);
        String code = colorThemeApplier.preferences.getString("OnPremCode", "");

        // A custom OnPremCode colours the labels, the code field's text and underline tint, and
        // the button shape; an empty, Default or null code only resets the default design, with no
        // per-view colouring.
        if (!code.equals("Default") && !code.equals("null") && !code.isEmpty()) {
            colorThemeApplier.applyBackground(this, rootView);
            // colours each label; the helper returns the next index
            for (int i = 0; i < labelViews.length; ) {
                i = StringBuilders.applyTextColor(colorThemeApplier.formTitleColor, labelViews[i], i, 1);
            }
            for(int i = 0; i < editTextViews.length; i++){
                EditText textField = editTextViews[i];
                textField.setTextColor(Color.parseColor(colorThemeApplier.linkColor));
                textField.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorThemeApplier.formTitleColor)));
            }
            forgotButton.setBackgroundResource(R.drawable.register_btn_shape);
        } else {
            colorThemeApplier.resetDefaultDesign(this);
        }
    }

    /**
     * Builds the confirm_email body with email_type forget_password. A null email or code leaves
     * that key out, because org.json's put removes the key when it is given a null value.
     */
    public final JSONObject buildConfirmRequest(String email, String code) {
        // Start ConfirmReq Body
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("email", email);
            jsonBody.put("email_type", "forget_password");
            jsonBody.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale, so this dialog's strings load in the
        // language the user chose.
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }
}
