/*
 * Shows a QR code that changes each second and carries an encrypted one-time code for a tenant.
 * onCreate reads a Base64 key file and turns it through the white-box cipher into a hex AES
 * secret. It may also fetch the public IP from the server and read a coarse location, then starts
 * OtpRefreshTask. The task ticks once a second in the background, and each tick on the UI thread
 * hashes the current 30-second time step and puts it in JSON with tenant, user, location and IP.
 * That JSON is sealed with AES-GCM and drawn as the QR image. Going to background ends the loop
 * and shows a refresh dialog, while back or a return cancels it and opens TenantsPage.
 */
package com.example.ttsecurify.id.otp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.example.ttsecurify.id.tenant.TenantsPage;

import com.ttsecurify.lock.R;

import app.crypto.WhiteBoxCrypto;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import behaviour.ClickHandler;

import app.ui.LocaleUtils;

import app.events.store.LocationTracker;

import org.json.JSONException;
import org.json.JSONObject;

import app.otp.OtpGenerator;

import qr.QrEncoder;

import app.whitebox.WhiteBoxSpace;

public class PhyOTP extends AppCompatActivity implements LifecycleObserver {
    /**
     * Hex text of the AES key, set once in onCreate before any task starts, and read on every tick
     * as part of the HMAC key and as the AES key; it needs an even length because the tick parses
     * it two characters per byte.
     */
    public String secretKeyHex;
    public String tenantId;
    public OtpRefreshTask refreshTask;
    public String userId;
    public WhiteBoxCrypto whiteBoxCipher;
    public SharedPreferences prefs;
    /**
     * Set by ON_STOP; the task loop checks it on each pass, and ON_START uses it to tell a return
     * from the first start.
     */
    public boolean inBackground;
    public boolean ipRequired;
    public boolean locationRequired;
    public String person;
    /**
     * Stays empty, and is sent as an empty "ip" field, when the intent does not require the IP.
     */
    public String ipAddress = "";
    public String dynamicUrl;
    /**
     * Stays empty unless the intent requires location; it is sent as the "location" field of every
     * code.
     */
    public String location = "";

    public ImageView qrImage;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Reads this activity's manifest label; a labelRes of 0 means none is declared, so the
            // title is left unchanged.
            ActivityInfo info = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            int labelRes = info.labelRes;
            if (labelRes != 0) {
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Must come before setContentView, because Android throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_phy_otp);

        // This is process-wide, so ON_STOP and ON_START fire when the whole app leaves or returns,
        // not on every activity switch. onDestroy removes it again.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);


        prefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        dynamicUrl = prefs.getString("dynamic_url", "");

        ipRequired = getIntent().getBooleanExtra("is_ip_required", false);
        locationRequired = getIntent().getBooleanExtra("is_location_required", false);

        person = prefs.getString("Person", "");




