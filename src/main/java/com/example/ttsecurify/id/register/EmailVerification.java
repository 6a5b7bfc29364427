/*
 * Runs the email-code step of registration. The screen shows the address the code was sent to,
 * runs a 90-second countdown that locks resending until it ends, and colors its views from
 * ColorThemeApplier. Confirming posts the typed code with the email. On success it stores any
 * returned hash, posts a location request, generates an RSA key pair and a native whitebox table,
 * saves the private key to app files, and passes the public key and user details to
 * postRegistration. Every server URL is built from the "dynamic_url" preference read in onCreate,
 * so onCreate must run before any request method.
 */
package com.example.ttsecurify.id.register;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.crypto.WhiteBoxCrypto;
import app.events.store.ApiCallback;
import app.events.store.ApiClient;
import app.logging.DismissClickListener;
import app.logging.ToastHelper;
import app.register.callbacks.LocationSaveCallback;
import app.register.callbacks.TenantSaveCallback;
import app.tenant.ColorThemeApplier;
import app.tenant.PollState;
import app.ui.LocaleUtils;
import com.android.volley.VolleyError;
import app.util.StringBuilders;
import app.whitebox.WhiteBoxSpace;

import com.example.ttsecurify.id.whitebox.WhiteBoxNdk;
import com.ttsecurify.lock.R;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailVerification extends AppCompatActivity {
    /**
     * Overwritten from the "email" intent extra in onCreate, OnaylaClicked and sendAgainClicked,
     * and sent as the email field of every request body.
     */
    public String email;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public TextView countDownText;

    public ImageView illustrationView;

    public View contentView;

    public WhiteBoxCrypto cryptoHelper;

    public ImageView logoView;
    public ColorThemeApplier themeHelper;
    public Geocoder geocoder;
    public List<Address> addresses;
    public ImageView backButtonImage;
    public TextView registerTitleText;
    public EditText codeEditText;
    public Button confirmButton;

    public EditText codeInput;
    /**
     * Shared by the error handlers of the confirm and resend requests, which re-invoke their click
     * handler only while retryState is not active and its retry() returns true.
     */
    public PollState retryState;
    /**
     * Starts false, so the resend button only shows a wait toast until the countdown's onFinish
     * sets it; a successful resend sets it false again and restarts the timer.
     */
    public Boolean resendEnabled = false;
    public CountDownTimer countDownTimer;

    public Context context;

    /**
     * Read from the "dynamic_url" preference with an empty default, in which case each request URL
     * is just its path, such as "/register/api/confirm_email".
     */
    public String baseUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        try {
            // Looks up this activity's own manifest label and applies it as the title only when
            // one is declared, since labelRes is 0 when none is set.
            ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            int labelRes = ai.labelRes;
            if (labelRes != 0) {
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_email_verification);
        // Its whiteBox member is cast to WhiteBoxNdk for table generation in OnaylaClicked and for
        // encryptWithWhiteBox.
        cryptoHelper = new WhiteBoxCrypto(2);
        prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        baseUrl = prefs.getString("dynamic_url", "");

        Intent intent = getIntent();
        email = intent.getStringExtra("email");

        TextView emailTextView = findViewById(R.id.sended_mail_text);
        countDownText = findViewById(R.id.count_down);
        illustrationView = findViewById(R.id.imageView12);

        String mailSentMessage = getString(R.string.sended_mail_txt) + " " + email;
        emailTextView.setText(mailSentMessage);

        // Counts down 90 seconds in 1-second ticks, and each tick shows whole seconds by integer
        // division, so 45500 ms remaining shows "45"; onFinish replaces the text and unlocks
        // resending.
        countDownTimer = new CountDownTimer(90000, 1000) {
            public void onTick(long millisUntilFinished) {
                countDownText.setText((millisUntilFinished / 1000) + " " + getString(R.string.seconds));
            }

            public void onFinish() {
                countDownText.setText(getString(R.string.send_again_viable));
                resendEnabled = true;
            }
        }.start();

        codeInput = findViewById(R.id.edt_code);

        geocoder = new Geocoder(this, Locale.getDefault());


        retryState = new PollState();
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        themeHelper = new ColorThemeApplier(this);
        registerTitleText= findViewById(R.id.register_title_text);
        countDownText = findViewById(R.id.count_down);

        emailTextView.setText(getString(R.string.sended_mail_txt) + " " + email);
        logoView = findViewById(R.id.start_logo);
        backButtonImage = findViewById(R.id.back_button_image);
        codeEditText = findViewById(R.id.edt_code);
        confirmButton = findViewById(R.id.confirmButton);
        Button againButton = findViewById(R.id.againButton);
        TextView[] textViews = {registerTitleText,countDownText};
        int color;

        // "null" is the fallback when the key is absent, so a missing, empty, "Default" or literal
        // "null" OnPremCode all take the default-design branch.
        String onPremCode = themeHelper.preferences.getString("OnPremCode", "null");

        if (onPremCode.equals("Default") || onPremCode.equals("null") || onPremCode.isEmpty()) {
            // Runs before any color field is read below, so this branch styles every view from
            // whatever this call leaves in themeHelper.
            themeHelper.resetDefaultDesign(this);
            // Replacing "#" with "#40" turns a "#RRGGBB" color into the ARGB form "#40RRGGBB" with
            // a partial alpha byte, so "#1A2B3C" becomes "#401A2B3C" and the circles draw
            // translucent.
            String primaryIconColor = themeHelper.cloudPrimaryIconColor.replace("#", "#40");
            String secondaryIconColor = themeHelper.cloudSecondaryIconColor.replace("#", "#40");
            themeHelper.updateShapeColor(primaryIconColor, "tenants_circle", contentView, this);
            themeHelper.updateShapeColor(secondaryIconColor, "tenant_circle_corporate", contentView, this);
            themeHelper.updateShapeColor(themeHelper.navbarColor, "register_shape", contentView, this);
            themeHelper.updateShapeColor(themeHelper.buttonTextColor, "register_btn_shape", contentView, this);
            themeHelper.updateShapeColor(themeHelper.rejectButtonColor, "resetbutton", contentView, this);
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, so a
            // malformed theme color stops onCreate here or at any later parseColor.
            color = Color.parseColor(themeHelper.buttonTextColor);
            themeHelper.applyBackground(this, contentView);
            backButtonImage.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(themeHelper.buttonTextColor)));
            illustrationView.setBackgroundResource(R.drawable.register_shape);
            for (TextView textView : textViews) {
                textView.setTextColor(color);

            }

            emailTextView.setTextColor(Color.parseColor(themeHelper.formTitleColor));
            confirmButton.setTextColor(Color.parseColor(themeHelper.rejectButtonColor));
            confirmButton.setBackground(ContextCompat.getDrawable(this, R.drawable.register_btn_shape));
            againButton.setTextColor(Color.parseColor(themeHelper.formTextColor));
            againButton.setBackground(ContextCompat.getDrawable(this, R.drawable.resetbutton));
            codeEditText.setTextColor(Color.parseColor(themeHelper.linkColor));
            codeEditText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(themeHelper.formTitleColor)));


            // Repaints the corporate circle with the opaque secondary color, replacing the
            // translucent value set above, and paints "tenant_circle" with the opaque primary
            // color.
            themeHelper.updateShapeColor(themeHelper.cloudSecondaryIconColor, "tenant_circle_corporate", contentView, this);
            themeHelper.updateShapeColor(themeHelper.cloudPrimaryIconColor, "tenant_circle", contentView, this);
        } else {

            // Tenant branch: the same styling without resetDefaultDesign, so colors come from what
            // themeHelper already holds; it adds an optional header logo and gives the again
            // button buttonTextColor instead of formTextColor.
            themeHelper.applyBackground(this, contentView);
            String primaryIconColor = themeHelper.cloudPrimaryIconColor.replace("#", "#40");
            String secondaryIconColor = themeHelper.cloudSecondaryIconColor.replace("#", "#40");
            themeHelper.updateShapeColor(primaryIconColor, "tenants_circle", contentView, this);
            themeHelper.updateShapeColor(secondaryIconColor, "tenant_circle_corporate", contentView, this);
            themeHelper.updateShapeColor(themeHelper.navbarColor, "register_shape", contentView, this);
            themeHelper.updateShapeColor(themeHelper.buttonTextColor, "register_btn_shape", contentView, this);
            themeHelper.updateShapeColor(themeHelper.rejectButtonColor, "resetbutton", contentView, this);
            color = Color.parseColor(themeHelper.buttonTextColor);
            // The header logo is stored as a Base64 string in preferences; an empty or absent
            // value keeps the layout's own logo.
            if (!themeHelper.preferences.getString("InAppHeaderLogo", "").isEmpty()) {
                logoView.setImageBitmap(themeHelper.decodeBase64Image(themeHelper.preferences.getString("InAppHeaderLogo", ""), this));
            }
            themeHelper.applyBackground(this, contentView);
            backButtonImage.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(themeHelper.buttonTextColor)));
            illustrationView.setBackgroundResource(R.drawable.register_shape);
            for (TextView textView : textViews) {
                textView.setTextColor(color);

            }

            emailTextView.setTextColor(Color.parseColor(themeHelper.formTitleColor));
            confirmButton.setTextColor(Color.parseColor(themeHelper.rejectButtonColor));
            confirmButton.setBackground(ContextCompat.getDrawable(this, R.drawable.register_btn_shape));
            againButton.setTextColor(Color.parseColor(themeHelper.buttonTextColor));
            againButton.setBackground(ContextCompat.getDrawable(this, R.drawable.resetbutton));
            codeEditText.setTextColor(Color.parseColor(themeHelper.linkColor));
            codeEditText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(themeHelper.formTitleColor)));

            themeHelper.updateShapeColor(themeHelper.cloudSecondaryIconColor, "tenant_circle_corporate", contentView, this);
            themeHelper.updateShapeColor(themeHelper.cloudPrimaryIconColor, "tenant_circle", contentView, this);
        }

    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The base context is replaced by the one LocaleUtils returns before the activity attaches
        // it, so resources this activity resolves through getString come from that context.
        Context context = LocaleUtils.getSavedLocaleContext(newBase);
        super.attachBaseContext(context);
    }

    public void OnaylaClicked(final View v) {

        // The bar is hidden on a rejected code or when no retry follows an error; the success path
        // leaves it showing.
        ProgressBar progressBar = findViewById(R.id.progressBar_email);
        progressBar.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        ApiClient apiClient = new ApiClient(this);

        // This "code" extra is not the typed code; it is forwarded to postRegistration as its
        // onPremCode argument.
        String code = intent.getStringExtra("code");
        email = intent.getStringExtra("email");
        String name = intent.getStringExtra("name");
        String surname = intent.getStringExtra("surname");
        String token = intent.getStringExtra("token");

        String emailErrorMessage = getString(R.string.email_error);
        String codeErrorMessage = getString(R.string.email_code_error);
        String okLabel = getString(R.string.email_ok);

        String confirmationUrl = baseUrl + "/register/api/confirm_email";
        String enteredCode = codeInput.getText().toString();
        JSONObject requestBody = new JSONObject();
        try {
            // String.valueOf turns a missing extra into the text "null" instead of leaving the
            // field out, and the same holds for each String.valueOf in the request bodies below.
            requestBody.put("email", String.valueOf(email));
            requestBody.put("code", enteredCode);
        } catch (JSONException er) {
            er.printStackTrace();
        }


        apiClient.sendRequest(confirmationUrl, requestBody, new ApiCallback() {

            @Override
            public void onResponse(JSONObject response) throws NoSuchAlgorithmException, JSONException {

                // A missing or non-boolean "result" throws JSONException out through the throws
                // clause, so neither branch runs and the progress bar stays visible.
                boolean result = response.getBoolean("result");
                if (result) {

                    String hashValue = response.getString("hash_value");
                    // "user_pw_existed" is set true for any non-empty hash_value; an IOException
                    // from the file write is only logged and does not stop the flag.
                    if (!hashValue.equals("")) {
                        SharedPreferences.Editor editor = getSharedPreferences("PREFS", MODE_PRIVATE).edit();
                        try {
                            OutputStreamWriter writer = new OutputStreamWriter(
                                    EmailVerification.this.openFileOutput("usr_password", MODE_PRIVATE));
                            writer.write(hashValue);
                            writer.close();
                        } catch (IOException e2) {
                            StringBuilders.logError(e2, StringBuilders.create("File write failed: "), "Exception");
                        }
                        editor.putBoolean("user_pw_existed", true);
                        editor.apply();
                    }

                    // getString throws JSONException when this field is absent, which ends the
                    // success path before the location request, the keys and registration.
                    String deviceCredentialToken = response.getString("device_credential_token");
                    // Konum al
                    postLocationRequest(EmailVerification.this, email, deviceCredentialToken);

                    // Creates a fresh 2048-bit RSA pair on each confirmation; the public half is
                    // sent Base64-encoded in its X.509 form, and the private half is saved locally
                    // Base64-encoded in its PKCS#8 form.
                    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                    keyPairGenerator.initialize(2048);
                    KeyPair keyPair = keyPairGenerator.generateKeyPair();
                    PrivateKey privateKey = keyPair.getPrivate();
                    PublicKey publicKey = keyPair.getPublic();
                    String publicKeyEncoded = Base64.getEncoder().encodeToString(publicKey.getEncoded());

                    String whiteboxTablePath = getApplicationContext().getFilesDir().toString();

                    WhiteBoxSpace whiteboxSize= WhiteBoxSpace.Space8;


                    // The file name is appended straight to the files-directory string, and
                    // encryptWithWhiteBox builds the same string, so it can only use a table after
                    // this step has generated one.
                    String whiteboxTable = whiteboxTablePath + "whitebox_table";
                    // Maps Space8 to 8, Space16 to 16 and any other value to 24; the fixed Space8
                    // here gives 8, the same size encryptWithWhiteBox uses.
                    int whiteboxSizeInt = whiteboxSize.equals(WhiteBoxSpace.Space8) ? 8 : (whiteboxSize.equals(WhiteBoxSpace.Space16) ? 16 : 24);

                    // The native reply is split on "---"; if its first two parts do not parse as
                    // doubles, NumberFormatException ends this path before the private key is
                    // saved or registration is sent.
                    String[] tableReply = ((WhiteBoxNdk) cryptoHelper.whiteBox)
                            .generate_table(whiteboxTable, whiteboxSizeInt, 0, 0).split("---");
                    double generationTime = Double.parseDouble(tableReply[0]);
                    double encryptionTime = Double.parseDouble(tableReply[1]);

                    try {
                        OutputStreamWriter writer = new OutputStreamWriter(
                                EmailVerification.this.openFileOutput("confirmation_private_key.txt", MODE_PRIVATE));
                        // openFileOutput with MODE_PRIVATE replaces any earlier file of this name,
                        // so only the newest private key is kept.
                        writer.write(Base64.getEncoder().encodeToString(privateKey.getEncoded()));
                        writer.close();
                    } catch (IOException e2) {
                        StringBuilders.logError(e2, StringBuilders.create("File write failed: "), "Exception");
                    }
                    // "firebase_key" carries the "token" extra; this object and the same client
                    // are also handed to TenantSaveCallback through postRegistration.
                    JSONObject registrationBody = new JSONObject();
                    registrationBody.put("email", String.valueOf(email));
                    registrationBody.put("firstname", String.valueOf(name));
                    registrationBody.put("lastname", String.valueOf(surname));
                    registrationBody.put("device_credential_token", deviceCredentialToken);
                    registrationBody.put("public_key", publicKeyEncoded);
                    registrationBody.put("os", "android");
                    registrationBody.put("firebase_key", String.valueOf(token));
                    postRegistration(EmailVerification.this, apiClient, registrationBody, deviceCredentialToken, code, token, email, name, surname, emailErrorMessage);

                } else {
                    progressBar.setVisibility(View.GONE);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EmailVerification.this);

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // The window background is set on the created dialog before show, and
                    // DismissClickListener closes it when OK is pressed.
                    alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.alerdialog_bg);
                    alertDialog.setMessage(codeErrorMessage);

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, okLabel,
                            new DismissClickListener(alertDialog,4));

                    alertDialog.show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Retrying calls OnaylaClicked again with the same view, which rereads the extras
                // and the typed code and sends a fresh request.
                if (!retryState.active && retryState.retry()) {
                    OnaylaClicked(v);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Encrypts UTF-8 text with the native whitebox: the bytes become a hex string through
     * cryptoHelper, encrypt_message gets the table path, size 8, that hex and its length, and the
     * second "---" part of the reply is hex-decoded into the returned bytes. It needs the table
     * that OnaylaClicked's success path writes at the same path.
     */
    public byte[] encryptWithWhiteBox(String plainText) {

        WhiteBoxSpace whiteboxSize= WhiteBoxSpace.Space8;
        byte[] plaintext;
        String whiteboxTable;

        plaintext = plainText.getBytes(StandardCharsets.UTF_8);

        whiteboxTable = getApplicationContext().getFilesDir() + "whitebox_table";


        byte[] cipherText;

        int whiteboxSizeInt = whiteboxSize.equals(WhiteBoxSpace.Space8) ? 8 : (whiteboxSize.equals(WhiteBoxSpace.Space16) ? 16 : 24);
        String hex = cryptoHelper.toHex(plaintext);

        String[] encryptReply = ((WhiteBoxNdk) cryptoHelper.whiteBox)
                .encrypt_message(whiteboxTable, whiteboxSizeInt, hex, hex.length(), 0).split("---");
        // A reply with fewer than two parts throws ArrayIndexOutOfBoundsException, and a
        // non-numeric first part throws NumberFormatException.
        Double encryptionTime = Double.parseDouble(encryptReply[0]);
        String encryptedHexStr = encryptReply[1];

        cipherText = cryptoHelper.fromHex(encryptedHexStr);


        return cipherText;
    }


    /**
     * Static, so it uses the activity only for baseUrl and the ApiClient; the response is handled
     * by LocationSaveCallback, which gets the activity, email and token.
     */
    public static void postLocationRequest(EmailVerification activity, String email, String deviceCredentialToken) {

        ApiClient apiClient = new ApiClient(activity);

        String locationUrl = activity.baseUrl + "/register/api/get_location";

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("email", String.valueOf(email));
            requestBody.put("device_credential_token", String.valueOf(deviceCredentialToken));
        } catch (JSONException er) {
            er.printStackTrace();
        }

        apiClient.sendRequest(locationUrl, requestBody, new LocationSaveCallback(activity, email, deviceCredentialToken));

    }

    /**
     * The onPremCode parameter receives the "code" intent extra from OnaylaClicked; the same
     * client and request body go to TenantSaveCallback along with the user details.
     */
    public static void postRegistration(
            EmailVerification activity, ApiClient client,
            JSONObject requestBody, String deviceCredentialToken, String onPremCode, String token, String email, String firstname, String lastname, String emailErrorMessage) {

        String registrationUrl = activity.baseUrl + "/register/api/register";

        client.sendRequest(registrationUrl, requestBody, new TenantSaveCallback(activity, deviceCredentialToken, onPremCode, token, email, firstname, lastname, emailErrorMessage, client, requestBody));

    }

    /**
     * The loading dialog opens before resendEnabled is checked, so each path below dismisses it:
     * success, a non-"ok" result, a request error and the locked case.
     */
    public void sendAgainClicked(final View v) {

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (resendEnabled) {
            ApiClient apiClient = new ApiClient(this);

            String resendUrl = baseUrl + "/register/api/register_to_mobile";
            email = getIntent().getStringExtra("email");

            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("email", String.valueOf(email));
            } catch (JSONException er) {
                er.printStackTrace();
            }

            apiClient.sendRequest(resendUrl, requestBody, new ApiCallback() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    String result = response.getString("result");
                    if (result.equals("ok")) {
                        // Cancelling before start throws away the time left, so the full 90
                        // seconds restart, and resending stays locked until onFinish runs again.
                        countDownTimer.cancel();
                        resendEnabled = false;
                        // a new code is on its way: close the loading dialog and count down again
                        progressDialog.dismiss();
                        countDownTimer.start();
                    } else {
                        progressDialog.dismiss();
                        new ToastHelper().showToast(getString(R.string.mail_error), context);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // The dialog is dismissed before any retry because sendAgainClicked opens a
                    // new one on re-entry; with no retry, the error shows no message.
                    progressDialog.dismiss();
                    if (!retryState.active && retryState.retry()) {
                        sendAgainClicked(v);
                    }
                }
            });
        } else {
            progressDialog.dismiss();
            new ToastHelper().showToast(getString(R.string.wait_send), context);

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity goes back by starting RegisterUser and finishing itself rather than relying
        // on the back stack.
        Intent intent = new Intent(EmailVerification.this, RegisterUser.class);
        startActivity(intent);
        finish();
    }

    public void backButtonClicked(View view) {
        Intent intent = new Intent(this, RegisterUser.class); // RegisterUser, ekranınıza gitmek istediğiniz sınıf olmalıdır
        startActivity(intent);
        finish(); // Mevcut aktiviteyi kapat
    }

    public void onMailButtonClicked(View view) {
        // Opens a chooser for ACTION_SEND with the support address preset in EXTRA_EMAIL and an
        // empty chooser title.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
        startActivity(Intent.createChooser(intent, ""));
    }

    public void onPhoneButtonClicked(View view) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:+900000000000"));
        // Without CALL_PHONE the tap only requests the permission with request code 0 and places
        // no call; this method does not place the call after the grant, so the user must tap
        // again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
        } else {
            startActivity(intent);
        }
    }
}
