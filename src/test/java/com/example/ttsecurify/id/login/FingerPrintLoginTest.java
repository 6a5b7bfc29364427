package com.example.ttsecurify.id.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.widget.TextView;

import appserver.AppServer;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;

import testsupport.StandIn;

/** Fingerprint login; the device's sensor is Robolectric's fingerprint shadow. */
@RunWith(RobolectricTestRunner.class)
public class FingerPrintLoginTest {
    private static final String EMAIL = "user@mail.test";
    private Application app;
    private AppServer server;
    private SharedPreferences prefs;
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        prefs = app.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // The token addUser returns becomes the device credential, and fp_is_active turns
        // fingerprint login on; commit writes synchronously, so the screen built later sees these
        // values.
        prefs.edit().putString("Person", EMAIL).putString("device_credential_token", server.state().addUser(EMAIL))
                .putBoolean("fp_is_active", true).commit();
        // Security.addProvider appends the provider, but returns -1 and keeps the old one when a
        // provider of that name is already present, which is why tearDown removes it again.
        Security.addProvider(new DeviceKeyStore());
        shadowOf(app).grantPermissions("android.permission.USE_FINGERPRINT");
        // A secure keyguard, the granted permission, detected hardware and one enrolled finger are
        // the conditions for the prompt; the third test turns hardware detection off, and the
        // screen then finishes at once.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // Shadow.extract gives the shadow behind the real FingerprintManager, so events fired on
        // sensor reach the callback the screen registered with it.
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    @After
    public void tearDown() {
        // removeProvider does nothing when the provider is already gone, as after the key-failure
        // test removed it itself.
        Security.removeProvider("AndroidKeyStore");
        server.stop();
    }

    @Test
    public void aRecognisedFingerOpensTheTenantsPage() {
        FingerPrintLogin screen = Robolectric.buildActivity(FingerPrintLogin.class).setup().get();
        // Building and setting up the screen starts nothing by itself; only a sensor result may.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The shadow calls the screen's authentication callback directly, so the results below are
        // checked without waiting.
        sensor.authenticationSucceeds();

        assertEquals(TenantsPage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("login_status", false));
    }

