/*
 * Drives the screen for adding an entry by hand: a service name plus either an OTP secret or a
 * registration code, submitted with the confirm button to the StandIn server. A base32 secret is
 * stored on the device in a form other than as typed and registered as an other-tenant entry; a
 * code the server knows joins that tenant; bad input is refused with a toast and no request. setUp
 * starts the server, calls TOTPPageTest.whiteBoxTable, stores the user's email and token in PREFS
 * and builds the page. Each success test waits for the page to finish back on TenantsPage before
 * reading what the server recorded.
 */
package com.example.ttsecurify.id.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import appserver.AppServer;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;
import totp.TotpAlgorithm;

@RunWith(RobolectricTestRunner.class)
public class AddManualOTPTest {
    private static final String EMAIL = "ann@example.org";
    private Context context;
    private AppServer server;
    private AddManualOTP page;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.start(context);
        TOTPPageTest.whiteBoxTable(context);
        String token = server.state().addUser(EMAIL);
        context.getSharedPreferences("PREFS", 0).edit().putString("Person", EMAIL)
                .putString("device_credential_token", token).commit();
        // Built last, so the page finds the user already in PREFS.
        page = Robolectric.buildActivity(AddManualOTP.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void confirm(String service, String code) {
        ((EditText) page.findViewById(R.id.service_name_field)).setText(service);
        ((EditText) page.findViewById(R.id.other_tenant_code_field)).setText(code);
        page.findViewById(R.id.txt_confirm).performClick();
    }

    private void assertBackOnTenantsPage() throws Exception {
        // The page finishes only after the asynchronous registration reply, so the test waits on
        // isFinishing.
        StandIn.waitFor(page::isFinishing);
        assertEquals(TenantsPage.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void base32SecretIsStoredEncryptedRegisteredAndGivesItsCode() throws Exception {
        // Lowercase groups separated by spaces are accepted as base32.
        confirm("GitHub", "gezd gnbv gy3t qojq gezd gnbv gy3t qojq");
        assertBackOnTenantsPage();

        JSONObject entry = server.state().tenants(EMAIL).getJSONObject(0);
        assertEquals("GitHub", entry.getString("tenant"));
        // A secret makes an other-tenant entry named as typed.
        assertEquals("True", entry.getString("other_tenant"));
        String userId = entry.getString("userid");
        // The per-entry flag and the file are both keyed by the userid the server gave the entry.
        assertTrue(context.getSharedPreferences("PREFS", 0).getBoolean(userId + "is_whitebox", false));
        String stored = TOTPPage.readPlainFile(null, context, userId + "Otp.txt");
        // The file does not hold the secret's first group in the uppercase form base32 uses.
        assertFalse(stored.contains("GEZD"));

        // The entry's code page decrypts it back to the RFC 6238 appendix B seed.
        long from = System.currentTimeMillis() / 1000 / 30;
        // from is the 30-second step taken before the page is built; the shown code may match it
        // or the step when the text is read, so crossing a boundary in between still passes, e.g.
        // from = 30 at t = 929 s and 31 at t = 931 s.
        Intent intent = new Intent(context, TOTPPage.class).putExtra("tenantid", entry.getString("tenantid"))
                .putExtra("userid", userId).putExtra("_tenant_name", "GitHub").putExtra("_other_tenant", "True")
                .putExtra("is_clipboard_enabled", "True").putExtra("totp_expiration_time", 30);
        TOTPPage totp = Robolectric.buildActivity(TOTPPage.class, intent).setup().get();
        TextView otp = totp.findViewById(R.id.hashfile);
        // The code appears after the page's own asynchronous work, so the test polls for non-empty
        // text.
        StandIn.waitFor(() -> otp.getText().length() > 0);
        totp.backButtonClicked(null);
        byte[] seed = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
        String shown = otp.getText().toString();
        // Computed apart from the page, with six digits and HmacSHA1 over the time step.
        assertTrue(shown, shown.equals(TotpAlgorithm.hotp(seed, from, 6, "HmacSHA1"))
                || shown.equals(TotpAlgorithm.hotp(seed, System.currentTimeMillis() / 1000 / 30, 6, "HmacSHA1")));
    }

    @Test
    public void registrationCodeJoinsThatTenant() throws Exception {
        // The server knows JN4281 as Acme Corp's code, so the typed name Acme gives way to the
        // server's tenant name, and the entry is not an other-tenant one.
        server.state().addRegistrationCode("JN4281", "Acme Corp");
        confirm("Acme", "JN4281");
        assertBackOnTenantsPage();
        JSONArray tenants = server.state().tenants(EMAIL);
        assertEquals("Acme Corp", tenants.getJSONObject(0).getString("tenant"));
        assertEquals("False", tenants.getJSONObject(0).getString("other_tenant"));
    }

    @Test
    public void aFailedRegistrationIsSentOnceMore() throws Exception {
        // The first registration fails and is retried: 2 calls in all.
        server.failNext("register_user_to_tenant_from_mobile", 1);
        confirm("GitHub", "gezd gnbv gy3t qojq gezd gnbv gy3t qojq");
        assertSentOnceMoreAndBackOnTenantsPage(2);

        server.state().addRegistrationCode("JN4281", "Acme Corp");
        // A new page is built, since the first one finished; the expected count of 4 adds up both
        // additions.
        page = Robolectric.buildActivity(AddManualOTP.class).setup().get();
        server.failNext("register_user_to_tenant_from_mobile", 1);
        confirm("Acme", "JN4281");
        assertSentOnceMoreAndBackOnTenantsPage(4);
        // Each retry added its entry only once.
        assertEquals(2, server.state().tenants(EMAIL).length());
    }

    private void assertSentOnceMoreAndBackOnTenantsPage(int calls) throws Exception {
        assertBackOnTenantsPage();
        // Settling first means that any further retry or start would be counted.
        StandIn.settle();
        assertEquals(calls, server.calls("register_user_to_tenant_from_mobile"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAndNonBase32SecretsAreRefused() throws Exception {
        confirm("GitHub", "");
        assertEquals(page.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());

        // 8 and 9 are outside the base32 alphabet of A to Z and 2 to 7, so this is refused as a
        // key.
        confirm("GitHub", "ABCDEFGH89");
        assertEquals(page.getString(R.string.wrong_key), ShadowToast.getTextOfLatestToast());

        // Neither refusal reached the server or left the page.
        assertEquals(0, server.state().tenants(EMAIL).length());
        assertFalse(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
