/*
 * Adds an OTP entry by hand: the user enters a service name and either a short registration code
 * or a longer secret key, and the entry is registered through a request to the stored dynamic_url.
 * onCreate loads prefs, binds the views and colours them through ColorThemeApplier. AddOtherTenant
 * chooses a branch by the code's length. In the secret branch the key is normalised, converted,
 * encrypted by encryptWithWhiteBox, Base64-encoded and written to a private file before the
 * request is sent. A "true" result opens TenantsPage and finishes this activity. An error may run
 * AddOtherTenant again, gated by the shared retryState.
 */
package com.example.ttsecurify.id.otp;

import com.android.volley.VolleyError;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import app.tenant.ColorThemeApplier;
import app.tenant.PollState;

import androidx.appcompat.app.AppCompatActivity;

import app.security.SecretConverter;

import app.logging.ToastHelper;

import app.events.store.ApiCallback;
import app.events.store.ApiClient;

import app.ui.LocaleUtils;

import app.crypto.WhiteBoxCrypto;

import app.whitebox.WhiteBoxSpace;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class AddManualOTP extends AppCompatActivity {
    public EditText otherTenantCodeField , serviceNameField ;
    public TextView profileTitle , serviceNameText ,confirmText, otherTenantCodeText ;
    public SharedPreferences prefs ;
    public SharedPreferences.Editor prefsEditor ;
    /**
     * Server base URL, read from prefs once in onCreate; both request paths in AddOtherTenant are
     * appended to it, and it is empty when the key was never stored.
     */
    public String dynamicUrl  ;
    /**
     * Re-read from prefs on every AddOtherTenant call rather than in onCreate, so a retry picks up
     * the current stored value.
     */
    public String deviceCredentialToken ;
    /**
     * Shared by the error callbacks of both request branches; its active flag and retry() result
     * decide whether AddOtherTenant runs again.
     */
    public PollState retryState ;
    /**
     * Built once in onCreate and used only by encryptWithWhiteBox, for the hex conversions and the
     * native encrypt call.
     */
    public WhiteBoxCrypto whiteBoxHelper ;
    public View rootView ;
    /**
     * Set to this in onCreate so the anonymous ApiCallback classes can hand it to ToastHelper.
     */
    public Context context ;
    public ImageView backButton ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );

        // set title to the activity label
        context = this ;
        try {
            // The activity's own manifest label becomes the title; a labelRes of 0 means no label
            // resource, so the title is left unchanged.
            ActivityInfo info = getPackageManager ().getActivityInfo ( getComponentName (), PackageManager.GET_META_DATA );
            int labelRes = info.labelRes;
            if (labelRes != 0) {
                setTitle ( labelRes );
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace ();
        }

        // hide titlebar
        requestWindowFeature ( Window.FEATURE_NO_TITLE );
        setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        // Both the window title feature and the support action bar are removed, so the layout's
        // own profile title is the only heading.
        this.getSupportActionBar ().hide ( );

        // set layout
        setContentView ( R.layout.activity_add_manual_otp );

        // get prefs
        prefs = getSharedPreferences ( "PREFS" , Context.MODE_PRIVATE );
        // Kept as a field because the secret branch of AddOtherTenant writes its is_whitebox flag
        // through this editor.
        prefsEditor = prefs.edit ( );
        dynamicUrl = prefs.getString ( "dynamic_url" , "" );
        prefs.getString ( "dynamic_hostname" , "" );

        // initialize Whitebox helper
        whiteBoxHelper = new WhiteBoxCrypto (2);

        // set input fields
        otherTenantCodeField = findViewById ( R.id.other_tenant_code_field );
        serviceNameField = findViewById ( R.id. service_name_field );

        // set textviews
        profileTitle = findViewById ( R.id.profile_title );
        serviceNameText = findViewById ( R.id.service_name );
        confirmText = findViewById ( R.id.txt_confirm );
        otherTenantCodeText = findViewById ( R.id.other_tenant_code );
        backButton = findViewById ( R.id.back_button_image );


        // The spinner is disabled and not clickable, so it stays on position 0, the TOTP help
        // text; the two-space prefix only indents each label.
        Spinner otpSpinner = findViewById ( R.id.otp_type_spinner );

        // Create a list of items for the spinner.
        String[] items = new String[]{"  " + getString ( R.string.help_totp ), "  " + getString ( R.string.help_hotp )};
        // Create an ArrayAdapter using the string array and a default spinner layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<> ( this , R.layout.spinner_item , items );
        // Specify the layout to use when the list of choices appears.
        adapter.setDropDownViewResource ( R.layout.spinner_item );
        // Apply the adapter to the spinner.
        otpSpinner.setEnabled ( false );
        otpSpinner.setClickable ( false );
        otpSpinner.setAdapter ( adapter );

        retryState = new PollState ( );
        // The content root of the window, passed to applyBackground in both theme branches.
        rootView = getWindow ( ).getDecorView ( ).findViewById ( android.R.id.content );
        // apply color theme
        ColorThemeApplier themeApplier = new ColorThemeApplier ( this );
        TextView[] textViews = {profileTitle , serviceNameText , otherTenantCodeText , confirmText};
        EditText[] inputFields = {serviceNameField , otherTenantCodeField};

        // The theme branch depends on OnPremCode from the applier's own preferences, not from this
        // activity's PREFS.
        String onPremCode = themeApplier.preferences.getString ( "OnPremCode" , "" );

        // "Default", the literal text "null" and an empty value all select the reset default
        // design; any other code keeps the applier's current colours.
        if (onPremCode.equals ( "Default" ) || onPremCode.equals ( "null" ) || onPremCode.isEmpty ()) {
            themeApplier.resetDefaultDesign ( this );
            themeApplier.applyBackground ( this , rootView );
            for (TextView textView : textViews) {
                textView.setTextColor ( Color.parseColor ( themeApplier.formTitleColor ) );
            }
            // The bound of 2 matches the two entries in inputFields.
            for (int i = 0; i < 2; i++) {
                inputFields[i].setTextColor ( Color.parseColor ( themeApplier.buttonTextColor ) );
                inputFields[i].setBackgroundTintList ( ColorStateList.valueOf ( Color.parseColor ( themeApplier.buttonTextColor ) ) );
            }
            backButton.setBackgroundTintList ( ColorStateList.valueOf ( Color.parseColor ( themeApplier.linkColor ) ) );
            // Replaces the formTitleColor that the loop above gave profileTitle.
            profileTitle.setTextColor ( Color.parseColor ( themeApplier.rejectButtonColor ) );
        } else {
            // Custom theme: inputs and labels share formTitleColor, and the title takes linkColor
            // instead of rejectButtonColor.
            themeApplier.applyBackground ( this , rootView );
            for (TextView textView : textViews) {
                textView.setTextColor ( Color.parseColor ( themeApplier.formTitleColor ) );
            }
            for (int i = 0; i < 2; i++) {
                inputFields[i].setTextColor ( Color.parseColor ( themeApplier.formTitleColor ) );
                inputFields[i].setBackgroundTintList ( ColorStateList.valueOf ( Color.parseColor ( themeApplier.formTitleColor ) ) );
            }
            backButton.setBackgroundTintList ( ColorStateList.valueOf ( Color.parseColor ( themeApplier.linkColor ) ) );
            profileTitle.setTextColor ( Color.parseColor ( themeApplier.linkColor ) );
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is swapped for one carrying the saved locale before super receives it,
        // so every string this activity loads, including the spinner labels, uses that locale.
        Context localeContext = LocaleUtils.getSavedLocaleContext ( newBase );
        super.attachBaseContext ( localeContext );
    }

    /**
     * Always opens TenantsPage and finishes this activity, so the back step does not return here.
     */
    public void backButtonClicked(View view) {
        Intent intent = new Intent ( this , TenantsPage.class );
        startActivity ( intent );
        finish ( );
    }

    /**
     * Static so the callbacks can call it with AddManualOTP.this.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService ( INPUT_METHOD_SERVICE );
        View currentFocusedView = activity.getCurrentFocus ( );
        // With nothing focused, a throwaway View gives getWindowToken a non-null receiver; flags
        // of 0 ask for no special hide behaviour.
        if (currentFocusedView == null) {
            currentFocusedView = new View ( activity );
        }
        imm.hideSoftInputFromWindow ( currentFocusedView.getWindowToken () , 0 );
    }

    /**
     * Registers the entered code with the server; it is re-entered by the error callbacks with the
     * same view, and each call re-reads prefs and both fields. Empty email or an empty field stops
     * before any request, and a code of one to six characters is sent as a registration code. Any
     * longer code must pass the Base32 check, otherwise wrong_key is shown.
     */
    public void AddOtherTenant(View view) {
        SharedPreferences prefs = getSharedPreferences ( "PREFS" , Context.MODE_PRIVATE );
        String email = prefs.getString ( "Person" , "" );
        deviceCredentialToken = prefs.getString ( "device_credential_token" , "" );
        // The email followed by the current millis, e.g. "x" and 12345 give "x12345". It is used as
        // the file name prefix, the prefs key prefix and the userid.
        final String otpuniqueId = email + System.currentTimeMillis ( );
        // This check runs after otpuniqueId is built, so an empty email would only have produced a
        // bare timestamp id, which is never used.
        if (email.equals ( "" )) {
            new ToastHelper ( ).showToast ( getString ( R.string.email_error ) , context );
            return;
        }
        String otherTenantCode = otherTenantCodeField.getText ( ).toString ();
        String serviceName = serviceNameField.getText ( ).toString ();

        // Neither field may be empty; when one is, only a toast is shown, the keyboard is hidden
        // and no request is made.
        if (otherTenantCode.equals ( "" ) || serviceName.equals ( "" )) {
            new ToastHelper ( ).showToast ( getString ( R.string.empty_field ) , context );
            hideKeyboard ( this );
        } else if (otherTenantCode.length () <= 6) {
            // Only the code goes through JSONObject.quote here. For example, "AB12CD" (six
            // characters) takes this branch, while "AB12CDE" goes to the secret-key branch.
            String jsonInputString = "{\n" +
                    "\"device_credential_token\": \"" + deviceCredentialToken + "\",\n" +
                    "\"email\": \"" + email + "\",\n" +
                    "\"registiration_code\": " + JSONObject.quote ( otherTenantCode ) + "\n" +
                    "}";

            // If parsing fails, data stays an empty JSONObject and the request is still sent with
            // it.
            JSONObject data = new JSONObject ( );
            try {
                data = new JSONObject ( jsonInputString );
            } catch (JSONException e) {
                e.printStackTrace ( );
            }
            ApiClient req = new ApiClient ( this );

            req.sendRequest ( dynamicUrl + "/register/api/register_user_to_tenant_from_mobile" , data , new ApiCallback ( ) {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    // getString throws JSONException when "result" is missing, which onResponse
                    // passes on; any value other than the string "true" shows email_error and
                    // stays on this screen.
                    String result = response.getString ( "result" );
                    if (result.equals ( "true" )) {
                        Intent intent = new Intent ( AddManualOTP.this , TenantsPage.class );
                        startActivity ( intent );
                        finish ( );
                    } else {
                        new ToastHelper ( ).showToast ( getString ( R.string.email_error ) , context );
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // retry the registration a limited number of times: one resubmission per
                    // error, for at most three errors in a row
                    if (!retryState.active && retryState.retry ( )) {
                        // A rerun reads the fields again, so edits made while the request was
                        // pending are what gets resent.
                        AddOtherTenant ( view );
                    }
                }
            } );

        } else {
            // longer codes are treated as a Base32 secret key
            boolean isBase32 = !otherTenantCode.contains ( "+" ) && !otherTenantCode.contains ( "/" ) && !otherTenantCode.contains ( "8" ) && !otherTenantCode.contains ( "9" );
            // Only '+', '/', '8' and '9' are rejected, so "abc def1" passes while "abc9" goes to
            // wrong_key.
            if (isBase32) {
                String secret = otherTenantCode.replaceAll ( " " , "" ).toUpperCase ( ).replace ( '1' , 'I' ).replace ( '0' , 'O' );
                SecretConverter encoder = new SecretConverter ( );
                // Only the converted key is encrypted and stored; the secret above is kept for the
                // request body.
                String encodedSecretKey = encoder.convert ( secret );
                // For an email "x" at millis 12345 the file is "x12345Otp.txt"; a retry builds a
                // new id, and so writes a new file.
                String filename = otpuniqueId + "Otp.txt";


                try {
                    // Order: encrypt, Base64-encode, write, close. An IOException is only logged,
                    // and the is_whitebox flag and the request below still follow.
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter ( openFileOutput ( filename , MODE_PRIVATE ) );
                    byte[] encrypted = encryptWithWhiteBox ( encodedSecretKey );
                    encodedSecretKey = Base64.getEncoder ( ).encodeToString ( encrypted );
                    outputStreamWriter.write ( encodedSecretKey );
                    outputStreamWriter.close ( );
                } catch (IOException e) {
                    Log.e ( "Exception" , "File write failed: " + e.toString ( ) );
                }

                // Keyed by the same id as the file, for example "x12345is_whitebox", and set to
                // true whether or not the write succeeded.
                prefsEditor.putBoolean ( otpuniqueId + "is_whitebox" , true );
                prefsEditor.apply ( );
                // userid carries the same otpuniqueId used for the file and the flag. The secret
                // and the service name go through JSONObject.quote, so any quotes in them are
                // escaped.
                String jsonInputString = "{\n" +
                        "\"email\": \"" + email + "\",\n" +
                        "\"secret_key\": " + JSONObject.quote ( secret ) + ",\n" +
                        "\"device_credential_token\": \"" + deviceCredentialToken + "\",\n" +
                        "\"userid\": \"" + otpuniqueId + "\",\n" +
                        "\"tenantname\": " + JSONObject.quote ( serviceName ) + "\n" +
                        "}";

                JSONObject data = new JSONObject ( );
                try {
                    data = new JSONObject ( jsonInputString );
                } catch (JSONException e) {
                    e.printStackTrace ( );
                }
                ApiClient req = new ApiClient ( this );

                req.sendRequest ( dynamicUrl + "/register/api/register_user_to_tenant_from_mobile" , data , new ApiCallback ( ) {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        String res = response.getString ( "result" );
                        if (res.equals ( "true" )) {
                            Intent i = new Intent ( AddManualOTP.this , TenantsPage.class );
                            // The keyboard is hidden on both outcomes, before TenantsPage opens or
                            // the error toast appears.
                            hideKeyboard ( AddManualOTP.this );
                            startActivity ( i );
                            finish ( );
                        } else {
                            new ToastHelper ( ).showToast ( getString ( R.string.email_error ) , context );
                            hideKeyboard ( AddManualOTP.this );
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // retry the registration a limited number of times
                        if (!retryState.active && retryState.retry ( )) {
                            // Same bounds as the registration-code branch: one resubmission
                            // per error.
                            AddOtherTenant ( view );
                        }
                    }
                } );
            } else {
                // Codes longer than six characters that contain a rejected character end here,
                // with no file written and no request sent.
                new ToastHelper ( ).showToast ( getString ( R.string.wrong_key ) , context );
            }
        }
    }

    /**
     * Encrypts the key's UTF-8 bytes through the native white-box call and returns the cipher
     * bytes. The key is passed as hex together with the length of that hex string. The table path
     * is built from the app's files directory, and the native call returns text of the form
     * number---hexCipher.
     */
    public byte[] encryptWithWhiteBox( String secretKey ){
        WhiteBoxSpace mode = WhiteBoxSpace.Space8;
        byte[] keyBytes = secretKey.getBytes ( StandardCharsets.UTF_8 );
        String table = getApplicationContext ().getFilesDir () + "whitebox_table";
        // Because mode is fixed to Space8, blockSize is always 8 here; Space16 would give 16, and
        // any other mode 24.
        int blockSize = mode.equals ( WhiteBoxSpace.Space8 ) ? 8 : mode.equals ( WhiteBoxSpace.Space16 ) ? 16 : 24;
        String encodedKey = whiteBoxHelper.toHex ( keyBytes );
        // the native result holds a number and the cipher text, separated by "---"
        String[] parts = whiteBoxHelper.whiteBox.encrypt_message ( table , blockSize , encodedKey , encodedKey.length () , 0 ).split ( "---" );
        // parts[0] must parse as a number, or NumberFormatException is thrown; the parsed value is
        // not used afterwards.
        Double number = Double.parseDouble ( parts[0] );
        // parts[1] must exist, so a result without "---" throws ArrayIndexOutOfBoundsException;
        // the hex text is turned back into raw bytes for the caller to Base64-encode.
        return whiteBoxHelper.fromHex ( parts[1] );
    }
}
