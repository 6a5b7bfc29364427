package com.example.ttsecurify.id.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import appserver.AppServer;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import qr.QrEncoder;
import testsupport.StandIn;

/** Codes shown to the scanner stand-in's camera, as a user points the phone at them. */
@RunWith(RobolectricTestRunner.class)
public class QRReaderTest {
    private static final String EMAIL = "ann@example.org";
    private Context context;
    private AppServer server;
    private QRReader reader;
    private final List<ActivityController<QRReader>> readers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.start(context);
        TOTPPageTest.whiteBoxTable(context);
        String token = server.state().addUser(EMAIL);
        context.getSharedPreferences("PREFS", 0).edit().putString("Person", EMAIL)
                .putString("device_credential_token", token).commit();
    }

    @After
    public void tearDown() {
        for (ActivityController<QRReader> c : readers) {
            c.pause();
        }
        server.stop();
    }

    private void scan(String text) throws Exception {
        ActivityController<QRReader> controller = Robolectric.buildActivity(QRReader.class).setup();
        readers.add(controller);
        reader = controller.get();
        StandIn.waitFor(() -> reader.scannerView.cameraWrapper != null);
        assertTrue(reader.scannerView.cameraWrapper.camera.onFrame(new QrEncoder(text, null, "TEXT_TYPE", 300).encode()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertBackOnTenantsPage() throws Exception {
        StandIn.waitFor(reader::isFinishing);
        assertEquals(TenantsPage.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    private String latestDialogMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void otpauthUriStoresTheSecretAndRegistersTheService() throws Exception {
        scan("otpauth://totp/GitHub:ann?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&issuer=GitHub");
        assertBackOnTenantsPage();

        JSONObject entry = server.state().tenants(EMAIL).getJSONObject(0);
        assertEquals("GitHub", entry.getString("tenant"));
        String userId = entry.getString("userid");
        assertTrue(context.getSharedPreferences("PREFS", 0).getBoolean(userId + "is_whitebox", false));
        assertTrue(context.getFileStreamPath(userId + "Otp.txt").length() > 0);
    }

    @Test
    public void otpauthUriWithoutIssuerRegistersWithABlankName() throws Exception {
        scan("otpauth://totp/ann?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ");
        assertBackOnTenantsPage();
        assertEquals("", server.state().tenants(EMAIL).getJSONObject(0).getString("tenant"));
    }

    @Test
    public void aFailedRegistrationIsSentOnceMore() throws Exception {
        server.failNext("register_user_to_tenant_from_mobile", 1);
        scan("otpauth://totp/GitHub:ann?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&issuer=GitHub");
        assertSentOnceMoreAndBackOnTenantsPage(2);

        String code = "https://otp.acme.test/join?code=JN4281&tenant=acme";
        server.state().addRegistrationCode(code, "Acme Corp");
        server.failNext("register_user_to_tenant_from_mobile", 1);
        scan(code);
        assertSentOnceMoreAndBackOnTenantsPage(4);
        assertEquals(2, server.state().tenants(EMAIL).length());
    }

    private void assertSentOnceMoreAndBackOnTenantsPage(int calls) throws Exception {
        assertBackOnTenantsPage();
        StandIn.settle();
        assertEquals(calls, server.calls("register_user_to_tenant_from_mobile"));
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    @Test
    public void strayPercentIsKeptAsScannedAndBracesThatAreNoJsonAreIgnored() throws Exception {
        String code = "https://otp.acme.test/join?code=JN%ZZ&tenant=acme";
        server.state().addRegistrationCode(code, "Acme Corp");
        scan(code);
        assertBackOnTenantsPage();

        scan("{not json}");
        assertFalse(reader.isFinishing());
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    @Test
    public void registrationCodeJoinsThatTenant() throws Exception {
        String code = "https://otp.acme.test/join?code=JN4281&tenant=acme";
        server.state().addRegistrationCode(code, "Acme Corp");
        scan(code);
        assertBackOnTenantsPage();
        assertEquals("Acme Corp", server.state().tenants(EMAIL).getJSONObject(0).getString("tenant"));
    }

    @Test
    public void qrLoginIsApprovedWithASignedAnswer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        server.state().setPublicKey(EMAIL, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        TOTPPageTest.write(context, "confirmation_private_key.txt",
                Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("tenants", "[{\"tenantName\":\"Acme\",\"userId\":\"" + EMAIL + "\",\"tenantId\":\"42\"}]").commit();
        long session = server.state().addNotification(EMAIL, "42", EMAIL, "Sign in", "qr");
        String validTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(new Date().getTime() + 3_600_000L));

        scan(new JSONObject().put("qr_type", "2").put("tenantid", "42").put("tenantname", "Acme")
                .put("sessionid", String.valueOf(session)).put("userid", EMAIL).put("valid_time", validTime).toString());

        StandIn.waitFor(reader::isFinishing);
        assertEquals("success", server.state().notificationStatus(session));
        assertEquals(reader.getString(R.string.fcm_confirmed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inTurkishAQrLoginIsApprovedAndOneWithAnUnreadableTimeRefused() throws Exception {
        // the app's language is also the number format: Turkish writes a decimal comma
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("language_key", "tr").commit();
        qrLoginIsApprovedWithASignedAnswer();

        long session = server.state().addNotification(EMAIL, "42", EMAIL, "Sign in", "qr");
        scan(new JSONObject().put("qr_type", "2").put("tenantid", "42").put("tenantname", "Acme")
                .put("sessionid", String.valueOf(session)).put("userid", EMAIL).put("valid_time", "tomorrow").toString());
        StandIn.waitFor(reader::isFinishing);
        assertEquals(reader.getString(R.string.qr_Date_Invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("pending", server.state().notificationStatus(session));
    }

    @Test
    public void wrongKeyAndUnknownCodeAreRefused() throws Exception {
        scan("otpauth://totp/GitHub:ann?secret=GEZDGNBVGY3TQOJ8&issuer=GitHub");
        assertEquals(context.getString(R.string.wrong_key), latestDialogMessage());

        scan("https://otp.acme.test/join?code=NOPE&tenant=acme");
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null
                && latestDialogMessage().equals(context.getString(R.string.wrong_qr)));
        assertEquals(new JSONArray().length(), server.state().tenants(EMAIL).length());
    }
}