    @Test
    public void threeFailuresSendTheForgotPasswordMail() throws Exception {
        FingerPrintLogin screen = Robolectric.buildActivity(FingerPrintLogin.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        sensor.authenticationFails();
        sensor.authenticationFails();
        // Two failures are not enough: no mail code exists for the user yet.
        assertNull(server.state().emailCode(EMAIL));
        sensor.authenticationFails();

        // The mail request after the third failure is asynchronous, so the test polls for the
        // start; peek leaves the intent in place for the assertion below.
        StandIn.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(ForgotPassword.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The screen records itself in the static ForgotPassword.source before going on.
        assertEquals("FingerprintLogin", ForgotPassword.source);
        assertNotNull(server.state().emailCode(EMAIL));
    }

    /** A screen that finishes at once (a saved login, no fingerprint sensor) makes no key and starts no prompt. */
    @Test
    public void aFinishingScreenStartsNoFingerprintPrompt() {
        // A saved login (login_status with a fresh time_millis and an expire_length) makes the
        // screen finish during setup before any key is made, so cipher stays null.
        prefs.edit().putBoolean("login_status", true).putLong("time_millis", System.currentTimeMillis())
                .putLong("expire_length", 1).commit();
        FingerPrintLogin saved = Robolectric.buildActivity(FingerPrintLogin.class).setup().get();
        assertTrue(saved.isFinishing());
        assertNull(saved.cipher);

        // With the saved login cleared, the missing sensor alone is enough to finish the screen
        // before it makes a cipher.
        prefs.edit().putBoolean("login_status", false).commit();
        sensor.setIsHardwareDetected(false);
        FingerPrintLogin noSensor = Robolectric.buildActivity(FingerPrintLogin.class).setup().get();
        assertTrue(noSensor.isFinishing());
        assertNull(noSensor.cipher);
    }

    @Test
    public void aKeyThatCannotBeMadeShowsThatFingerprintsCannotBeUsed() {
        // Without the provider the key cannot be made, and the screen shows api_not_support
        // instead of starting anything.
        Security.removeProvider("AndroidKeyStore");
        FingerPrintLogin screen = Robolectric.buildActivity(FingerPrintLogin.class).setup().get();

        assertEquals(app.getString(R.string.api_not_support), ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aFailedForgotPasswordMailIsSentOnceMore() throws Exception {
        // failNext makes only the next call of that name fail, so the first mail fails and one
        // retry succeeds.
        server.failNext("send_forget_password_mail", 1);
        FingerPrintLogin screen = Robolectric.buildActivity(FingerPrintLogin.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        for (int i = 0; i < 3; i++) {
            sensor.authenticationFails();
        }

        StandIn.waitFor(() -> shadow.peekNextStartedActivity() != null);
        // settle lets late replies arrive, so a second retry or a second ForgotPassword start
        // would be caught below.
        StandIn.settle();
        // One failed call plus one retry gives exactly 2.
        assertEquals(2, server.calls("send_forget_password_mail"));
        assertEquals(ForgotPassword.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The retry leads to a single ForgotPassword start.
        assertNull(shadow.getNextStartedActivity());
    }

    /** The device's key store, as the host keeps it: an AES key generated under its alias, read back by name. */
    static final class DeviceKeyStore extends Provider {
        /**
         * Static, so every Generator and Store instance reads and writes the same map; nothing
         * here clears it.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        DeviceKeyStore() {
            // Security lookups and removeProvider find the provider by this name, and the
            // key-failure test removes it by the same name.
            super("AndroidKeyStore", "1", "device key store");
            // newInstance is overridden to return a new Store directly, instead of the Service
            // default of loading the named class by reflection; a fresh Store per KeyStore loses
            // nothing, as all state is in KEYS.
            putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Store();
                }
            });
            // Only AES key generation is registered; any other key algorithm asked of this
            // provider is not found.
            putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) {
                    return new Generator();
                }
            });
        }

        static final class Generator extends KeyGeneratorSpi {
            private String alias;
            private SecureRandom random = new SecureRandom();

            @Override
            protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
                // Only the spec's alias is kept; key size, purposes and the given random are
                // ignored, and any other spec type fails with ClassCastException.
                alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            }

            @Override
            protected void engineInit(SecureRandom random) {
                // Without a spec there is no alias to store under, so both other init forms
                // refuse.
                throw new UnsupportedOperationException("needs a KeyGenParameterSpec");
            }

            @Override
            protected void engineInit(int keysize, SecureRandom random) {
                throw new UnsupportedOperationException("needs a KeyGenParameterSpec");
            }

            @Override
            protected SecretKey engineGenerateKey() {
                // 16 random bytes give a 128-bit AES key, which replaces any key already under the
                // alias; without an earlier init the alias is null, which HashMap accepts as a
                // key.
                byte[] bytes = new byte[16];
                random.nextBytes(bytes);
                SecretKey key = new SecretKeySpec(bytes, "AES");
                KEYS.put(alias, key);
                return key;
            }
        }

        static final class Store extends KeyStoreSpi {
            @Override
            public Key engineGetKey(String alias, char[] password) {
                // The password is ignored, and an unknown alias gives null.
                return KEYS.get(alias);
            }

            /**
             * There is nothing to load, since the map is the store, so load(null) on the KeyStore
             * succeeds.
             */
            @Override
            public void engineLoad(InputStream stream, char[] password) {
            }

            @Override
            public boolean engineContainsAlias(String alias) {
                return KEYS.containsKey(alias);
            }

            @Override
            public Enumeration<String> engineAliases() {
                return Collections.enumeration(KEYS.keySet());
            }

            @Override
            public int engineSize() {
                return KEYS.size();
            }

            @Override
            public boolean engineIsKeyEntry(String alias) {
                // Every entry is a secret-key entry, so this check agrees with the alias check.
                return KEYS.containsKey(alias);
            }

            @Override
            public void engineDeleteEntry(String alias) {
                KEYS.remove(alias);
            }

            /**
             * Secret keys carry no certificates or creation date, so these lookups give null.
             */
            @Override
            public Certificate[] engineGetCertificateChain(String alias) {
                return null;
            }

            @Override
            public Certificate engineGetCertificate(String alias) {
                return null;
            }

            @Override
            public Date engineGetCreationDate(String alias) {
                return null;
            }

            /**
             * Keys enter the store only through Generator; direct writes and engineStore refuse.
             */
            @Override
            public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void engineSetCertificateEntry(String alias, Certificate cert) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean engineIsCertificateEntry(String alias) {
                return false;
            }

            @Override
            public String engineGetCertificateAlias(Certificate cert) {
                return null;
            }

            @Override
            public void engineStore(OutputStream stream, char[] password) {
                throw new UnsupportedOperationException();
            }
        }
    }
}
