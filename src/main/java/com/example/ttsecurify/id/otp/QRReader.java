/*
 * Runs a portrait camera scanner and acts on each decoded QR text in one of three ways. Text with
 * "secret=" is parsed for its issuer and secret; the secret is normalized to Base32, white-box
 * encrypted into a private file and registered with the server. Other URL-like text is posted as a
 * registration code. Brace-delimited JSON with qr_type "2" is checked against the saved tenants
 * before QrRegistration requests a notification. The camera is opened on a dedicated thread in
 * onResume and released in onPause, and both server calls retry failures through the shared
 * retryState.
 */
package com.example.ttsecurify.id.otp;

import com.android.volley.VolleyError;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.events.store.ApiCallback;
import app.events.store.ApiClient;
import app.handlers.ActionClickListener;
import app.logging.ToastHelper;
import app.otp.NavigationDialogClickListener;
import app.tenant.ColorThemeApplier;
import app.tenant.PollState;
import app.tenant.QrRegistration;
import app.ui.LocaleUtils;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import app.security.SecretConverter;

import app.crypto.WhiteBoxCrypto;

import app.whitebox.WhiteBoxSpace;

import camera.BaseScannerView;
import camera.CameraThread;
import camera.CameraStartTask;

import scanner.ScannerView;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class QRReader extends AppCompatActivity implements ScannerView.ResultHandler {

    /**
     * Holds the string "null", not a null reference, unless the last brace-form scan carried a
     * qr_type; only the JSON branch of handleScanResult reads or writes it.
     */
    public String qrType = "null";           // QR_TYPE
    public static final int NONE = 0;
    /**
     * Set to the activity itself in onCreate, so toasts and dialogs use this activity's context.
     */
    public Context appContext;             // bildirim yollamak için

    /* -------------- Bileşen içi değişkenler -------------- */
    public ScannerView scannerView;        // Bileşen içi değişken
    public SharedPreferences prefs;      // Cihaz içi depolama için(PREFS)
    public SharedPreferences.Editor prefsEditor;         // Cihaz içi depolama için editör(PREFS)
    /**
     * Base URL that both registration endpoints are appended to; when nothing was stored the
     * posted URL starts with the path alone.
     */
    public String dynamicUrl;   //dynamic_url
    public String tenantId;
    public String userId;
    public String deviceCredentialToken;   // Bileşen içi değişken
    public WhiteBoxCrypto whiteBoxCodec;    // WhiteBox için
    /**
     * One retry counter shared by ResponseCallback and the registerOtpSecret callback, so errors
     * from either request count against the same limit.
     */
    public PollState retryState;        // İşlem başarısız olursa tekrar yapılsın
    public ColorThemeApplier themeHelper;  // Themes için
    public TextView titleView;             // Themes için
    /**
     * Built in onCreate from the intent extras; a type "2" scan then overwrites its tenantId,
     * userId, sessionId and expiryTime.
     */
    public QrRegistration tenantHelper;    // Tenants için(MFA-TENANT)

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        appContext = this;

        ActivityInfo activityInfo = null;
        try {
            // The activity label comes from the manifest entry and is applied only when a label
            // resource is set (non-zero).
            activityInfo = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA);
            if (activityInfo.labelRes != 0) {
                setTitle(activityInfo.labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        scannerView = new ScannerView(this);                                    //Bileşen içi değişken
        // The scanner view is the whole content area; the title area comes from the custom action
        // bar layout set below.
        setContentView(scannerView);

        ActionBar actionBar = getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM shows only the custom view, so barcode_scanner replaces the standard
        // title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.barcode_scanner);

        whiteBoxCodec = new WhiteBoxCrypto(2); //WhiteBoxKodlaması için

        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);   //Device Storeage için(PREFS)
        prefsEditor = prefs.edit();                      //Device Storeage için(PREFS EDITÖR)

        dynamicUrl = prefs.getString("dynamic_url", "");            //dynamic_url


        prefs.getString("dynamic_hostname", "");

        retryState = new PollState();

        // Both extras are null when the launching intent did not supply them, and are passed to
        // QrRegistration as they are.
        tenantId = getIntent().getStringExtra("tenantid");
        userId = getIntent().getStringExtra("userid");


        deviceCredentialToken = prefs.getString("device_credential_token", "");

        getWindow().getDecorView().findViewById(android.R.id.content);

        themeHelper = new ColorThemeApplier(this);
        // navigationTitle is looked up after setCustomView, because the view lives in the inflated
        // barcode_scanner layout.
        titleView = findViewById(R.id.navigationTitle);
        tenantHelper = new QrRegistration(tenantId, userId, dynamicUrl, deviceCredentialToken, appContext, this);
        // OnPremCode tanımlıysa başlık rengi uygulanır, değilse varsayılan tema
        String onPremCode = themeHelper.preferences.getString("OnPremCode", "");
        // A real on-prem code is any value other than empty, "Default" or the text "null"; only
        // then is the stored title color applied, otherwise the default design is restored.
        if (!onPremCode.equals("Default") && !onPremCode.equals("null") && !onPremCode.isEmpty()) {
            titleView.setTextColor(Color.parseColor(themeHelper.titleColor));
        } else {
            themeHelper.resetDefaultDesign(this);
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
        // would abort onCreate.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(themeHelper.buttonTextColor)));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Kamera önizlemesini durdur ve kamerayı bırak
        BaseScannerView view = scannerView;
        // The preview is stopped and its camera and callback references cleared before the Camera
        // is released, so the preview no longer uses a released camera; the wrapper is then nulled
        // to record that no camera is open.
        if (view.cameraWrapper != null) {
            view.preview.stopCameraPreview();
            view.preview.cameraWrapper = null;
            view.preview.callback = null;
            view.cameraWrapper.camera.release();
            view.cameraWrapper = null;
        }
        // Quitting the looper ends the camera thread; nulling it makes onResume build a fresh one.
        HandlerThread cameraThread = view.cameraThread;
        if (cameraThread != null) {
            cameraThread.quit();
            view.cameraThread = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is attached on every resume, before the camera starts delivering frames.
        scannerView.setResultHandler(this);
        BaseScannerView view = scannerView;
        // Arka kamera aranır; bulunamazsa son kamera kullanılır
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop stops at the first back-facing camera; with none it ends on the last index, and
        // with zero cameras cameraId stays -1. Example: camera 0 front, camera 1 back gives 1;
        // cameras 0 and 1 both front gives 1 as well.
        int cameraId = -1;
        for (int i = 0; i < numberOfCameras; i++) {
            cameraId = i;
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }
        // Created lazily because onPause discards the thread.
        if (view.cameraThread == null) {
            view.cameraThread = new CameraThread(view);
        }
        CameraThread cameraThread = view.cameraThread;
        // Posting to the camera thread's looper makes CameraStartTask open the camera off the UI
        // thread.
        new Handler(cameraThread.getLooper()).post(new CameraStartTask(cameraThread, cameraId));
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The saved locale is applied to the base context before any resources or strings are
        // resolved.
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }

    public void manualClicked(View view) {
        // The scanner is finished so that going back from manual entry does not return here.
        startActivity(new Intent(QRReader.this, AddManualOTP.class));
        finish();
    }

    @Override
    public void handleScanResult(Result result) {
        String str = result.getText();
        String tenantName;

        // Decoding runs only when a "%" is present, and it also turns every "+" into a space, so a
        // decoded secret no longer contains "+" when registerOtpSecret checks it.
        if (str.contains("%")) {
            try {
                // UTF-8 is always supported, so this checked exception cannot occur here.
                str = URLDecoder.decode(str, StandardCharsets.UTF_8.toString());
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            } catch (IllegalArgumentException e) {
                // A "%" that starts no escape: the text stays as scanned.
            }
        }


        // The URL test runs first, so JSON text that contains "://" or "&" is handled here and
        // never reaches the JSON branch.
        if (str.contains("://") || str.contains("&")) {
            Log.e("ServiceQR Readed", "***");

            if (str.contains("secret=")) {

                // Takes everything after "issuer="; the "&" cut below keeps only that parameter's
                // value, e.g. "Foo&x=1" becomes "Foo". Without an issuer the name is left blank.
                tenantName = str.contains("issuer=") ? str.substring(str.indexOf("issuer=") + 7) : "";


                if (tenantName.contains("&")) {
                    tenantName = tenantName.substring(0, tenantName.indexOf("&"));
                }

                Log.e("ServiceQR Readed tenantName: ", tenantName);
                String key;
                String tempKey = str.substring(str.indexOf("secret="));
                if (tempKey.contains("&")) {
                    key = tempKey.substring(tempKey.indexOf("secret="), tempKey.indexOf("&"));
                    Log.e("ServiceQR Readed key: ", "***");
                } else {
                    Log.e("ServiceQR Readed", "& in elsi ");
                    key = tempKey.substring(tempKey.indexOf("=") + 1);
                }

                // Removes the "secret=" prefix that the "&" branch keeps.
                key = key.substring(key.indexOf("=") + 1);

                // "%3A" and "%40" can only survive here when URLDecoder rejected the whole text,
                // because a successful decode already replaced them.
                if (tenantName.contains("%3A")) {
                    tenantName = tenantName.replaceAll("%3A", ":");
                    Log.e("ServiceQR Readed", "3A");
                }

                if (tenantName.contains("%40")) {
                    tenantName = tenantName.replaceAll("%40", "@");
                    Log.e("ServiceQR Readed", "40");
                }
                try {
                    registerOtpSecret(key, tenantName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else {
                // Text with no secret is sent whole as a registration code, together with the
                // stored email and device token.
                SharedPreferences preferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
                String email = preferences.getString("Person", "");
                String token = preferences.getString("device_credential_token", "");

                // Without a stored email nothing is sent and only a toast is shown.
                if (Objects.equals(email, "")) {
                    new ToastHelper().showToast(getString(R.string.email_error), appContext);
                    return;
                }

                JSONObject jsonParameter = new JSONObject();
                try {
                    jsonParameter.put("device_credential_token", token);
                    jsonParameter.put("email", email);
                    jsonParameter.put("registiration_code", str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String postUrl = dynamicUrl + "/register/api/register_user_to_tenant_from_mobile";
                ApiClient apiClient = new ApiClient(QRReader.this);

                // The callback keeps the original Result so that a retry parses and decodes the
                // same scanned text again.
                apiClient.sendRequest(postUrl, jsonParameter, new ResponseCallback(result));
            }
        } else if (str.contains("{") && str.contains("}")) {

            Log.e("ENUM TEST", "2");
            Log.e("Okunan QR içeriği", str);

            // Type detection parses the raw scanned text, while the type "2" handling below parses
            // the possibly decoded str.
            String contentOfQRCode = result.getText();
            try {
                // Text with braces that is not valid JSON throws here and is then treated like a
                // code without qr_type.
                JSONObject jsonObject = new JSONObject(contentOfQRCode);
                if (jsonObject.has("qr_type")) {
                    qrType = jsonObject.getString("qr_type");
                } else {
                    qrType = "null";
                }
            } catch (JSONException e) {
                qrType = "null";
            }


            // Only qr_type "2" is acted on; any other type, and text that matches neither branch,
            // gets no response from this method.
            if ("2".equals(qrType)) {

                Log.e("QR_TYPE CONTROL", "TEST");

                try {
                    JSONObject mfaObject = new JSONObject(str);
                    // Saved tenants are reloaded from storage on every scan, so entries added
                    // since onCreate are included.
                    tenantHelper.tenants = tenantHelper.tenantsPage.loadSavedTenants(tenantHelper.context);
                    // Each getString throws JSONException when its key is missing, including
                    // tenantname, whose value is not kept; the catch below then shows the format
                    // toast and finishes.
                    tenantHelper.tenantId = mfaObject.getString("tenantid");
                    mfaObject.getString("tenantname");
                    tenantHelper.sessionId = mfaObject.getString("sessionid");
                    tenantHelper.userId = mfaObject.getString("userid");
                    tenantHelper.expiryTime = mfaObject.getString("valid_time");

                    // QR'daki tenant ve kullanıcı cihazda kayıtlı mı
                    boolean found = false;
                    Iterator<TenantsPage.TenantEntry> iterator = tenantHelper.tenants.iterator();
                    while (iterator.hasNext()) {
                        TenantsPage.TenantEntry entry = iterator.next();
                        Log.e("NewControl:", entry.userId);
                        // A match needs both the tenant id and the user id from the QR to equal
                        // one saved entry.
                        if (entry.tenantId.equals(tenantHelper.tenantId) && entry.userId.equals(tenantHelper.userId)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        new ToastHelper().showToast(
                                tenantHelper.context.getResources().getString(R.string.qr_mfa_tenantId),
                                tenantHelper.context);
                        tenantHelper.activity.finish();
                        return;
                    }
                    // An expired or invalid QR date stops here, before any notification request is
                    // sent.
                    if (!tenantHelper.isQrDateValid()) {
                        return;
                    }
                    try {
                        Log.e("device token :", "***");
                        Log.e("dynamic_url:", tenantHelper.baseUrl);
                        // Failures of the notification request are only logged; the activity stays
                        // open.
                        tenantHelper.requestNotification(tenantHelper.context);
                    } catch (Exception e) {
                        Log.e("HATA:", e.toString());
                    }
                } catch (JSONException e) {
                    new ToastHelper().showToast(
                            tenantHelper.context.getResources().getString(R.string.qr_json_format),
                            tenantHelper.context);
                    tenantHelper.activity.finish();
                }

            }
        }

    }

    /**
     * Reply to the registration-code request of handleScanResult; on errors it re-runs that scan.
     */
    public class ResponseCallback implements ApiCallback {
        /**
         * Fixed to the enclosing activity instance that sent the registration-code request.
         */
        public final QRReader qrReader = QRReader.this;
        public final Result result;

        ResponseCallback(Result result) {
            this.result = result;
        }

        @Override
        public void onError(VolleyError error) {
            // The same retryState is shared with registerOtpSecret. Each error re-sends
            // once, for at most three errors in a row.
            if (!retryState.active && retryState.retry()) {
                // A retry repeats the whole scan handling, including the request itself.
                handleScanResult(result);
            }
        }

        @Override
        public void onResponse(JSONObject response) throws JSONException {
            // getString throws JSONException when "result" is missing; only the exact text "true"
            // counts as success and opens TenantsPage.
            if (response.getString("result").equals("true")) {
                Intent intent = new Intent(QRReader.this, TenantsPage.class);
                startActivity(intent);
                finish();
            } else {
                final AlertDialog alertDialog = new AlertDialog.Builder(QRReader.this).create();
                alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                alertDialog.setMessage(getString(R.string.wrong_qr));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok), new ActionClickListener(this, 2));
                alertDialog.show();
            }
        }
    }

    /**
     * Needs a stored email. Each call, including each retry, makes a new userid, so a retry writes
     * a new file and sends a different userid.
     */
    public void registerOtpSecret(String otpSecretKey, String tenantName) throws UnsupportedEncodingException {

        SharedPreferences preferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        String email = preferences.getString("Person", "");
        String token = preferences.getString("device_credential_token", "");
        // The userid is the email followed by the current time in milliseconds, e.g. "user" and
        // 1234 give "user1234"; it also names the secret file and the is_whitebox preference key.
        String userid = email + System.currentTimeMillis();
        JSONObject jsonParameter;

        if (Objects.equals(email, "")) {
            new ToastHelper().showToast(getString(R.string.email_error), appContext);
        } else {

            //Base32 Kontrolü
            if (!otpSecretKey.contains("+") && !otpSecretKey.contains("/")
                    && !otpSecretKey.contains("8") && !otpSecretKey.contains("9")) {

                // Spaces are dropped and letters upper-cased, then "1" becomes "I" and "0" becomes
                // "O"; for example "jbsw y3dp 1o" becomes "JBSWY3DPIO".
                otpSecretKey = otpSecretKey.replaceAll(" ", "").toUpperCase();
                String base32Key = otpSecretKey.replace('1', 'I');
                base32Key = base32Key.replace('0', 'O');

                SecretConverter secretConverter = new SecretConverter();
                // Whatever SecretConverter returns is what gets white-box encrypted and stored;
                // the server receives base32Key instead.
                String secretHex = secretConverter.convert(base32Key);
                String otpFileName = userid + "Otp.txt";
                byte[] whiteBoxEncryptedSecretKey;
                try {
                    // MODE_PRIVATE replaces any existing file of that name.
                    OutputStreamWriter out = new OutputStreamWriter(openFileOutput(otpFileName, MODE_PRIVATE));

                    whiteBoxEncryptedSecretKey = encryptWhiteBox(secretHex);

                    // The file holds the white-box output as Base64 text, while the server is sent
                    // the Base32 string base32Key.
                    out.write(Base64.getEncoder().encodeToString(whiteBoxEncryptedSecretKey));

                    out.close();
                } catch (IOException e) {
                    Log.e("Exception", "File write failed: " + e.toString());
                }

                // Stored under the same userid that names the secret file, so the flag and the
                // file can be paired later.
                prefsEditor.putBoolean(userid + "is_whitebox", true);
                prefsEditor.apply();

                jsonParameter = new JSONObject();
                try {
                    jsonParameter.put("device_credential_token", token);
                    jsonParameter.put("email", email);
                    jsonParameter.put("secret_key", base32Key);
                    jsonParameter.put("userid", userid);
                    jsonParameter.put("tenantname", tenantName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String postUrl = dynamicUrl + "/register/api/register_user_to_tenant_from_mobile";
                // The retry resends the normalized key, which passes the same checks and
                // normalization again unchanged.
                final String finalBase32Key = base32Key;
                ApiClient apiClient = new ApiClient(QRReader.this);

                apiClient.sendRequest(postUrl, jsonParameter, new ApiCallback() {
                    @Override
                    public void onError(VolleyError error) {
                        // Same shared retry limit as ResponseCallback; each retry runs the full
                        // registration again, file write included.
                        if (!retryState.active && retryState.retry()) {
                            try {
                                registerOtpSecret(finalBase32Key, tenantName);
                            } catch (UnsupportedEncodingException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        // Only the exact text "true" counts as success; any other result keeps the
                        // scanner open and shows the email-error toast.
                        if (response.getString("result").equals("true")) {
                            Intent intent = new Intent(QRReader.this, TenantsPage.class);
                            startActivity(intent);
                            finish();
                        } else {
                            new ToastHelper().showToast(getString(R.string.email_error), appContext);
                        }
                    }
                });
            } else {
                // Shown when the key holds a character that is not valid in Base32.
                final AlertDialog alertDialog = new AlertDialog.Builder(QRReader.this).create();

                alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                alertDialog.setMessage(getString(R.string.wrong_key));

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok),
                        new NavigationDialogClickListener(this, 0));
                alertDialog.show();
            }
        }
    }

    /**
     * Encrypts the UTF-8 bytes of data with the white-box table and returns the ciphertext bytes
     * that registerOtpSecret stores as Base64.
     */
    public byte[] encryptWhiteBox(String data) {

        // Fixed at Space8, so blockSize is 8 here.
        WhiteBoxSpace space = WhiteBoxSpace.Space8;
        byte[] byteData = data.getBytes(StandardCharsets.UTF_8);
        // The table is read from a path built from the app's files directory and the name
        // "whitebox_table".
        String tablePath = getApplicationContext().getFilesDir() + "whitebox_table";

        Double pad_length = 0d;
        int blockSize = 0;
        if (space.equals(WhiteBoxSpace.Space8)) {
            blockSize = 8;
        } else if (space.equals(WhiteBoxSpace.Space16)) {
            blockSize = 16;
        } else {
            blockSize = 24;
        }

        // The length passed on is that of the hex string, twice the byte count; "AB" becomes
        // "4142" with length 4.
        String encodedData = whiteBoxCodec.toHex(byteData);
        String[] encryptResult = whiteBoxCodec.whiteBox
                .encrypt_message(tablePath, blockSize, encodedData, encodedData.length(), 0).split("---");
        // encrypt_message returns two parts joined by "---": a padding length, which is parsed
        // here, and the hex ciphertext.
        pad_length = Double.parseDouble(encryptResult[0]);
        // Only the hex ciphertext is turned back into bytes and returned.
        byte[] cipherText = whiteBoxCodec.fromHex(encryptResult[1]);

        return cipherText;
    }

}
