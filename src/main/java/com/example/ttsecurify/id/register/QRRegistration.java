/*
 * Camera-driven registration screen: the scanner's callbacks move decoded QR results onto the UI
 * thread, and the following steps chain server calls whose URLs all start with the stored
 * dynamic_url. checkExpiration compares the QR date with today and requests get_host;
 * applyServerConfig saves returned server settings and the certificate and requests check_url;
 * handleCheckUrlResponse runs validateEmail, which requests check_whitelist_customer;
 * handleWhitelistResponse shows a dialog or calls registerToMobile; handleRegisterResponse warns,
 * fetches white-label settings then shows the confirmation dialog, or falls back to the default
 * server. The steps share state through the static person fields, the PREFS preferences and the
 * private sslcert file.
 */
package com.example.ttsecurify.id.register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import app.dialog.DismissDialogListener;
import app.events.store.ApiCallback;
import app.events.store.ApiClient;
import com.android.volley.VolleyError;
import app.logging.DismissClickListener;
import app.logging.ToastHelper;
import app.network.NetworkTask;
import app.register.callbacks.EmailVerificationLauncher;
import app.register.callbacks.FcmTokenListener;
import app.register.callbacks.InvalidDateDialogTask;
import app.register.callbacks.RegisterUserLauncher;
import app.register.callbacks.RegistrationClickListener;
import app.tenant.ColorThemeApplier;
import app.tenant.WhiteLabelManager;
import behaviour.ClickHandler;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.budiyev.android.codescanner.ErrorCallback;
import com.example.ttsecurify.id.settings.DynamicURL;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.Result;
import com.ttsecurify.lock.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class QRRegistration extends AppCompatActivity {
    public static final String TAG = "QRRegistration";
    /**
     * Person and QR data are static, so every instance, the static showConfirmDialog and the
     * helper runnables see the same values; the empty-string defaults matter because validateEmail
     * treats an empty field as missing.
     */
    public static String name = "";
    public static String surname = "";
    public static String email = "";
    public static String registrationStatus = "";
    public static String expirationDate = "";
    /**
     * onPremCode has no default and stays null until assigned; String.valueOf then sends the text
     * null in request bodies.
     */
    public static String onPremCode;
    public static String token = "";
    public CodeScanner codeScanner;
    public CodeScannerView codeScannerView;
    public Toolbar toolbar;
    /**
     * Set in onCreate; static so WhiteLabelRunnable and handleRegisterResponse can pass it to
     * fetchWhiteLabelSettings.
     */
    public static View rootView;
    /**
     * Both point at the PREFS file; several methods reload them from their context argument, but
     * checkExpiration and validateEmail use them as they are, so onCreate must have run first.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public ColorThemeApplier colorTheme;
    public WhiteLabelManager whiteLabelManager = new WhiteLabelManager();
    /**
     * Stored in onCreate so the back and home handlers have a context for resetInformation.
     */
    public Context appContext;

    // ==========================================================================
    // Network requests & QR code handling
    // ==========================================================================

    public void sendRequest(
            final String url, String urlCode, int mode, final Context context,
            String email, String createJson
    ) {
        // Builds the JSON body and hands it to a NetworkTask with the given mode; createJson must
        // be non-null, since equals is called on it. The exact text createJsonCode selects a body
        // holding only url_code, and any other value selects a body holding only email.
        JSONObject requestBody = new JSONObject();
        if (createJson.equals("createJsonCode")) {
            requestBody = new JSONObject();
            try {
                requestBody.put("url_code", String.valueOf(urlCode));
            } catch (JSONException err) {
                err.printStackTrace();
            }
            Log.e("Test1", "İLK js:"+requestBody);
        }
        else {
            Log.e("Test1", "IKINCI js:"+requestBody);
            requestBody = new JSONObject();
            try {
                requestBody.put("email", String.valueOf(email));
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        Log.e("JSON", String.valueOf(requestBody));
        // The task gets this activity as well as the context, and requestBody and mode are set on
        // it before execute.
        NetworkTask task = new NetworkTask(context, this);
        task.requestBody = requestBody;
        task.mode = mode;
        task.execute(new String[]{url}); // the task reads its URL from a String[]
    }

    /**
     * Checks the QR date against today and either asks the server for the host or shows the
     * invalid-date dialog on the UI thread. The flag is true exactly when the QR date is today or
     * later, comparing year, then month, then day.
     */
    public void checkExpiration(String idcode, String date, Context context) {
        boolean expired;
        try {
            // Today is formatted to a date string and parsed back, which drops the time of day so
            // both calendars hold midnight dates.
            String currentDateYearMonth = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

            //formatting the dates in the same format
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            //Converting the input String to Date
            Date date1 = sdf.parse(currentDateYearMonth);

            //Instantiating the Calendar class
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date1);

            // Only the part before T is kept, so a timestamp and a bare date parse the same way;
            // text that does not fit yyyy-MM-dd throws and takes the catch below.
            String QRDateString = date.split("T")[0];
            Date dateQR = sdf.parse(QRDateString);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(dateQR);

            // Field-by-field differences, QR minus today; they are compared in order rather than
            // as one span.
            int year = calendar2.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);
            int month = calendar2.get(Calendar.MONTH) - calendar.get(Calendar.MONTH);
            int day = calendar2.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH);
            System.out.print("QR Date Control : "+ year);
            // a QR code whose expiry date lies before today is rejected
            if (year <= 0) {
                // Worked cases: same year and a QR month two ahead gives month 2, so the flag is
                // set; same year and month with the QR day three back gives day -3, so the flag
                // stays false; a QR year one ahead sets the flag at once; any earlier year, or an
                // earlier month in the same year, leaves it false.
                if (year == 0 && (month > 0 || month == 0)) {
                    System.out.print("Contoso 1");
                    if (month > 0 || day > 0 || day == 0) {
                        System.out.print("Contoso 2");
                        expired = true;
                    } else {
                        expired = false;
                    }
                } else {
                    expired = false;
                }
            } else {
                expired = true;
            }
        } catch (ParseException e) {
            // an expiry date that does not parse is refused like a past one
            expired = false;
        }

        if (expired) {
            String url = prefs.getString("dynamic_url", "") + "/register/api/get_host";
            Log.e("Haziran", idcode);
            // Mode 4 with the createJsonCode body carries the scanned code as url_code; this
            // activity is passed as the context, not the context argument.
            sendRequest(url, idcode, 4, this,email,"createJsonCode");

        } else {
            runOnUiThread(new InvalidDateDialogTask(this, context));
        }
    }

    /**
     * Saves the server settings from a JSON response and, when its message is empty, posts the
     * check_url request for onPremCode.
     */
    public void applyServerConfig(final String response, final Context context) {
        try {
            prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            // All four keys are read before any write, so a response missing one of them throws,
            // lands in the catch and leaves the stored settings untouched.
            JSONObject config = parseJson(response);
            String newUrl = config.getString("url");
            String newHostname = config.getString("hostname");
            String cert = config.getString("certificate");
            String displayName = config.getString("display_name");
            prefsEditor = prefs.edit();
            // The same editor is reused, and each commit writes every pending change
            // synchronously.
            prefsEditor.putString("dynamic_url", newUrl).commit();
            prefsEditor.putString("dynamic_hostname", newHostname).commit();
            prefsEditor.putString("display_name", displayName).commit();

            prefsEditor.putString("original_hostname", newHostname).commit();
            prefsEditor.putString("original_url", newUrl).commit();
            prefsEditor.putString("original_display_name", displayName).commit();
            // This put has no commit of its own; the commit on the next line saves it along with
            // original_enabled.
            prefsEditor.putString("original_certificate", cert);
            prefsEditor.putBoolean("original_enabled" , true ).commit();

            try {
                // The certificate also goes to the private sslcert file, replacing earlier
                // content; a write failure is ignored and the flow goes on.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("sslcert", Context.MODE_PRIVATE));
                outputStreamWriter.write(cert);
                outputStreamWriter.close();
            } catch (IOException e) {}

            prefsEditor.apply();
            // message is read only after the writes, so a response without it keeps the new
            // settings but stops before the check_url request.
            String msg = config.getString("message");
            Runnable runnableCode = new Runnable() {
                @Override
                public void run() {
                    Log.e("OnPrem Başarılıı", prefs.getString("display_name", ""));

                    String checkUrl = prefs.getString("dynamic_url", "") + "/register/api/check_url";
                    Log.e("AAA", checkUrl);
                    String certificateString = "";
                    try {
                        // Reads sslcert back, joining lines without their line breaks, only to log
                        // it; a missing or unreadable file just leaves the string empty.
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
                            certificateString = stringBuilder.toString();
                        }
                    }
                    catch (FileNotFoundException err) {
                        Log.e("SSL Update", "File not found: " + err);
                    }
                    catch (IOException err) {
                        Log.e("SSL Update", "Can not read file: " + err);
                    }
                    Log.e("Hafızadaki Cert: response",certificateString);
                    Log.e("Hafızadaki DYNAMİC_HOSTNAME: ",prefs.getString("dynamic_hostname", ""));
                    Log.e("Hafızadaki URL: ",prefs.getString("dynamic_url", ""));
                    Log.e("Hafızadaki onPrem", onPremCode);
                    // Runs on the UI thread; the createJsonCode body sends the static onPremCode
                    // as url_code with mode 5.
                    sendRequest(checkUrl, onPremCode, 5, context, email, "createJsonCode");
                }
            };
            // Only an empty message leads on to check_url.
            if (msg.isEmpty()) {
                runOnUiThread(runnableCode);
            }
            else {
                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores onPremCode, posts it with AppType 2 to the white-label endpoint, and in both the
     * success and the error callback ends by showing the confirmation dialog.
     */
    public void fetchWhiteLabelSettings(Context ctx, View qrReqDesign) {
        prefs = ctx.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // If onPremCode is null, putString with null removes the key, so the later lookup returns
        // the empty default and the default design is applied.
        prefsEditor.putString("OnPremCode", onPremCode);
        prefsEditor.apply();
        String whiteLabelURL = prefs.getString("dynamic_url", "") + "/register/api/get_white_label_setting";
        Integer appType = 2;

        JSONObject wljs = new JSONObject();
        try {
            wljs.put("url_code", String.valueOf(onPremCode));
            wljs.put("AppType", String.valueOf(appType));
        } catch (JSONException wlError) {
            wlError.printStackTrace();
        }

        ApiClient apiClient = new ApiClient(ctx);
        apiClient.sendRequest(whiteLabelURL, wljs, new ApiCallback() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("WhiteLabel_Response", String.valueOf(ctx));
                // Once the activity is going away, no styles are applied and no dialog is shown;
                // the callback just returns.
                if (isFinishing() || isDestroyed()) {
                    Log.e(TAG, "Activity is finishing or destroyed");
                    return;
                }

                colorTheme = new ColorThemeApplier(ctx);
                Log.e("rootView Control2", String.valueOf(qrReqDesign));
                whiteLabelManager.applyWhiteLabel(ctx, response);
                Log.e("rootView Control3", String.valueOf(qrReqDesign));
                // the default design is only applied when no on-prem code is stored
                String savedOnPremCode = colorTheme.preferences.getString("OnPremCode", "");
                // The custom design stays only for a real code; the stored values Default, null as
                // text, and empty all reset to the default design.
                if (!savedOnPremCode.equals("Default") && !savedOnPremCode.equals("null") && !savedOnPremCode.isEmpty()) {
                    Log.e("qrReqDesign", String.valueOf(qrReqDesign));
                } else {
                    colorTheme.resetDefaultDesign(ctx);
                }
                showConfirmDialog(QRRegistration.this, ctx);
            }
            @Override
            public void onError(VolleyError error) {
                Log.e("WhiteLabel_Error", error.toString());
                // A failed fetch still moves on to the confirmation dialog with whatever design is
                // current.
                showConfirmDialog(QRRegistration.this, ctx);
            }
        });
    }

    /**
     * Checks the static name, surname and email before the whitelist request, with every failure
     * toast posted to the UI thread; the fields must be non-null because equals is called on them.
     */
    public final void validateEmail(final Context context) {
        if (!name.equals("") && !surname.equals("") && !email.equals("")) {
            Pattern pattern = Pattern.compile("^[a-zA-Z0-9_+&*-]+(?:\\.[a-zA-Z0-9_+&*-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,7}$");
            if (email == null || !pattern.matcher(email).matches()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        new ToastHelper().showToast(context.getString(R.string.invalid_email), context);
                    }
                });
            } else {
                // Uses prefs as already loaded, so onCreate must have filled it.
                final String whitelistUrl = prefs.getString("dynamic_url", "") + "/register/api/check_whitelist_customer";
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.e("WhiteLabel_Response", "check_whitelist_customer");
                        // Any createJson value other than createJsonCode makes sendRequest send
                        // only the email, here with mode 6.
                        sendRequest(whitelistUrl, onPremCode, 6, context, email,"createRegister_to_mobile_Json");
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    new ToastHelper().showToast(context.getString(R.string.empty_field), context);
                }
            });
        }
    }

    // ==========================================================================
    // Lifecycle
    // ==========================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrregistration);
        appContext = this;
        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Kept in a static field so static paths and helper runnables can reach it after creation.
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        Log.e("RootView", String.valueOf(rootView));

        this.toolbar = findViewById(R.id.toolbarqr);

        getDelegate().setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Asks for the camera with request code 1 only when it is not already granted; the scanner
        // is set up either way.
        if (checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.CAMERA"}, 1);
        }

        this.codeScannerView = findViewById(R.id.qrScreen);
        this.codeScannerView.setFlashButtonVisible(false);
        this.codeScannerView.setAutoFocusButtonVisible(true);
        // The scanner is built on this activity and the view found just above, so setContentView
        // must come first.
        this.codeScanner = new CodeScanner(this, this.codeScannerView);
        // set the decode callback, also on a decoder that is already running
        this.codeScanner.setDecodeCallback(new ResultHandler(this));
        this.codeScanner.setErrorCallback(new ErrorHandler(this));
    }

    /** The scanner's decode callback: handles the decoded text on the UI thread. */
    public static final class ResultHandler implements DecodeCallback {
        public final QRRegistration registration;

        public ResultHandler(QRRegistration registration) {
            this.registration = registration;
        }

        @Override
        public void onDecoded(Result result) {
            // The decoded Result is wrapped in a QrResponseTask together with this handler and run
            // through the activity's UI thread.
            registration.runOnUiThread(new QrResponseTask(this, result));
        }
    }

    /** The scanner's error callback: logs the failure on the UI thread. */
    public static final class ErrorHandler implements ErrorCallback {
        public final QRRegistration registration;

        public ErrorHandler(QRRegistration registration) {
            this.registration = registration;
        }

        @Override
        public void onError(Throwable error) {
            // The error is wrapped with this handler and run on the UI thread, as a decoded result
            // is.
            registration.runOnUiThread(new QrErrorTask(this, error));
        }
    }

    public QRRegistration() {
        new DynamicURL();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onPause() {
        // Scanner resources are released before the activity pauses; onResume starts the preview
        // again.
        this.codeScanner.releaseResources();
        Log.e("STOPP", "stop");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview starts after super.onResume, so every resume, the first included, restarts
        // what onPause released.
        this.codeScanner.startPreview();
    }

    // ==========================================================================
    // Dialog + registration flow
    // ==========================================================================

    public static void showConfirmDialog(QRRegistration activity, Context context) {
        // Only the part of the static expirationDate before T is shown; an empty value leaves that
        // line blank.
        final String expiryDay = QRRegistration.expirationDate.split("T")[0];
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Title and message are wrapped in a white font tag and rendered with Html.fromHtml, with
        // the static person fields inserted as they are.
        builder.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + context.getString(R.string.qr_title) +"</font>"));
        builder.setMessage(Html.fromHtml("<font color='#FFFFFF'>" + ("Name: " + QRRegistration.name + "<br/>Surname: " + QRRegistration.surname + "<br/>Email: " + QRRegistration.email + "<br/>Expiration Date: " + expiryDay) + "</font>"));
        // Continue goes to EmailVerificationLauncher and Cancel to RegisterUserLauncher, both
        // given the activity and context.
        builder.setPositiveButton(context.getString(R.string._continue), new EmailVerificationLauncher(activity, context));
        builder.setNegativeButton(context.getString(R.string.cancel), new RegisterUserLauncher(activity, context));
        AlertDialog dialog = builder.create();
        dialog.show();
        // The background is set after show, and only when the dialog has a window.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.alerdialog_bg);
        }
    }

    /**
     * Points dynamic_url, dynamic_hostname and display_name back at the default server and
     * rewrites sslcert with the embedded certificate; unlike resetInformation it keeps the
     * original_* keys and other flags and opens no screen.
     */
    public static void setDefaultServer(QRRegistration activity, Context context) {
        activity.prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        activity.prefsEditor = activity.prefs.edit();
        activity.prefsEditor.putString("dynamic_url", "https://srv.registration.example").commit();
        activity.prefsEditor.putString("dynamic_hostname", "srv.registration.example").commit();
        activity.prefsEditor.putString("display_name", "").commit();
        activity.writeCertificate(context, "sslcert");
        activity.prefsEditor.apply();
    }

    /**
     * Fetches the Firebase messaging token and lets FcmTokenListener carry on with the
     * register_to_mobile URL and the email.
     */
    public final void registerToMobile(String email, Context context) {
        String url = this.prefs.getString("dynamic_url", "") + "/register/api/register_to_mobile";
        Task<String> tokenTask;
        try {
            tokenTask = FirebaseMessaging.getInstance().getToken();
        } catch (IllegalStateException e) {
            // Firebase is not set up: FcmTokenListener takes its failure path
            tokenTask = Tasks.forException(e);
        }
        // The listener runs when the token task completes, whether it succeeded or failed.
        tokenTask.addOnCompleteListener(new FcmTokenListener(this, context, url, email));
    }

    /**
     * Parses the registration response and posts the matching follow-up on the UI thread. is_exist
     * is checked before result: is_exist exactly True shows the mail warning whatever result says;
     * otherwise result ok starts the white-label fetch, and any other result falls back to the
     * default server, opens RegisterUser and finishes this activity.
     */
    public void handleRegisterResponse(final String response, final Context context) {
        String result;
        Runnable show;
        try {
            final JSONObject responseJson = parseJson(response);

            // result and is_exist are both required; if either is missing, the JSONException below
            // ends the method with no UI change.
            result = responseJson.getString("result");
            if (responseJson.getString("is_exist").equals("True")) {
                try {
                    // The direct return skips the shared runOnUiThread at the end.
                    runOnUiThread(new MailWarningRunnable(QRRegistration.this, context, result));
                    return;
                } catch (Exception e) {
                    show = new Runnable() {
                        @Override
                        public void run() {
                            new ToastHelper().showToast(context.getString(R.string.qr_error), context);
                            resetInformation(context);
                        }
                    };
                }
            } else if (result.equals("ok")) {
                show = new Runnable() {
                    @Override
                    public void run() {
                        // Passes the static rootView set in onCreate.
                        fetchWhiteLabelSettings(context, rootView);
                    }
                };
            } else {
                show = new Runnable() {
                    @Override
                    public void run() {
                        new ToastHelper().showToast(context.getString(R.string.mail_error), context);
                        QRRegistration.setDefaultServer(QRRegistration.this, context);
                        Intent intent = new Intent(context, RegisterUser.class);
                        context.startActivity(intent);
                        finish();
                    }
                };
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Every path that reaches here has assigned show, so exactly one follow-up is posted.
        runOnUiThread(show);
    }

    /**
     * Continues registration only when result is exactly True, setting startupControl and
     * validating the email; any other value shows a dialog with a single OK button.
     */
    public void handleCheckUrlResponse(final String response, final Context context) {
        String result;
        try {
            JSONObject responseJson = parseJson(response);

            result = responseJson.getString("result");
            if (result.equals("True")) {
                this.prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
                this.prefsEditor = this.prefs.edit();
                this.prefsEditor.putBoolean("startupControl", true).commit();
                this.prefsEditor.apply();
                Log.e("startupControl", "GİRDİ");
                validateEmail(context);
            } else {
                Log.e("ISTEK HATASI", "CHECK_URL(/register/api/check_url) isteğinden gelen result parametresi False ya da boş");
                // The dialog is built on this activity rather than the context argument, and its
                // background is set before show.
                final AlertDialog checkUrlDialog = new AlertDialog.Builder(this).create();
                checkUrlDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                checkUrlDialog.setMessage(getString(R.string.no_internet));
                checkUrlDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok), new DismissDialogListener(checkUrlDialog, 2));
                checkUrlDialog.show();
            }
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    /**
     * Decides after the whitelist check whether to show the whitelist dialog or register straight
     * away.
     */
    public void handleWhitelistResponse(String response, final Context context) {
        try {
            this.prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            JSONObject whitelistResponse = parseJson(response);
            // This log line reads result directly, so a response without it throws here and the
            // outer catch ends the method without registering.
            Log.e("white_list response 1", whitelistResponse.getString("result"));
            Log.e("white_list response 2", String.valueOf(whitelistResponse.has("result")));
            if (whitelistResponse.has("result")) {
                try {
                    Log.e("white_list response 3", String.valueOf(whitelistResponse.has("result")));
                    String whitelistResult = whitelistResponse.getString("result");
                    Log.e("white_list response 4", String.valueOf(whitelistResult.equals("True")));
                    Log.e("white_list response 4.a", String.valueOf(this.prefs.getString("dynamic_url", "").equals("https://srv.registration.example")));
                    // The dialog appears only when result is True and the stored dynamic_url is
                    // still the default server; result True with a different stored URL, or result
                    // False, goes to registerToMobile.
                    if (whitelistResult.equals("True") && this.prefs.getString("dynamic_url", "").equals("https://srv.registration.example")) {
                        Log.e("white_list response 5", String.valueOf(whitelistResponse.has("result")));
                        boolean insist = false;
                        if (whitelistResponse.has("insist_on_prem")) {
                            Log.e("white_list response 6", String.valueOf(whitelistResponse.has("result")));
                            // insist is true only for the exact text True; a missing key leaves it
                            // false.
                            insist = whitelistResponse.getString("insist_on_prem").equals("True");
                        }
                        Log.e("white_list response 7", String.valueOf(whitelistResponse.has("result")));
                        showWhitelistDialog(onPremCode, name, surname, email, insist, context);
                        return;
                    }
                    registerToMobile(email, context);
                } catch (JSONException err) {
                    // A JSON error inside this branch still registers rather than stopping.
                    registerToMobile(email, context);
                }
            }
        } catch (JSONException err2) {
            err2.printStackTrace();
        }
    }

    // ==========================================================================
    // Helpers
    // ==========================================================================

    public JSONObject parseJson(String str) throws JSONException {
        // Shared by the handlers so a malformed response surfaces as a JSONException in their
        // catch blocks.
        return new JSONObject(str);
    }

    /**
     * Puts every server and person key back to its default, rewrites sslcert with the embedded
     * certificate, then opens RegisterUser on the UI thread; it does not finish this activity.
     */
    public final void resetInformation(final Context context) {
        this.prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        this.prefsEditor.putString("dynamic_url", "https://srv.registration.example").commit();
        this.prefsEditor.putString("dynamic_hostname", "srv.registration.example").commit();
        this.prefsEditor.putString("display_name", "").commit();

        // Unlike setDefaultServer, the original_* copies are reset too, and original_enabled,
        // startupControl and is_loaded are cleared.
        this.prefsEditor.putString("original_url", "https://srv.registration.example").commit();
        this.prefsEditor.putString("original_display_name", "").commit();
        this.prefsEditor.putString("original_hostname", "srv.registration.example").commit();
        this.prefsEditor.putString("display_name", "").commit();
        this.prefsEditor.putString("isTenantAdded", "").commit();

        this.prefsEditor.putBoolean("original_enabled" , false ).commit();
        this.prefsEditor.putBoolean("startupControl", false).commit();
        this.prefsEditor.putBoolean("is_loaded", false).commit();

        // The numbered s, c and h keys and Person are blanked rather than removed, so later reads
        // get an empty string, not their own default.
        prefsEditor.putString("s1", "").commit();
        prefsEditor.putString("c1", "").commit();
        prefsEditor.putString("h1", "").commit();
        prefsEditor.putString("s2", "").commit();
        prefsEditor.putString("c2", "").commit();
        prefsEditor.putString("h2", "").commit();
        prefsEditor.putString("s3", "").commit();
        prefsEditor.putString("h3", "").commit();
        prefsEditor.putString("c3", "").commit();
        prefsEditor.putString("Person", "").commit();
        writeCertificate(context, "sslcert");
        prefsEditor.apply();
        Log.e("resetInformation", "test");

        // Posting the start lets callers on any thread use this method.
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(context, RegisterUser.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Writes the fixed PEM certificate text to the named private file; MODE_PRIVATE replaces any
     * earlier content, and a failed write is only logged.
     */
    public final void writeCertificate(Context context, String fileName){
        String currentCert = "-----BEGIN CERTIFICATE-----\n" +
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

        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(currentCert);
            outputStreamWriter.close();

        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e);
        }
    }

    /**
     * Builds the whitelist dialog; insist decides between a confirm button handled by ClickHandler
     * with 4 and a yes button that passes the code and person data to RegistrationClickListener.
     */
    public final void showWhitelistDialog(final String onpremCode, final String name, final String surname, final String email, boolean insist, final Context context) {
        final AlertDialog whitelistDialog = new AlertDialog.Builder(this).create();
        whitelistDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
        whitelistDialog.setTitle(getString(R.string.no_internet_connection_title));
        if (insist) {
            whitelistDialog.setMessage(getString(R.string.whitelist_mail_insist_warning));
            whitelistDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_confirm), new ClickHandler(this, 4));
        } else {
            whitelistDialog.setMessage(getString(R.string.whitelist_mail_warning));
            whitelistDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes_title), new RegistrationClickListener(this, onpremCode, name, surname, email, context));
        }
        // Both variants share a cancel button handled by DismissClickListener.
        whitelistDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DismissClickListener(whitelistDialog, 4));
        whitelistDialog.show();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and then the reset, which still opens RegisterUser after
        // this screen closes.
        super.onBackPressed();
        resetInformation(this.appContext);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow resets the stored settings and finishes, so RegisterUser takes
            // the place of this screen.
            resetInformation(this.appContext);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
