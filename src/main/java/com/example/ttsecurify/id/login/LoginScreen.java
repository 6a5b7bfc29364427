/*
 * Runs the local unlock screen. On creation it either forwards a still-valid session to
 * TenantsPage or shows the password form, themed through ColorThemeApplier, with the account shown
 * as locked or active. A login click checks the typed password against a bcrypt hash read from the
 * private file usr_password and keeps a miss count in the "PREFS" shared preferences. A correct
 * password on an unlocked account records a session and opens TenantsPage. A locked account
 * instead posts a mail request to the server and, on a "True" reply, opens ForgotPassword, while
 * network failures re-enter the click handler through the shared pollState.
 */
package com.example.ttsecurify.id.login;

import com.android.volley.VolleyError;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.DialogActionListener;
import app.dialog.DismissDialogListener;
import app.events.store.ApiCallback;
import app.events.store.ApiClient;
import app.logging.ToastHelper;
import org.mindrot.jbcrypt.BCrypt;
import app.tenant.ColorThemeApplier;
import app.tenant.PollState;
import app.ui.LocaleUtils;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreen extends AppCompatActivity {
    /**
     * Content view of the decor window, used only as the target for the themed background.
     */
    public View rootview;

    /**
     * Both come from the private "PREFS" file, and edits made through prefsEditor are written only
     * when apply() is called on it.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Bound to the same view id as password_field; login reads the typed text from this one.
     */
    public EditText passwordField;
    /**
     * Read once in onCreate with an empty default, and sent with every revocation mail request.
     */
    public String deviceCredentialToken;
    /**
     * Public so ForgotPasswordCallback can reach it; the login retry callbacks and the
     * forgot-password callback all consult this one instance.
     */
    public PollState pollState;
    public Context context;

    /**
     * Misses since the last successful login, mirrored in "miss_rate_count"; the account counts as
     * locked once this exceeds missRateLimit.
     */
    public int missRateCount;
    public TextView accountStatusText;
    /**
     * From "miss_rate", default 0; a limit of 0 also stops misses from being counted, so a stored
     * count of 0 never locks.
     */
    public int missRateLimit;
    /**
     * Server base from "dynamic_url"; API paths that start with a slash are appended directly, so
     * a trailing slash here yields a double slash.
     */
    public String dynamicUrl;

    public ImageView start_logo;
    public EditText password_field;
    public RelativeLayout btn_login;
    public TextView textview, textview2, account_status;
    public ImageView closed_eye_icon;

    /**
     * ActivityInfo.labelRes is 0 when the manifest gives no label resource, in which case the
     * title is left unchanged.
     */
    public static final int  defaultZero = 0x0 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = LoginScreen.this;

        // Setup the window
        int label = 0;

        try {
            label = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA).labelRes;
            if (label != defaultZero)
                this.setTitle(label);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }
        // Window features must be requested before setContentView, which is why this comes ahead
        // of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        // Setup the layout
        setContentView(com.ttsecurify.lock.R.layout.activity_login_screen);
        passwordField = findViewById(R.id.password_field);
        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        dynamicUrl = prefs.getString("dynamic_url", "");
        prefs.getString("dynamic_hostname", "");

        // A saved session is reused only while it is younger than "expire_length" hours.
        if (prefs.getBoolean("login_status", false)) {

            long timeMillis = prefs.getLong("time_millis", 0);

            long currentTimeMillis = System.currentTimeMillis();
            long diff = currentTimeMillis - timeMillis;
            // toHours truncates. A login 25.9 hours ago gives 25, which with expire_length 24
            // counts as expired, while 23.9 hours gives 23 and is still valid. With no stored
            // expire_length the limit is 0, so any nonnegative age expires the session.
            long elapsedHours = TimeUnit.MILLISECONDS.toHours(diff);
            long expireLengthHours = prefs.getLong("expire_length", 0);

            if (elapsedHours >= expireLengthHours) {
                // No apply() follows here, so the change stays pending in the shared prefsEditor
                // until a later apply() on it in onLoginButtonClicked.
                prefsEditor.putBoolean("login_status", false);

                ToastHelper th = new ToastHelper();
                th.showToast(getString(R.string.login_session_expired), context);

            } else {
                // The push extras are forwarded so TenantsPage receives the tenant id carried by
                // the notification.
                Intent i = null;
                if (getIntent().hasExtra("pushnotification")) {
                    i = new Intent(LoginScreen.this, TenantsPage.class);
                    String tenant_id = getIntent().getStringExtra("tenantid_push");
                    i.putExtra("pushnotification", "yes");
                    i.putExtra("tenantid_push", tenant_id);
                } else {
                    i = new Intent(LoginScreen.this, TenantsPage.class);
                }
                startActivity(i);
                // finish() does not end onCreate, so the setup below still runs for this closing
                // activity.
                this.finish();
            }
        }

        accountStatusText = findViewById(R.id.account_status);
        missRateLimit = prefs.getInt("miss_rate", 0);
        missRateCount = prefs.getInt("miss_rate_count", 0);

        // The comparison is strictly greater: with limit 3, a count of 3 still shows active and 4
        // shows locked.
        if (missRateCount > missRateLimit)
            accountStatusText.setText(getString(R.string.account_status_lock));
        else
            accountStatusText.setText(getString(R.string.account_status_active));

        deviceCredentialToken = prefs.getString("device_credential_token", "");

        // Created fresh for each activity instance, so retry bookkeeping starts over whenever the
        // screen is recreated.
        pollState = new PollState();
        start_logo = findViewById(R.id.start_logo);
        closed_eye_icon = findViewById(R.id.closed_eye_icon);
        password_field = findViewById(R.id.password_field);
        btn_login = findViewById(R.id.btn_loginScreen);
        textview = findViewById(R.id.textView);
        textview2 = findViewById(R.id.textView2);
        account_status = findViewById(R.id.account_status);
        rootview = getWindow().getDecorView().findViewById(android.R.id.content);

        //LoginScreenDesign
        ColorThemeApplier colorThemeApplier =new ColorThemeApplier(LoginScreen.this);

        SharedPreferences shpref = colorThemeApplier.preferences;
        String onpremcode=shpref.getString("OnPremCode","");
        Log.e("LoginScreenDesign",onpremcode);
        // The literal string "null" is handled the same as an empty or "Default" code, so the
        // default design is restored before any colours are read.
        if(onpremcode.equals("Default") || onpremcode.equals("null") || onpremcode.isEmpty())
        {
            colorThemeApplier.resetDefaultDesign(LoginScreen.this);
            colorThemeApplier. applyBackground( LoginScreen.this,rootview);
            for(TextView textview2:new TextView[]{textview2})
            {
                textview2.setTextColor(Color.parseColor(colorThemeApplier.formTextColor));
            }

            for(TextView txt:new TextView[]{account_status})
            {
                txt.setTextColor(Color.parseColor(colorThemeApplier.formTitleColor));
            }
            textview.setTextColor(Color.parseColor(colorThemeApplier.rejectButtonColor));
        }

        else
        {
            // In the tenant theme branch the same colours are applied without a reset, and a
            // stored base64 header logo, if present, replaces the start logo.
            colorThemeApplier. applyBackground( LoginScreen.this,rootview);
            for(TextView textview2:new TextView[]{textview2})
            {
                textview2.setTextColor(Color.parseColor(colorThemeApplier.formTextColor));
            }

            for(TextView txt:new TextView[]{account_status})
            {
                txt.setTextColor(Color.parseColor(colorThemeApplier.formTitleColor));
            }
            textview.setTextColor(Color.parseColor(colorThemeApplier.rejectButtonColor));

            String imageStr = shpref.getString("InAppHeaderLogo", "");
            if(!imageStr.isEmpty())
            {
                Bitmap logoImage=colorThemeApplier.decodeBase64Image(shpref.getString("InAppHeaderLogo", ""),LoginScreen.this);
                start_logo.setImageBitmap(logoImage);
            }
        }
        // These run for both branches, so they read whichever colours the applier holds after the
        // optional reset; Color.parseColor throws IllegalArgumentException for a colour string it
        // cannot parse.
        closed_eye_icon.setColorFilter(Color.parseColor(colorThemeApplier.formTitleColor));
        password_field.setTextColor(Color.parseColor(colorThemeApplier.buttonTextColor));
        password_field.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorThemeApplier.formTitleColor)));
        password_field.setHintTextColor(Color.parseColor(colorThemeApplier.formTitleColor));
        btn_login.setBackgroundResource(R.drawable.register_btn_shape);
    }

    /**
     * Reads the stored hash, then picks one of four outcomes. Empty input gives a toast. A correct
     * password on an unlocked account saves a session and opens TenantsPage. A correct password on
     * a locked account sends a mail request. A wrong password counts a miss, then sends a mail
     * request if that locks the account, or else shows a wrong-password toast. The network error
     * callbacks also re-run this method with the same view.
     */
    public void onLoginButtonClicked(final View view) {
        String email = prefs.getString("Person", "");
        String enteredPasswd = passwordField.getText().toString();
        String savedPasswordHash = "";
        try {
            InputStream inputStream = openFileInput("usr_password");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String receiveString = "";
                // Lines are joined without separators, so the hash is the file's text with its
                // line breaks removed.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                savedPasswordHash = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        if (!enteredPasswd.equals("")) {
            // checkpw hashes the typed password with the salt and cost embedded in the stored
            // bcrypt string and compares the two results.
            boolean isMatch = BCrypt.checkpw(enteredPasswd, savedPasswordHash);
            if (isMatch) {
                // A correct password does not reset the miss count while the account is locked, so
                // the lock stays in place.
                if (!checkAccountLocked()) {
                    prefsEditor.putInt("miss_rate_count", 0);
                    prefsEditor.putBoolean("login_status", true);
                    prefsEditor.putLong("time_millis", System.currentTimeMillis());
                    // Written before the activity switch so the next onCreate finds login_status
                    // and time_millis; this apply also commits any change still pending in
                    // prefsEditor.
                    prefsEditor.apply();
                    Intent i = null;
                    if (getIntent().hasExtra("pushnotification")) {
                        i = new Intent(LoginScreen.this, TenantsPage.class);
                        String tenant_id = getIntent().getStringExtra("tenantid_push");
                        i.putExtra("pushnotification", "yes");
                        i.putExtra("tenantid_push", tenant_id);
                    } else {
                        i = new Intent(LoginScreen.this, TenantsPage.class);
                    }
                    startActivity(i);
                    this.finish();
                } else {
                    // "revoc_email" takes priority, and the stored "Person" address is the
                    // fallback.
                    String accountStatusMail = prefs.getString("revoc_email", email);
                    JSONObject postData = buildRevocationJson(accountStatusMail, deviceCredentialToken);
                    ApiClient apiClient = new ApiClient(this);
                    String url = dynamicUrl + "/register/api/send_forget_password_mail";
                    apiClient.sendRequest(url, postData, new ApiCallback() {
                        @Override
                        public void onResponse(JSONObject response) throws JSONException {
                            if (response.getString("result").equals("True")) {
                                ForgotPassword.source = "LoginScreen";
                                Intent i = new Intent(LoginScreen.this, ForgotPassword.class);
                                startActivity(i);
                            } else {
                                ToastHelper th = new ToastHelper();
                                th.showToast(getString(R.string.mail_again), context);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // The click handler is re-run once per failure, for up to three
                            // failures in a row (pollState.retry()).
                            if (pollState.active) return;
                            if (pollState.retry()) {
                                onLoginButtonClicked(view);
                            }

                        }
                    });
                }
            } else {
                // For example, with limit 3 and a stored count of 3, this miss makes the count 4,
                // which is saved and makes checkAccountLocked true below.
                if (missRateLimit != 0) {
                    missRateCount++;
                    prefsEditor.putInt("miss_rate_count", missRateCount);
                    prefsEditor.apply();
                }
                if (checkAccountLocked()) {
                    String sendMailStr = prefs.getString("revoc_email", email);
                    JSONObject postData = buildRevocationJson(sendMailStr, deviceCredentialToken);
                    ApiClient apiClient = new ApiClient(this);
                    String url = dynamicUrl + "/register/api/send_forget_password_mail";
                    apiClient.sendRequest(url, postData, new ApiCallback() {
                        @Override
                        public void onResponse(JSONObject response) throws JSONException {
                            if (response.getString("result").equals("True")) {
                                ForgotPassword.source = "LoginScreen";
                                Intent i = new Intent(LoginScreen.this, ForgotPassword.class);
                                startActivity(i);
                            } else {
                                ToastHelper th = new ToastHelper();
                                th.showToast(getString(R.string.email_error), context);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // Same retry scheme as the locked-login branch, sharing one pollState
                            // and so one count of failures in a row.
                            if (pollState.active) return;
                            if (pollState.retry()) {
                                // Re-running the handler repeats the whole check, so while the
                                // wrong password is still in the field, each retry counts another
                                // miss whenever missRateLimit is nonzero.
                                onLoginButtonClicked(view);
                            }
                        }
                    });
                } else {
                    ToastHelper th = new ToastHelper();
                    th.showToast(getString(R.string.wrong_password2), context);
                }
            }
        } else {
            // An empty field leaves the miss count untouched.
            ToastHelper th = new ToastHelper();
            th.showToast(getString(R.string.empty_field), context);
        }
    }

    /**
     * This only ever switches the status text to locked; it never sets it back to active, which
     * only onCreate does.
     */
    public final boolean checkAccountLocked() {
        if (missRateCount > missRateLimit) {
            accountStatusText.setText(getString(R.string.account_status_lock));
            return true;
        }
        return false;
    }

    /**
     * org.json's put drops a key whose value is null, so a null argument sends the request without
     * that field; on JSONException the object built so far is still returned.
     */
    public final JSONObject buildRevocationJson(String accountStatusMail, String deviceCredentialToken) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("device_credential_token", deviceCredentialToken);
            postData.put("email", accountStatusMail);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postData;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale before the activity attaches, so every
        // getString here returns text in that language.
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }

    /**
     * Builds a two-button confirmation dialog. The positive button's listener gets this activity
     * and the clicked view, the same view that ForgotPasswordCallback passes back here when
     * retrying.
     */
    public void forgotPasswordClicked(final View view) {
        final AlertDialog forgotPasswordDialog = new AlertDialog.Builder(this).create();

        forgotPasswordDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
        forgotPasswordDialog.setMessage(getString(R.string.send_email));

        forgotPasswordDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok), new DialogActionListener(this,view,1));
        forgotPasswordDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString( R.string.cancel), new DismissDialogListener(forgotPasswordDialog, 1));
        forgotPasswordDialog.show();
    }
        /**
         * Shows or masks the password and swaps the eye icon to match. The identity check works
         * because PasswordTransformationMethod.getInstance() returns one shared instance, so any
         * other state, including no transformation at all, is treated as visible and switched to
         * masked.
         */
        public void togglePasswordVisibility(View view) {
                EditText editText = findViewById(R.id.password_field);
                ImageView imageView = findViewById(R.id.closed_eye_icon);

                if (editText.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                imageView.setImageResource(R.drawable.ic_opened_eye);
            } else {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                imageView.setImageResource(R.drawable.ic_closed_eye);
            }
        }
}
