/*
 * Lets the user set a new password in a centred, dialog-like window. createPasswordClicked checks
 * that both fields are filled and equal, bcrypt-hashes the password with a fresh salt, and posts
 * the hash with the saved email and credential token to save_hash_value. On a True reply it writes
 * the hash to the private file usr_password and sets pw_is_active and user_pw_existed. It then
 * opens TenantsPage when source is "Forgot" and StartActivity otherwise. onCreate loads those
 * preferences and applies the colour theme, resetting the default design first when OnPremCode is
 * Default, empty or the text null.
 */
package com.example.ttsecurify.id.login;

import com.android.volley.VolleyError;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ttsecurify.id.StartActivity;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import org.mindrot.jbcrypt.BCrypt;

import app.tenant.ColorThemeApplier;
import app.tenant.PollState;
import app.tenant.WhiteLabelManager;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.SecureRandom;

import app.ui.LocaleUtils;

import app.logging.ToastHelper;

import app.events.store.ApiCallback;
import app.events.store.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePassword extends Activity {

    public EditText passwordField1;
    public EditText passwordField2;
    // Set by ForgotPassword before it opens this screen; cleared once read.
    public static String source = "";
    public Context context;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public String dynamicUrl;
    /**
     * Created in onCreate and shared by every retry of the save request in this instance.
     */
    public PollState pollingState;
    public String person;
    public String device_token;
    public View page_content;
    public TextView baslik, altbaslik, metin;
    public RelativeLayout buttonCreate;
    public WhiteLabelManager whiteLabelManager = new WhiteLabelManager();


    /**
     * Empty and mismatched fields each get a toast and send nothing. The empty check runs first,
     * so two empty fields, which are equal, still report empty_field.
     */
    public void createPasswordClicked(View v) {

        String yeniSifre=passwordField1.getText().toString();
        String yeniSifreTekrar=passwordField2.getText().toString();

        if(yeniSifre.equals("")||yeniSifreTekrar.equals("")){
            ToastHelper toastHelper = new ToastHelper();
            String message = getString(R.string.empty_field);
            toastHelper.showToast(message, context);
        } else if (yeniSifreTekrar.equals(yeniSifre)) {
            SecureRandom random = new SecureRandom();
            // This is the bcrypt cost, 2^10 = 1024 rounds.
            int logRounds = 10;
            // The salt string is "$2a$10$" followed by 16 random bytes in bcrypt's base64.
            String hashValue =BCrypt.hashpw(yeniSifre,BCrypt.gensalt(logRounds, random));

            // The request carries only the hash, the email and the credential token, never the
            // plain password.
            ApiClient apiClient=new ApiClient(CreatePassword.this);

            JSONObject param = new JSONObject();
            try {
                param.put("email", person);
                param.put("device_credential_token", device_token);
                param.put("hash_value", hashValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url = dynamicUrl + "/register/api/save_hash_value";
            apiClient.sendRequest(url, param, new ApiCallback() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {

                    String result=response.getString("result");

                    // The local copy is written only after the server accepts the hash. A write
                    // failure is logged, and the flags below are still set.
                    if (result.equals("True")){
                        try {
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("usr_password", Context.MODE_PRIVATE));
                            outputStreamWriter.write(hashValue);
                            outputStreamWriter.close();
                        }
                        catch (IOException e) {
                            Log.e("Exception", "File write failed: " + e.toString());
                        }

                        editor.putBoolean("pw_is_active",true);
                        editor.putBoolean("user_pw_existed",true);
                        editor.apply();

                        Intent intent;
                        // Only the value "Forgot" leads to TenantsPage; once source is reset, an
                        // opening that does not set it again goes to StartActivity.
                        if(source.equals("Forgot")){
                            intent = new Intent(CreatePassword.this, TenantsPage.class);
                        }else{
                            intent = new Intent(CreatePassword.this, StartActivity.class);
                        }
                        source="";
                        // CLEAR_TOP removes any activities above an existing instance of the
                        // target in the task, and this activity then finishes as well.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        CreatePassword.this.startActivity(intent);

                        CreatePassword.this.finish();
                    }
                    else {
                        ToastHelper toastHelper = new ToastHelper();
                        String message = getString(R.string.email_error);
                        toastHelper.showToast(message, context);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // A retry re-runs the whole click, so it rereads both fields and creates a new
                    // salt, and each retry sends a different hash. One retry is sent per failure,
                    // for up to three failures in a row.
                    if(!pollingState.active && pollingState.retry()) {
                        createPasswordClicked(v);
                    }
                }
            });


        } else {
            ToastHelper toastHelper = new ToastHelper();
            String message = getString(R.string.password_field_error);
            toastHelper.showToast(message, context);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, because window features must be requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;

        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            int labelRes = info.labelRes;
            if (labelRes != 0) setTitle(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_create_password_);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Full width and only as tall as the content, which gives the window its dialog-like size.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Touches outside the window do not close it.
        setFinishOnTouchOutside(false);

        passwordField1 = findViewById(R.id.password_field);
        passwordField2 = findViewById(R.id.password_field_again);
        baslik = findViewById(R.id.textView22);
        altbaslik = findViewById(R.id.textView23);
        buttonCreate = findViewById(R.id.button_create);
        metin = findViewById(R.id.text);

        prefs = this.getSharedPreferences(
                "PREFS", MODE_PRIVATE);
        editor = prefs.edit();
        dynamicUrl = prefs.getString("dynamic_url", "");
        String hostname = prefs.getString("dynamic_hostname", "");
        person = prefs.getString("Person", "");
        device_token = prefs.getString("device_credential_token", "");

        pollingState = new PollState();

        // The titles and the two fields are grouped in arrays because applyProfileTheme takes them
        // that way, along with the root view, the create button and the text view.
        TextView[] textViews = {baslik, altbaslik};
        EditText[] editText = {passwordField1, passwordField2};
        page_content = getWindow().getDecorView().findViewById(android.R.id.content);


        // Reads the same PREFS file as prefs, for the theme keys below.
        SharedPreferences prefs_profil = CreatePassword.this.getSharedPreferences("PREFS",
                MODE_PRIVATE);

        String ReceivedOnPremCode = prefs_profil.getString("OnPremCode","");
        String ReceivedAcceptOkButton = prefs_profil.getString("AcceptOkButton","");
        String ReceivedRejectCancelButton = prefs_profil.getString("RejectCancelButton","");
        String ReceivedModalMessageColor = prefs_profil.getString("ModalMessageColor","");
        String ReceivedModalTitleColor = prefs_profil.getString("ModalTitleColor","");
        String ReceivedFormTitleColor = prefs_profil.getString("FormTitleColor","");
        String ReceivedFormTextColor = prefs_profil.getString("FormTextColor","");
        String ReceivedLinkColor = prefs_profil.getString("LinkColor","");
        String ReceivedCloudButtonColor = prefs_profil.getString("CloudButtonColor","");
        String ReceivedCloudButtonTitleColor = prefs_profil.getString("CloudButtonTitleColor","");
        String ReceivedCloudButtonTextColor = prefs_profil.getString("CloudButtonTextColor","");
        String ReceivedCloudButtonPrimaryIconColor = prefs_profil.getString("CloudButtonPrimaryIconColor","");
        String ReceivedCloudButtonSecondaryIconColor = prefs_profil.getString("CloudButtonSecondaryIconColor","");
        String AndroidNavbarColor = prefs_profil.getString("AndroidNavbarColor","#203874");

        Log.e("Haf\u0131zadaki Renkler", ReceivedFormTitleColor);

        // OnPremCode counts as unset when it is Default, empty or the literal text null. Only then
        // is resetDefaultDesign run before the theme is applied; otherwise applyProfileTheme runs
        // without that reset.
        if(ReceivedOnPremCode.equals("Default") || ReceivedOnPremCode.isEmpty() || ReceivedOnPremCode.equals("null")){
            Log.e("ProfilPage","design : "+ReceivedOnPremCode);
            whiteLabelManager.resetDefaultDesign(CreatePassword.this);
            ColorThemeApplier colorHelper = new ColorThemeApplier(this);
            colorHelper.applyProfileTheme(
                    CreatePassword.this,page_content,textViews,
                    editText,buttonCreate,metin
            );
        }else{
            ColorThemeApplier colorHelper = new ColorThemeApplier(this);
            colorHelper.applyProfileTheme(CreatePassword.this,page_content,textViews,
                    editText,buttonCreate,metin
            );
        }

    }
}
