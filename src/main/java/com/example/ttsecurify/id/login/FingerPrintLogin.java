/*
 * Fingerprint login screen: it applies the colour theme, skips straight to the tenants page while
 * a remembered login is within its expiry window, and otherwise checks the device for a
 * fingerprint sensor, enrolled fingers and a secure lock screen. When the lock screen is secure,
 * it creates an AES key in the Android keystore that requires user authentication, initialises an
 * AES/CBC/PKCS7 cipher with it and passes the cipher, wrapped in a CryptoObject, to
 * FingerprintAuthHandler to run the scan. createFingerprintKey must run before the cipher is
 * initialised, because it is what assigns and loads the keyStore field. The push-notification
 * tenant id is stored in the static pushTenantId just before the scan starts.
 */
package com.example.ttsecurify.id.login;

import app.util.StringBuilders;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.fingerprint.FingerprintAuthHandler;
import app.logging.ToastHelper;
import app.tenant.ColorThemeApplier;
import app.ui.LocaleUtils;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@SuppressWarnings({
        "MissingPermission"
})
public class FingerPrintLogin extends AppCompatActivity {

    // Assigned and loaded by createFingerprintKey, and null until that method has run; onCreate
    // reloads it and reads the key back from it.
    public KeyStore keyStore;
    // Initialised for encryption with the keystore key; because that key requires user
    // authentication, the keystore allows it to be used only after a successful fingerprint
    // authentication through the CryptoObject.
    public Cipher cipher;
    public Context context;
    public View rootView;
    public ImageView logoView,headerImage;
    public TextView titleView;
    // Wraps every checked keystore or generator failure from createFingerprintKey in one type, so
    // onCreate catches a single exception and shows the unsupported message.
    public static class KeyGenerationException extends Exception {
        public KeyGenerationException(Exception e) {
            super(e);
        }
    }
    // Static, so its value outlives this activity instance; it is set from the tenantid_push extra
    // when the launching intent carries pushnotification, and set to null otherwise.
    public static String pushTenantId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        try {
            // Uses the activity's manifest label as the window title when one is declared; a
            // labelRes of 0 means there is none, and setTitle is skipped.
            ActivityInfo info = getPackageManager().getActivityInfo(
                    getComponentName(), PackageManager.GET_META_DATA);
            int labelResource = info.labelRes;
            if (labelResource != 0) {
                setTitle(labelResource);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Window features can only be requested before content is added, so this has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_finger_print_login);
        logoView = findViewById(R.id.start_logo);
        titleView = findViewById(R.id.textView34);
        headerImage = findViewById(R.id.imageView);

        TextView statusLabel = findViewById(R.id.textView2);
        TextView[] labelViews = {titleView, statusLabel};
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Apply the color theme to the views
        ColorThemeApplier colorThemeApplier = new ColorThemeApplier(this);
        String code = colorThemeApplier.preferences.getString("OnPremCode", "");
        // An empty, "Default" or literal "null" OnPremCode takes the else branch, which resets to
        // the default design before colouring the labels; any other code keeps the stored theme
        // and may also swap in a custom header logo.
        if (!code.equals("Default") && !code.equals("null") && !code.isEmpty()) {
            colorThemeApplier.applyBackground(this, rootView);
            // colours each label; the helper returns the next index
            for (int i = 0; i < labelViews.length; ) {
                i = StringBuilders.applyTextColor(colorThemeApplier.rejectButtonColor, labelViews[i], i, 1);
            }
            // The logo is kept as a Base64 string in preferences and is decoded only when that
            // string is non-empty.
            if (!colorThemeApplier.preferences.getString("InAppHeaderLogo", "").isEmpty()) {
                logoView.setImageBitmap(colorThemeApplier.decodeBase64Image(colorThemeApplier.preferences.getString("InAppHeaderLogo", ""), this));
            }
        } else {
            colorThemeApplier.resetDefaultDesign(this);
            colorThemeApplier.applyBackground(this, rootView);
            // colours each label; the helper returns the next index
            for (int i = 0; i < labelViews.length; ) {
                i = StringBuilders.applyTextColor(colorThemeApplier.rejectButtonColor, labelViews[i], i, 1);
            }
        }
        // Runs in both theme branches; Color.parseColor throws if formTitleColor is not a valid
        // colour string.
        headerImage.setColorFilter(Color.parseColor(colorThemeApplier.formTitleColor));

        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        boolean loginStatus = prefs.getBoolean("login_status", false);
        // A remembered login skips fingerprinting while fewer whole hours than expire_length have
        // passed since time_millis. For example, a login saved 5.5 hours ago with expire_length 6
        // gives toHours = 5, which is below 6, so the user goes straight on; at 6 hours or more,
        // or with expire_length missing (0), the flag is cleared in the editor and the fingerprint
        // flow runs.
        if(loginStatus){
            long millis = System.currentTimeMillis() - prefs.getLong("time_millis",0);
            long hours = TimeUnit.MILLISECONDS.toHours(millis);
            long max = prefs.getLong("expire_length",0);
            if (hours >= max) {
                editor.putBoolean("login_status", false);
            }
            else{
                Intent myIntent ;
                // Passes the pushnotification marker and the tenantid_push value on, so the
                // tenants page receives the same push extras this activity was started with.
                if (getIntent().hasExtra("pushnotification")) {
                    myIntent = new Intent(this, TenantsPage.class);
                    String pushTenantId = getIntent().getStringExtra("tenantid_push");
                    myIntent.putExtra("pushnotification", "yes");
                    myIntent.putExtra("tenantid_push", pushTenantId);
                } else {
                    myIntent = new Intent(this, TenantsPage.class);
                }
                startActivity(myIntent);
                // finish together with return ends onCreate here, so no key is created and no scan
                // starts for a remembered login.
                finish();
                return;
            }
        }

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        TextView textView2 = findViewById(R.id.textView2);

        // Without a fingerprint service or sensor the user is sent to the tenants page with a
        // toast; FLAG_ACTIVITY_CLEAR_TOP brings back an existing tenants page in the back stack
        // and closes the activities above it.
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            ToastHelper toast = new ToastHelper();
            toast.showToast(getString(R.string.api_not_support), this.context);
            Intent intent = new Intent(this, TenantsPage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        // The permission and enrolment checks below only set the status text, and a later check
        // overwrites an earlier one; only the lock-screen check decides whether the key and the
        // scan are set up.
        String permission = "android.permission.USE_FINGERPRINT";
        int res = ContextCompat.checkSelfPermission(this, permission);
        if (res != PackageManager.PERMISSION_GRANTED) {
            textView2.setText(getString(R.string.fgpt_no_permission));
        }

        if (!fingerprintManager.hasEnrolledFingerprints()) {
            textView2.setText(getString(R.string.fgpt_no_config));
        }

        // A keystore key that requires user authentication can only be generated once a secure
        // lock screen exists, so key creation sits in this else branch.
        if (!keyguardManager.isKeyguardSecure()) {
            textView2.setText(getString(R.string.fgpt_no_pin));
        }

        else {

            try {
                createFingerprintKey();
            } catch (KeyGenerationException e) {
                e.printStackTrace();
                // Without the key there is nothing to authenticate with.
                textView2.setText(getString(R.string.api_not_support));
                return;
            }

            try {
                // The transformation becomes AES/CBC/PKCS7Padding, matching the block mode and
                // padding the key was generated with; the keystore rejects a cipher that uses any
                // other mode or padding.
                cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException exception) {
                throw new RuntimeException("Failed to get Cipher", exception);
            }


            boolean isInvalidKeyException = false;
            try {
                // The store has to be loaded before getKey; load(null) passes no input stream, as
                // the Android keystore expects.
                keyStore.load(null);
                SecretKey key = (SecretKey) keyStore.getKey("fingerprint_key", null);
                cipher.init(Cipher.ENCRYPT_MODE, key);
            } catch (KeyPermanentlyInvalidatedException exception) {
                // Thrown when the key has been invalidated, for instance after the enrolled
                // fingerprints or the lock screen change; the flag then skips the scan, and the
                // screen stays open without authentication.
                isInvalidKeyException = true;
            } catch (KeyStoreException | CertificateException | UnrecoverableKeyException
                    | IOException | NoSuchAlgorithmException | InvalidKeyException exception) {
                throw new RuntimeException("Failed to init Cipher", exception);
            }

            if (!isInvalidKeyException) {
                if (getIntent().hasExtra("pushnotification")) {
                    pushTenantId = getIntent().getStringExtra("tenantid_push");
                } else {
                    pushTenantId = null;
                }
                FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                FingerprintAuthHandler fingerprintAuthHandler = new FingerprintAuthHandler(this,null, null);
                fingerprintAuthHandler.startAuthentication(fingerprintManager, cryptoObject);
            }
        }
    }

    // Generates an AES key under the alias fingerprint_key for encryption and decryption, limited
    // to CBC with PKCS7 padding and requiring user authentication, and leaves the loaded keystore
    // in the field. Each checked failure is logged and rethrown as KeyGenerationException.
    public final void createFingerprintKey() throws KeyGenerationException {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder("fingerprint_key",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            keyGenerator.generateKey();
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | CertificateException exception) {
            exception.printStackTrace();
            throw new KeyGenerationException(exception);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale, so strings and resources load in the
        // language the user chose.
        super.attachBaseContext(LocaleUtils.getSavedLocaleContext(newBase));
    }
}
