/*
 * Lets the user point the app at another server by entering a code, and resets it back to the
 * built-in default server. onCreate overwrites the stored server settings in the "PREFS"
 * SharedPreferences with defaults and writes a built-in PEM certificate to the private file
 * "sslcert". changeClicked posts the code to get_host on that default URL; on a "True" result it
 * stores the returned url, hostname, display name and certificate (overwriting "sslcert"), then
 * checkUrl posts the same body to check_url on the returned host and hands the reply to
 * UrlCheckCallback. saveOnPremCode stores the code and either asks the server for white-label
 * settings or applies the stored theme, and resetClicked restores the defaults after confirmation.
 */
package com.example.ttsecurify.id.settings;

import com.android.volley.VolleyError;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ttsecurify.id.register.RegisterUser;
import com.example.ttsecurify.id.tenant.TenantsPage;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.DialogActionListener;
import app.tenant.ColorThemeApplier;
import app.tenant.PollState;
import app.tenant.WhiteLabelManager;
import app.events.store.ApiCallback;
import app.events.store.ApiClient;
import app.ui.LocaleUtils;
import app.ui.UrlCheckCallback;
import app.ui.WhiteLabelCallback;
import app.logging.ToastHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicURL extends AppCompatActivity {

    /**
     * Both fields are bound to the same view, URL_edt: urlEditText supplies the entered code and
     * urlField is passed to the theme applier.
     */
    public EditText urlEditText, urlField;
    /**
     * displayName is only set after a successful get_host reply. baseUrl is read once at the end
     * of onCreate and is never updated afterwards.
     */
    public String displayName, enteredUrl, baseUrl;
    /**
     * Static, so it is shared by every instance of this activity; each onCreate replaces it with a
     * dialog bound to the newest instance.
     */
    public static ProgressDialog progressDialog;
    /**
     * Gates the automatic retry of get_host in onError through its active flag, attempts count and
     * retry() result.
     */
    public PollState requestState;



    public Context context;
    public SharedPreferences prefs; // -- preferences kullan ----//
    /**
     * Reassigned in onCreate and again in saveOnPremCode, so edits made through an older editor
     * object are only written by that object's own apply.
     */
    public SharedPreferences.Editor prefsEditor;
    public ColorThemeApplier whiteLabelLoader;
    public WhiteLabelManager whiteLabelManager;
    public Button changeButton,resetButton;
    public ImageView backButtonImage,startLogo,headerImage;
    /**
     * A one-element array, so applyRegisterTheme receives a single dynamic text view.
     */
    public TextView[] dynamicTexts;
    public View rootView;

    /**
     * Decides where both back paths go, and whether the on-prem warning appears on open.
     */
    public boolean fromTenantsPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try {
            // Reads the label resource declared for this activity; 0 means none was declared, so
            // the title is left as it is.
            int labelRes = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).labelRes;
            if (labelRes != 0) {
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Window features have to be requested before any content is added, which is why this runs
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        setContentView(com.ttsecurify.lock.R.layout.activity_dynamic_url);
        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Only the presence of the extra matters; its value is never read.
        fromTenantsPage = getIntent().hasExtra("fromTenantsPage");
        Log.e("DynamicURL Line 81: fromTenantsPage",String.valueOf(fromTenantsPage));

        // Arriving from the tenants page shows a warning whose single OK button just closes it.
        if (fromTenantsPage){
            AlertDialog alertDialog = new AlertDialog.Builder(DynamicURL.this).create();
            alertDialog.getWindow().setBackgroundDrawableResource(com.ttsecurify.lock.R.drawable.alerdialog_bg);
            alertDialog.setMessage(getString(com.ttsecurify.lock.R.string.on_prem_warning));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(com.ttsecurify.lock.R.string.email_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }

        urlEditText = findViewById(com.ttsecurify.lock.R.id.URL_edt);

        progressDialog = new ProgressDialog(this);

        // A fresh PollState is created on each onCreate, so the retry bookkeeping restarts every
        // time this screen opens.
        requestState = new PollState();
        context = this; // -- context bildirimi-- //
        whiteLabelManager = new WhiteLabelManager();

        changeButton  = findViewById(com.ttsecurify.lock.R.id.change_button);
        resetButton  = findViewById(com.ttsecurify.lock.R.id.reset_button);
        startLogo = findViewById(com.ttsecurify.lock.R.id.start_logo);
        dynamicTexts = new TextView[]{findViewById(com.ttsecurify.lock.R.id.dynamic_text)};
        backButtonImage = findViewById(com.ttsecurify.lock.R.id.back_button_image);
        headerImage = findViewById(com.ttsecurify.lock.R.id.imageView12);
        urlField = findViewById(com.ttsecurify.lock.R.id.URL_edt);
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);

        // Defaults to an empty string when no code was ever saved.
        String onPrem = prefs.getString("OnPremCode", "");
        System.out.print("Hafıza onPrem:" +onPrem);
        System.out.print("Hafıza ModalMessageColor:" +prefs.getString("ModalMessageColor", ""));
        // The stored theme is applied only for a real code. For example, "" or "Default" keep the
        // layout's own colors, while "acme" applies the theme.
        if (!onPrem.equals("Default") && onPrem.isEmpty() == false){
            whiteLabelLoader = new ColorThemeApplier(this);
            whiteLabelLoader.applyRegisterTheme(this,  rootView,  dynamicTexts,  resetButton,  changeButton,  backButtonImage,  urlField,  startLogo,  headerImage);
        }

        // Every run of onCreate overwrites the current and "original" URL, hostname and display
        // names, the tenant flag and the lettered slot keys, so a server chosen earlier is not
        // kept once this screen is created again.
        prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putString("dynamic_url", "https://srv.mfa-server.example");
        prefsEditor.putString("dynamic_hostname", "srv.mfa-server.example");
        prefsEditor.putString("display_name", "");
        prefsEditor.putString("original_url", "https://srv.mfa-server.example");
        prefsEditor.putString("original_display_name", "");
        prefsEditor.putString("original_hostname", "srv.mfa-server.example");
        prefsEditor.putString("isTenantAdded", "");
        // Left false until a get_host reply succeeds, which sets it to true.
        prefsEditor.putBoolean("original_enabled", false);
        prefsEditor.putBoolean("startupControl", false);
        prefsEditor.putBoolean("is_loaded", false);
        prefsEditor.putString("s1", "");
        prefsEditor.putString("c1", "");
        prefsEditor.putString("h1", "");
        prefsEditor.putString("s2", "");
        prefsEditor.putString("c2", "");
        prefsEditor.putString("h2", "");
        prefsEditor.putString("s3", "");
        prefsEditor.putString("h3", "");
        prefsEditor.putString("c3", "");
        prefsEditor.putString("Person", "");
        // apply writes to disk in the background, but the in-memory values change at once, so the
        // read of dynamic_url at the end of onCreate already sees the default URL.
        prefsEditor.apply();

        // The built-in certificate is written to "sslcert" so the file holds a certificate before
        // any get_host reply replaces it.
        String myData = "-----BEGIN CERTIFICATE-----\n" +
                "MIIGEzCCA/ugAwIBAgIQfVtRJrR2uhHbdBYLvFMNpzANBgkqhkiG9w0BAQwFADCB\n" +
                "iDELMAkGA1UEBhMCVVMxEzARBgNVBAgTCk5ldyBKZXJzZXkxFDASBgNVBAcTC0pl\n" +
                "cnNleSBDaXR5MR4wHAYDVQQKExVUaGUgVVNFUlRSVVNUIE5ldHdvcmsxLjAsBgNV\n" +
                "BAMTJVVTRVJUcnVzdCBSU0EgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwHhcNMTgx\n" +
                "MTAyMDAwMDAwWhcNMzAxMjMxMjM1OTU5WjCBjzELMAkGA1UEBhMCR0IxGzAZBgNV\n" +
                "BAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4GA1UEBxMHU2FsZm9yZDEYMBYGA1UE\n" +
                "ChMPU2VjdGlnbyBMaW1pdGVkMTcwNQYDVQQDEy5TZWN0aWdvIFJTQSBEb21haW4g\n" +
                "VmFsaWRhdGlvbiBTZWN1cmUgU2VydmVyIENBMIIBIjANBgkqhkiG9w0BAQEFAAOC\n" +
                "AQ8AMIIBCgKCAQEA1nMz1tc8INAA0hdFuNY+B6I/x0HuMjDJsGz99J/LEpgPLT+N\n" +
                "TQEMgg8Xf2Iu6bhIefsWg06t1zIlk7cHv7lQP6lMw0Aq6Tn/2YHKHxYyQdqAJrkj\n" +
                "eocgHuP/IJo8lURvh3UGkEC0MpMWCRAIIz7S3YcPb11RFGoKacVPAXJpz9OTTG0E\n" +
                "oKMbgn6xmrntxZ7FN3ifmgg0+1YuWMQJDgZkW7w33PGfKGioVrCSo1yfu4iYCBsk\n" +
                "Haswha6vsC6eep3BwEIc4gLw6uBK0u+QDrTBQBbwb4VCSmT3pDCg/r8uoydajotY\n" +
                "uK3DGReEY+1vVv2Dy2A0xHS+5p3b4eTlygxfFQIDAQABo4IBbjCCAWowHwYDVR0j\n" +
                "BBgwFoAUU3m/WqorSs9UgOHYm8Cd8rIDZsswHQYDVR0OBBYEFI2MXsRUrYrhd+mb\n" +
                "+ZsF4bgBjWHhMA4GA1UdDwEB/wQEAwIBhjASBgNVHRMBAf8ECDAGAQH/AgEAMB0G\n" +
                "A1UdJQQWMBQGCCsGAQUFBwMBBggrBgEFBQcDAjAbBgNVHSAEFDASMAYGBFUdIAAw\n" +
                "CAYGZ4EMAQIBMFAGA1UdHwRJMEcwRaBDoEGGP2h0dHA6Ly9jcmwudXNlcnRydXN0\n" +
                "LmNvbS9VU0VSVHJ1c3RSU0FDZXJ0aWZpY2F0aW9uQXV0aG9yaXR5LmNybDB2Bggr\n" +
                "BgEFBQcBAQRqMGgwPwYIKwYBBQUHMAKGM2h0dHA6Ly9jcnQudXNlcnRydXN0LmNv\n" +
                "bS9VU0VSVHJ1c3RSU0FBZGRUcnVzdENBLmNydDAlBggrBgEFBQcwAYYZaHR0cDov\n" +
                "L29jc3AudXNlcnRydXN0LmNvbTANBgkqhkiG9w0BAQwFAAOCAgEAMr9hvQ5Iw0/H\n" +
                "ukdN+Jx4GQHcEx2Ab/zDcLRSmjEzmldS+zGea6TvVKqJjUAXaPgREHzSyrHxVYbH\n" +
                "7rM2kYb2OVG/Rr8PoLq0935JxCo2F57kaDl6r5ROVm+yezu/Coa9zcV3HAO4OLGi\n" +
                "H19+24rcRki2aArPsrW04jTkZ6k4Zgle0rj8nSg6F0AnwnJOKf0hPHzPE/uWLMUx\n" +
                "RP0T7dWbqWlod3zu4f+k+TY4CFM5ooQ0nBnzvg6s1SQ36yOoeNDT5++SR2RiOSLv\n" +
                "xvcRviKFxmZEJCaOEDKNyJOuB56DPi/Z+fVGjmO+wea03KbNIaiGCpXZLoUmGv38\n" +
                "sbZXQm2V0TP2ORQGgkE49Y9Y3IBbpNV9lXj9p5v//cWoaasm56ekBYdbqbe4oyAL\n" +
                "l6lFhd2zi+WJN44pDfwGF/Y4QA5C5BIG+3vzxhFoYt/jmPQT2BVPi7Fp2RBgvGQq\n" +
                "6jG35LWjOhSbJuMLe/0CjraZwTiXWTb2qHSihrZe68Zk6s+go/lunrotEbaGmAhY\n" +
                "LcmsJWTyXnW0OMGuf1pGg+pRyrbxmRE1a6Vqe8YAsOf4vmSyrcjC8azjUeqkk+B5\n" +
                "yOGBQMkKW+ESPMFgKuOXwIlCypTPRpgSabuY0MLTDXJLR27lk8QyKGOHQ+SwMj4K\n" +
                "00u/I5sUKUErmgQfky3xxzlIPK1aEn8=\n" +
                "-----END CERTIFICATE-----";

        // This file name must match the one changeClicked writes to and reads back.
        String FILENAME = "sslcert";

        try {
            // MODE_PRIVATE replaces any existing contents of the file. A write failure is only
            // logged, so the file may keep its old contents or not exist.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(FILENAME, Context.MODE_PRIVATE));
            outputStreamWriter.write(myData);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
        // Because onCreate has just stored the default, baseUrl is always the default server URL,
        // and every get_host request goes there.
        baseUrl = prefs.getString("dynamic_url", "");
        prefs.getString("dynamic_hostname", "");
    }

    /**
     * Shows a non-cancelable progress dialog, sends the field text as {"url_code": text} to
     * baseUrl + "/register/api/get_host", and continues in the callback. The retry path calls this
     * method again with the same view.
     */
    public void changeClicked(View view) {
        System.out.print("Request GET HOST Çağırıldı");
        progressDialog.setMessage(getString(com.ttsecurify.lock.R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiClient apiClient = new ApiClient(this); //Istek atsak.
        // The text is sent exactly as typed, with no trimming or check for empty input. For
        // example, typing "acme" produces the body {"url_code":"acme"}.
        enteredUrl = urlEditText.getText().toString();

        //localden gidicek olan request bodyinin oluşturulması yapıldı.
        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("url_code", enteredUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("TTMFA url", prefs.getString("dynamic_url",""));

        Log.e("TTMFA cer", prefs.getString("certificate",""));
        Log.e("TTMFA host", prefs.getString("dynamic_hostname",""));
        Log.e("TTMFA display", prefs.getString("display_name",""));
        apiClient.sendRequest(baseUrl + "/register/api/get_host", requestBody, new ApiCallback() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                System.out.println("get_host onSuccess Method: Istek Basarılı");
                // getString throws JSONException if a key is missing, and that exception leaves
                // onResponse before anything is stored.
                String result = response.getString("result");
                Log.e("DynamicURL Line 326 get_host request","DynamicURL.JAVA response --- "+response.getString("result"));
                // Only the exact string "True" counts as success; "true" or any other value goes
                // to the error toast.
                if (result.equals("True")) {
                    Log.e("onSeccess,","get_host calıstı");
                    String url = response.getString("url");
                    String hostname = response.getString("hostname");
                    String certificate = response.getString("certificate");
                    String display_name = response.getString("display_name");

                    // The returned values are stored both as the current server and as its
                    // "original" copy, and original_enabled is set to true.
                    prefsEditor.putString("dynamic_url", url);
                    prefsEditor.putString("dynamic_hostname", hostname);
                    prefsEditor.putString("display_name", display_name);
                    prefsEditor.putString("original_hostname", hostname);
                    prefsEditor.putString("original_url", url);
                    prefsEditor.putString("original_display_name", displayName);
                    prefsEditor.putString("original_certificate", certificate);
                    prefsEditor.putBoolean("original_enabled", true);

                    // The certificate from the reply replaces the built-in one in the same
                    // "sslcert" file.
                    String FILENAME = "sslcert";

                    try {
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(FILENAME, Context.MODE_PRIVATE));
                        outputStreamWriter.write(certificate);
                        outputStreamWriter.close();
                    } catch (IOException e) {
                        Log.e("Exception", "File write failed: " + e.toString());
                    }
                    prefsEditor.apply();


                    // DYNAMIC CERT BEGIN
                    String sslcertificate = "";

                    try {
                        // Reads the file back line by line. readLine strips the line breaks, so
                        // "-----BEGIN CERTIFICATE-----\nABC" becomes "-----BEGIN
                        // CERTIFICATE-----ABC", and this joined text is only used in the log line
                        // below.
                        InputStream inputStream = context.openFileInput("sslcert");

                        if ( inputStream != null ) {
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                            String receiveString = "";
                            StringBuilder stringBuilder = new StringBuilder();

                            while ( (receiveString = bufferedReader.readLine()) != null ) {
                                stringBuilder.append(receiveString);
                            }

                            inputStream.close();
                            sslcertificate = stringBuilder.toString();
                        }
                    }
                    catch (FileNotFoundException e) {
                        Log.e("SSL Update", "File not found: " + e.toString());
                    } catch (IOException e) {
                        Log.e("SSL Update", "Can not read file: " + e.toString());
                    }

                    Log.e("DynamicUrl Line 347 ", "Request Url:" + url + "- RequestJsonBody:" + requestBody +
                            " - Request Certificate:" + sslcertificate);

                    // Set before checkUrl so the check request carries the display name from this
                    // reply.
                    displayName = display_name;
                    Log.e("display_nametests,",display_name);

                    Log.e("display_nametests2,",prefs.getString("display_name",""));
                    // Reuses requestBody, so check_url receives the same url_code that was sent to
                    // get_host.
                    checkUrl(DynamicURL.this, url, displayName, requestBody);
                } else {
                    // A non-"True" result ends the flow here: the progress dialog closes and an
                    // error toast appears.
                    progressDialog.dismiss();
                    ToastHelper toast = new ToastHelper();
                    toast.showToast(getString(com.ttsecurify.lock.R.string.email_code_error), context);
                }
            }

            @Override
            public void onError(VolleyError description) {

                System.out.print(" Kaan IF DIŞI  Request GET HOST description.requestCounter :" +requestState.attempts);
                // A network error retries only when the state is not active and retry() allows it.
                // The retry reads the field again and rebuilds the request; otherwise no message
                // is shown here.
                if (!requestState.active && requestState.retry()) {
                    System.out.print(" Kaan FOR  Request Get Host  description.requestCounter :" +requestState.attempts + "\n");
                    changeClicked(view);
                }
            }
        });

        progressDialog.dismiss();
    } // -- funct finish -- //

    /**
     * Static and given the activity explicitly. It sends the body to check_url on the host
     * returned by get_host, not on baseUrl, with an editor and the request values handed to
     * UrlCheckCallback. A new ColorThemeApplier is stored on the activity before the request is
     * sent.
     */
    public static void checkUrl(DynamicURL context, String requestUrl, String requestDisplayName,
                                JSONObject requestBody) {
        SharedPreferences.Editor preferenceEditor = context.prefs.edit();
        String path = requestUrl + "/register/api/check_url";
        ApiClient apiClient = new ApiClient(context); //Istek atsak.
        context.whiteLabelLoader = new ColorThemeApplier(context);

        apiClient.sendRequest(path, requestBody, new UrlCheckCallback(context, preferenceEditor, requestUrl, requestDisplayName, requestBody));

    }


    /**
     * Nothing changes until the user confirms; Cancel only closes the dialog.
     */
    public void resetClicked(View view) {
        // Created before the dialog is shown and captured by the OK listener, which fills it and
        // applies it only on confirmation.
        SharedPreferences.Editor preferenceEditor = prefs.edit();
        AlertDialog alertDialog = new AlertDialog.Builder(DynamicURL.this).create();
        alertDialog.getWindow().setBackgroundDrawableResource(com.ttsecurify.lock.R.drawable.alerdialog_bg);
        alertDialog.setMessage(getString(com.ttsecurify.lock.R.string.reset_desc));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(com.ttsecurify.lock.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(com.ttsecurify.lock.R.string.email_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        preferenceEditor.putString("dynamic_url", "https://srv.mfa-server.example");
                        preferenceEditor.putString("dynamic_hostname", "srv.mfa-server.example");
                        preferenceEditor.putString("display_name", "");

                        // Reset also sets the engine to "Cloud" and clears the redis settings,
                        // which onCreate leaves untouched.
                        preferenceEditor.putString("original_engine", "Cloud");
                        preferenceEditor.putString("redis_host", "");
                        preferenceEditor.putString("redis_port", "");
                        preferenceEditor.putString("redis_auth", "");

                        preferenceEditor.putString("original_url", "https://srv.mfa-server.example");
                        preferenceEditor.putString("original_display_name", "");
                        preferenceEditor.putString("original_hostname", "srv.mfa-server.example");
                        // The built-in certificate is stored in preferences here, while the
                        // "sslcert" file keeps whatever was last written to it.
                        preferenceEditor.putString("original_certificate", "-----BEGIN CERTIFICATE-----\n" +
                                "MIIGEzCCA/ugAwIBAgIQfVtRJrR2uhHbdBYLvFMNpzANBgkqhkiG9w0BAQwFADCB\n" +
                                "iDELMAkGA1UEBhMCVVMxEzARBgNVBAgTCk5ldyBKZXJzZXkxFDASBgNVBAcTC0pl\n" +
                                "cnNleSBDaXR5MR4wHAYDVQQKExVUaGUgVVNFUlRSVVNUIE5ldHdvcmsxLjAsBgNV\n" +
                                "BAMTJVVTRVJUcnVzdCBSU0EgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwHhcNMTgx\n" +
                                "MTAyMDAwMDAwWhcNMzAxMjMxMjM1OTU5WjCBjzELMAkGA1UEBhMCR0IxGzAZBgNV\n" +
                                "BAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4GA1UEBxMHU2FsZm9yZDEYMBYGA1UE\n" +
                                "ChMPU2VjdGlnbyBMaW1pdGVkMTcwNQYDVQQDEy5TZWN0aWdvIFJTQSBEb21haW4g\n" +
                                "VmFsaWRhdGlvbiBTZWN1cmUgU2VydmVyIENBMIIBIjANBgkqhkiG9w0BAQEFAAOC\n" +
                                "AQ8AMIIBCgKCAQEA1nMz1tc8INAA0hdFuNY+B6I/x0HuMjDJsGz99J/LEpgPLT+N\n" +
                                "TQEMgg8Xf2Iu6bhIefsWg06t1zIlk7cHv7lQP6lMw0Aq6Tn/2YHKHxYyQdqAJrkj\n" +
                                "eocgHuP/IJo8lURvh3UGkEC0MpMWCRAIIz7S3YcPb11RFGoKacVPAXJpz9OTTG0E\n" +
                                "oKMbgn6xmrntxZ7FN3ifmgg0+1YuWMQJDgZkW7w33PGfKGioVrCSo1yfu4iYCBsk\n" +
                                "Haswha6vsC6eep3BwEIc4gLw6uBK0u+QDrTBQBbwb4VCSmT3pDCg/r8uoydajotY\n" +
                                "uK3DGReEY+1vVv2Dy2A0xHS+5p3b4eTlygxfFQIDAQABo4IBbjCCAWowHwYDVR0j\n" +
                                "BBgwFoAUU3m/WqorSs9UgOHYm8Cd8rIDZsswHQYDVR0OBBYEFI2MXsRUrYrhd+mb\n" +
                                "+ZsF4bgBjWHhMA4GA1UdDwEB/wQEAwIBhjASBgNVHRMBAf8ECDAGAQH/AgEAMB0G\n" +
                                "A1UdJQQWMBQGCCsGAQUFBwMBBggrBgEFBQcDAjAbBgNVHSAEFDASMAYGBFUdIAAw\n" +
                                "CAYGZ4EMAQIBMFAGA1UdHwRJMEcwRaBDoEGGP2h0dHA6Ly9jcmwudXNlcnRydXN0\n" +
                                "LmNvbS9VU0VSVHJ1c3RSU0FDZXJ0aWZpY2F0aW9uQXV0aG9yaXR5LmNybDB2Bggr\n" +
                                "BgEFBQcBAQRqMGgwPwYIKwYBBQUHMAKGM2h0dHA6Ly9jcnQudXNlcnRydXN0LmNv\n" +
                                "bS9VU0VSVHJ1c3RSU0FBZGRUcnVzdENBLmNydDAlBggrBgEFBQcwAYYZaHR0cDov\n" +
                                "L29jc3AudXNlcnRydXN0LmNvbTANBgkqhkiG9w0BAQwFAAOCAgEAMr9hvQ5Iw0/H\n" +
                                "ukdN+Jx4GQHcEx2Ab/zDcLRSmjEzmldS+zGea6TvVKqJjUAXaPgREHzSyrHxVYbH\n" +
                                "7rM2kYb2OVG/Rr8PoLq0935JxCo2F57kaDl6r5ROVm+yezu/Coa9zcV3HAO4OLGi\n" +
                                "H19+24rcRki2aArPsrW04jTkZ6k4Zgle0rj8nSg6F0AnwnJOKf0hPHzPE/uWLMUx\n" +
                                "RP0T7dWbqWlod3zu4f+k+TY4CFM5ooQ0nBnzvg6s1SQ36yOoeNDT5++SR2RiOSLv\n" +
                                "xvcRviKFxmZEJCaOEDKNyJOuB56DPi/Z+fVGjmO+wea03KbNIaiGCpXZLoUmGv38\n" +
                                "sbZXQm2V0TP2ORQGgkE49Y9Y3IBbpNV9lXj9p5v//cWoaasm56ekBYdbqbe4oyAL\n" +
                                "l6lFhd2zi+WJN44pDfwGF/Y4QA5C5BIG+3vzxhFoYt/jmPQT2BVPi7Fp2RBgvGQq\n" +
                                "6jG35LWjOhSbJuMLe/0CjraZwTiXWTb2qHSihrZe68Zk6s+go/lunrotEbaGmAhY\n" +
                                "LcmsJWTyXnW0OMGuf1pGg+pRyrbxmRE1a6Vqe8YAsOf4vmSyrcjC8azjUeqkk+B5\n" +
                                "yOGBQMkKW+ESPMFgKuOXwIlCypTPRpgSabuY0MLTDXJLR27lk8QyKGOHQ+SwMj4K\n" +
                                "00u/I5sUKUErmgQfky3xxzlIPK1aEn8=\n" +
                                "-----END CERTIFICATE-----");
                        preferenceEditor.putBoolean("original_enabled", false);

                        preferenceEditor.putString("s1", "");
                        preferenceEditor.putString("c1", "");
                        preferenceEditor.putString("h1", "");
                        preferenceEditor.putString("s2", "");
                        preferenceEditor.putString("c2", "");
                        preferenceEditor.putString("h2", "");
                        preferenceEditor.putString("s3", "");
                        preferenceEditor.putString("h3", "");
                        preferenceEditor.putString("c3", "");
                        preferenceEditor.putString("Person", "");
                        preferenceEditor.apply();

                        // drops the on-prem code, branding and certificate too, then back to registration
                        new DialogActionListener(DynamicURL.this, preferenceEditor, 3).onClick(dialog, which);
                    }
                });
        alertDialog.show();
    }
    /**
     * Stores the code first and reads it back. Any value other than "Default" requests white-label
     * settings from dynamicUrl, and "Default" applies the stored theme at once.
     */
    public final void saveOnPremCode(String OnPremCode,String dynamicUrl,String Host){
        prefsEditor = prefs.edit();
        prefsEditor.putString("OnPremCode",OnPremCode);
        prefsEditor.apply();

        // After apply, the in-memory value is readable at once. If OnPremCode was null, putString
        // removes the key, the fallback "null" is returned, and the request branch runs.
        String OnPremKaydı = prefs.getString("OnPremCode", "null");
        Log.e("Kayıt Edilen OnPrem new", OnPremKaydı );
        if(!OnPremKaydı.equals("Default")){
            Log.e("WhiteLabel_Test","İf worked");
            String path = dynamicUrl + "/register/api/get_white_label_setting";
            // Sent as the string "2", not as a number.
            Integer AppType = 2;
            JSONObject requestBody = new JSONObject();

            try {
                requestBody.put("url_code", OnPremCode);
                requestBody.put("AppType", String.valueOf(AppType));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ApiClient apiClient = new ApiClient(this);
            Log.e("WhiteLabel_Response url", "path:" + path + "JsonBody:" + requestBody.toString());
            // Host goes to WhiteLabelCallback along with this activity, and the reply is handled
            // there.
            apiClient.sendRequest(path, requestBody, new WhiteLabelCallback( this, Host));
        } else {
            whiteLabelLoader = new ColorThemeApplier(this);
            whiteLabelLoader.applyRegisterTheme(this,  rootView,  dynamicTexts,  resetButton,  changeButton,  backButtonImage,  urlField,  startLogo,  headerImage);
        }
    }

    /**
     * Ana menüye geçiş
     */
    public void backButtonClicked(View view) {
        Log.e("MMM BACK",String.valueOf(fromTenantsPage));

        // Returns to TenantsPage when the screen was opened from there, and to RegisterUser
        // otherwise.
        Intent intent_display;
        if(fromTenantsPage){
            intent_display = new Intent(DynamicURL.this, TenantsPage.class);
            // finish only marks the activity to close, so the startActivity call below still runs.
            // The repeated finish calls have no further effect.
            finish();
            Log.e("FFF","Tenanat");
        }else {
            intent_display = new Intent(DynamicURL.this, RegisterUser.class);
            finish();
            Log.e("FFF","rEGISTER");
        }
        startActivity(intent_display);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes this activity; the destination is then
        // started the same way as from the back button.
        super.onBackPressed();
        Intent intent;
        if (fromTenantsPage) {
            intent = new Intent(DynamicURL.this, TenantsPage.class);
        }else {
            intent = new Intent(DynamicURL.this, RegisterUser.class);
        }
        finish();
        startActivity(intent);
        finish();
    }
    @Override
    public void attachBaseContext(Context newBase) {
        // Apply the saved locale to the context
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));

    }
}