        // When the IP is required, the refresh task starts only from the IP response, unless the
        // screen has closed by then. On a network or JSON error no task is started and no QR code
        // is drawn.
        if (ipRequired) {
            // Not cancelable, so the screen is blocked until the IP request either succeeds or
            // fails.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
            RequestQueue queue = Volley.newRequestQueue(this);
            String url = dynamicUrl + "/register/api/public_ip";
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                progressDialog.dismiss();
                                ipAddress = response.getString("ip");
                                if (!isFinishing()) {
                                    refreshTask = (OtpRefreshTask) new OtpRefreshTask().execute();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                        }
                    });
            queue.add(request);
        }

        if (locationRequired) {
            LocationTracker locationTracker = new LocationTracker(getApplicationContext());
            locationTracker.updateLocation();
            double latitude = locationTracker.getLatitude();
            double longitude = locationTracker.getLongitude();

            // Shorten latitude and longitude by their last five characters

            String latitudeText = String.valueOf(latitude);
            String longitudeText = String.valueOf(longitude);

            // Trims characters, not decimal places; for example "52.520008" (9 characters) becomes
            // "52.5". If either text has 5 characters or fewer, both are kept whole.
            if (latitudeText.length() > 5 && longitudeText.length() > 5) {
                latitudeText = latitudeText.substring(0, (latitudeText.length() - 5));
                longitudeText = longitudeText.substring(0, (longitudeText.length() - 5));
            }

            location = latitudeText + "," + longitudeText;

        }

        whiteBoxCipher = new WhiteBoxCrypto(2);


        tenantId = getIntent().getStringExtra("tenantid");
        userId = getIntent().getStringExtra("userid");


        ((TextView) this.findViewById(R.id.confirmation_title)).setText(getIntent().getStringExtra("_tenant_name"));


        this.inBackground = false;

        qrImage = this.findViewById(R.id.QR_Image);


        // Line terminators are dropped while joining lines, which the basic Base64 decoder below
        // would reject. A missing or unreadable file is logged and the screen returns to the
        // tenant list, as there is no key to draw codes with.
        String encryptedKeyFromFile = "";
        try {
            InputStream inputStream = this.openFileInput("tkp_key.txt");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String receiveString = "";

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                encryptedKeyFromFile = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        if (encryptedKeyFromFile.isEmpty()) {
            startActivity(new Intent(this, TenantsPage.class));
            finish();
            return;
        }


        // The basic decoder throws IllegalArgumentException on any non-Base64 character, and
        // nothing here catches it.
        byte[] decodedBytes = Base64.getDecoder().decode(encryptedKeyFromFile);

        WhiteBoxSpace spaceSize = WhiteBoxSpace.Space8;
        String tablePath = getApplicationContext().getFilesDir() + "whitebox_table";

        // Space8 maps to 8, Space16 to 16 and any other space to 24; with Space8 chosen just
        // above, this yields 8.
        int keySize = spaceSize.equals(WhiteBoxSpace.Space8) ? 8 : spaceSize.equals(WhiteBoxSpace.Space16) ? 16 : 24;
        // The decoded bytes become uppercase hex, so bytes 0x0a, 0xff give "0AFF", and that text's
        // length is passed along with it.
        String key = whiteBoxCipher.toHex(decodedBytes).toUpperCase();

        // The decrypted message has the form "<number>---<hex secret>"
        String decryptedKey = whiteBoxCipher.whiteBox.decrypt_message(tablePath, keySize, key, key.length(), 0);
        // A message without "---" leaves keyParts one element long, and keyParts[1] below then
        // throws; a first part that is not numeric makes parseDouble throw.
        String[] keyParts = decryptedKey.split("---");
        double pinCount = Double.parseDouble(keyParts[0]);
        byte[] secretBytes = whiteBoxCipher.fromHex(keyParts[1]);
        // The hex part decodes to bytes that are themselves read as text, so "3041" gives bytes
        // 0x30, 0x41 and then the string "0A", which is the hex key used on each tick.
        this.secretKeyHex = new String(secretBytes, StandardCharsets.UTF_8);



        // Without the IP requirement the task starts at once; otherwise the IP response starts it.
        if (!ipRequired) {
            this.refreshTask = (OtpRefreshTask) new OtpRefreshTask().execute();
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }

    /**
     * Navigation happens in onCancelled, which opens TenantsPage and finishes this screen. Before
     * a task runs (the IP is still awaited or its request failed) this navigates itself.
     */
    public void backButtonClicked(View view) {
        if (refreshTask == null) {
            startActivity(new Intent(this, TenantsPage.class));
            finish();
            return;
        }
        // cancel(true) interrupts the sleeping worker; its InterruptedException is caught, the
        // loop sees isCancelled and exits, and onCancelled runs on the UI thread instead of
        // onPostExecute.
        refreshTask.cancel(true);
    }

    /**
     * Going back does what the back button does.
     */
    @Override
    public void onBackPressed() {
        // prevent the back button from going to previous activity.
        backButtonClicked(null);
    }

    /**
     * Reads the activity's fields from its UI-thread callbacks; the background thread only sleeps,
     * counts and asks for a progress update.
     */
    public class OtpRefreshTask extends AsyncTask<Void, Long, Void> {

        public final PhyOTP activity = PhyOTP.this;
        public long secondsLeft;
        public AlertDialog alertDialog;
        public TextView remainingText;
        public ProgressBar progressBar;
        public OtpGenerator totpGenerator;
        /**
         * Twelve bytes is the usual GCM nonce length; the array is refilled before each
         * encryption.
         */
        public byte[] nonce;


        @Override
        public Void doInBackground(Void... voids) {


            // The loop ends either on cancel (onCancelled follows) or when the app goes to
            // background (onPostExecute follows), at most one sleep after the flag changes.
            while (!isCancelled() && !inBackground) {
                try {
                    // Passes no values; onProgressUpdate does all of the hashing, encryption and
                    // drawing on the UI thread.
                    publishProgress();
                    Thread.sleep(1000);
                    // Only this decrement and the reset in onProgressUpdate touch secondsLeft; the
                    // countdown display recomputes from the clock instead.
                    secondsLeft = secondsLeft - 1;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }


        @Override
        public void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            Intent i = new Intent(PhyOTP.this, TenantsPage.class);
            startActivity(i);
            finish();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog was created in onPreExecute, so it exists here; ClickHandler receives
            // this task as its first argument.
            alertDialog.setMessage(getString(R.string.refresh_message));
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.email_ok), new ClickHandler(this, 2));

            alertDialog.show();

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Compute how many seconds remain for the current OTP to be valid.
            secondsLeft = 29 - (int) (System.currentTimeMillis() / 1000) % 30;

            totpGenerator = new OtpGenerator();
            // Built here, on the UI thread, because onPostExecute relies on alertDialog being set.
            AlertDialog.Builder builder = new AlertDialog.Builder(PhyOTP.this);
            alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
            progressBar = PhyOTP.this.findViewById(R.id.progressBar4);
            remainingText = PhyOTP.this.findViewById(R.id.remaining);


            nonce = new byte[12];
            SecureRandom sr = new SecureRandom();
            sr.nextBytes(nonce);

        }





        @Override
        public void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);


            String data = "";

            try {

                // The time step changes every 30 seconds, so at 95 seconds since the epoch the
                // step is 3. The HMAC therefore stays fixed within a step, while the fresh nonce
                // still changes the ciphertext on every tick.
                long tm = (int) (System.currentTimeMillis() / 1000) / 30;
                data = Integer.toString((int) tm);
                // The HMAC key is tenantId followed by secretKeyHex; a null tenantId is joined as
                // the text "null".
                data = totpGenerator.hmacSha1Hex(data, tenantId + secretKeyHex);

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                // On failure the tick still goes on, with an empty "otp" value.
                data = "";
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                data = "";
            }

            // String.valueOf turns a null field into the text "null", so every key is always
            // present.
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("otp", String.valueOf(data));
                jsonObject.put("tenantid", String.valueOf(tenantId));
                jsonObject.put("location", String.valueOf(location));
                jsonObject.put("ip", String.valueOf(ipAddress));
                jsonObject.put("userid", String.valueOf(userId));
            } catch (JSONException e) {
                e.printStackTrace();
            }



                // Parse the hex secret into the AES key bytes
                int len = secretKeyHex.length();
                // Each pair of hex digits fills one byte; "0aff" gives {0x0a, (byte) 0xff}.
                byte[] secretKeyBytes = new byte[len / 2];
                for (int i = 0; i < len; i += 2) {
                    secretKeyBytes[i / 2] = (byte) ((Character.digit(secretKeyHex.charAt(i), 16) << 4)
                            + Character.digit(secretKeyHex.charAt(i+1), 16));
                }
                // AES accepts only 16, 24 or 32 key bytes (32, 48 or 64 hex digits). Any other
                // length makes cipher.init throw, which the catch below absorbs, so no QR code is
                // drawn.
                SecretKeySpec skeySpec = new SecretKeySpec(secretKeyBytes, 0, secretKeyBytes.length, "AES");


                String plainText = jsonObject.toString();


                try {
                    byte[] keyBytes = skeySpec.getEncoded();
                    // getBytes() uses the platform default charset, which is UTF-8 on Android.
                    byte[] plainTextBytes = plainText.getBytes();
                    // A fresh nonce for each encryption: GCM must never reuse one under a key.
                    new SecureRandom().nextBytes(nonce);

                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

                    final SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");

                    final AlgorithmParameterSpec gcmParameterSpec = new GCMParameterSpec(128, nonce);
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmParameterSpec);

                    // GCM output is the ciphertext followed by the 16-byte (128-bit) tag.
                    byte[] cipherText = cipher.doFinal(plainTextBytes);

                    String cipherTextString = Base64.getEncoder().encodeToString(cipherText);
                    String nonceString = Base64.getEncoder().encodeToString(nonce);
                    // The QR code carries the Base64 nonce beside the ciphertext, because
                    // decryption needs both; "email" holds the stored Person value.
                    JSONObject jsonObjectQR = buildEncryptedPayload(PhyOTP.this, person, cipherTextString, nonceString);

                    showQrCode(PhyOTP.this, jsonObjectQR.toString());


                } catch (Exception e) {
                    // Any failure leaves the previous QR image in place until the next tick.
                    e.printStackTrace();
                }





            if (secondsLeft == 0) {
                secondsLeft = 29;
            }

            // Gives 1 to 30, not 0 to 29: at 95 seconds, 95 % 30 is 5, so 25 seconds remain, and
            // exactly on a boundary it shows 30.
            int seconds = 30 - (int) (System.currentTimeMillis() / 1000) % 30;

            // With a maximum of 30, the bar's fill is the share of the current step still
            // remaining.
            progressBar.setMax(30);
            progressBar.setProgress(seconds);
            remainingText.setText(getString(R.string.remaing_text) + " "+seconds+" " + getString(R.string.remeaning_sec));

        }



    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        // The task loop sees this flag on its next pass and ends normally, so onPostExecute shows
        // the refresh dialog.
        this.inBackground = true;
    }

    /**
     * Returning after a stop cancels the task, and onCancelled moves to TenantsPage. A task that
     * already ended left its refresh dialog; with no task yet, the screen stays.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        if (this.inBackground && this.refreshTask != null)
            this.refreshTask.cancel(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the process-wide lifecycle would keep calling into a destroyed activity.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }


    public static void showQrCode(PhyOTP activity, String payload) {
        // An empty payload draws nothing and keeps the old image.
        if (payload.length() > 0) {

            WindowManager manager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);

            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            int smallerDimension = width < height ? width : height;
            // The QR side is three quarters of the shorter screen side; on 1080×2340 that is 810
            // pixels.
            smallerDimension = smallerDimension * 3 / 4;


            QrEncoder qrCodeEncoder = new QrEncoder(payload, null, "TEXT_TYPE", smallerDimension);
            try {
                Bitmap bitmap = qrCodeEncoder.encode();
                activity.qrImage.setImageBitmap(bitmap);

            } catch (Exception e) {
                Log.v("QR::", e.toString());
            }
        }
    }

    /**
     * Builds the outer JSON encoded into the QR code; "iv" holds the Base64 nonce and "enc_data"
     * the Base64 ciphertext with its tag.
     */
    public static JSONObject buildEncryptedPayload(PhyOTP activity, String email, String encData, String iv) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("email", String.valueOf(email));
            jsonObject.put("iv", String.valueOf(iv));
            jsonObject.put("enc_data", String.valueOf(encData));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;

    }




}
