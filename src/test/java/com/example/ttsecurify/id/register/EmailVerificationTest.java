package com.example.ttsecurify.id.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.crypto.WhiteBoxCrypto;
import app.events.store.ApiCallback;
import app.events.store.ApiClient;

import appserver.AppServer;

import com.android.volley.VolleyError;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

/** E-mail verification: the code the server mailed, up to the tenant list. */
@RunWith(RobolectricTestRunner.class)
public class EmailVerificationTest {
    /**
     * One address keys everything: the server's stored code, device token and user id are all
     * looked up by it, and it is also the "email" extra the screen receives.
     */
    private static final String EMAIL = "ada@example.com";
    private Context app;
    private AppServer server;
    private EmailVerification screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** RegisterUser's step before this screen: register_to_mobile has the server mail a code. */
    private String mailCode() throws Exception {
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda can
        // read, because captured locals must be effectively final.
        boolean[] done = new boolean[1];
        // Both callbacks set the flag, so the wait ends whether the request succeeded or failed.
        // The code is then read from the server's state, not from a mail.
        new ApiClient(app).sendRequest(server.url() + "/register/api/register_to_mobile", new JSONObject().put("email", EMAIL), new ApiCallback() {
            @Override
            public void onResponse(JSONObject response) {
                done[0] = true;
            }

            @Override
            public void onError(VolleyError error) {
                done[0] = true;
            }
        });
        StandIn.waitFor(() -> done[0]);
        return server.state().emailCode(EMAIL);
    }

    /** The screen as RegisterUser opens it. */
    private void open() {
        // "code" carries the phone number, not the mailed code: the first test expects "5551234"
        // back under phoneNumber in the preferences.
        Intent intent = new Intent(app, EmailVerification.class).putExtra("code", "5551234").putExtra("email", EMAIL)
                .putExtra("name", "Ada").putExtra("surname", "Lovelace").putExtra("token", "token");
        // setup() takes the activity through create, start and resume, so its views and fields
        // exist before the test uses them.
        screen = Robolectric.buildActivity(EmailVerification.class, intent).setup().get();
    }

    private void confirmCode(String code) {
        screen.codeInput.setText(code);
        screen.findViewById(R.id.confirmButton).performClick();
    }

    @Test
    public void issuedCodeRegistersTheDeviceAndOpensTenants() throws Exception {
        // a returning user: the tenant joined before comes back with its secret
        server.state().addUser(EMAIL);
        // The final false is passed as is; this test only needs the tenant id the server returns.
        String tenantId = server.state().addTenant(EMAIL, "Acme", false);
        server.state().addLocation(EMAIL, "41.0,29.0");
        String code = mailCode();
        open();
        confirmCode(code);
        SharedPreferences prefs = app.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // The wait covers both the page launch and the saved location count, because the
        // assertions below need both.
        StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null && prefs.contains("count_locations"));

        assertEquals(TenantsPage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The single stored location "41.0,29.0" is split at the comma into latitude0 and
        // longitude0. The suffix 0 is its index, and count_locations is 1.
        assertEquals(1, prefs.getInt("count_locations", 0));
        assertEquals("41.0", prefs.getString("latitude0", ""));
        assertEquals("29.0", prefs.getString("longitude0", ""));
        assertEquals(EMAIL, prefs.getString("Person", ""));
        assertEquals("Ada", prefs.getString("name", ""));
        assertEquals("Lovelace", prefs.getString("surname", ""));
        assertEquals("5551234", prefs.getString("phoneNumber", ""));
        // The device credential token must match the one the server issued for this address when
        // the code was confirmed.
        assertEquals(server.state().deviceToken(EMAIL), prefs.getString("device_credential_token", ""));
        String userId = server.state().userId(EMAIL, tenantId);
        // The preference key is the user id with "is_whitebox" appended.
        assertTrue(prefs.getBoolean(userId + "is_whitebox", false));
        // openFileInput throws if the key file is missing, so this line fails in that case before
        // it reaches the null check.
        assertNotNull(read("tkp_key.txt"));
        // the tenant's secret is stored white-box encrypted: it decrypts to the hex of its Base32 text
        WhiteBoxCrypto crypto = new WhiteBoxCrypto(2);
        // The stored file is Base64 text. The decoded bytes are turned into hex because
        // decrypt_message takes a hex string and its length.
        String hex = crypto.toHex(Base64.getDecoder().decode(read(userId + tenantId + "Otp.txt")));
        // The decrypted text holds fields separated by "---", and the second field is the one
        // kept.
        String plain = crypto.whiteBox.decrypt_message(app.getFilesDir() + "whitebox_table", 8, hex, hex.length(), 0).split("---")[1];
        // That field is decoded from hex twice: the first pass gives UTF-8 text that is itself
        // hex, and the second gives the secret's characters.
        String secret = new String(crypto.fromHex(new String(crypto.fromHex(plain), StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        // The pattern requires 32 characters from the Base32 alphabet, A–Z and 2–7. The secret
        // itself is the failure message, so a mismatch shows what was stored.
        assertTrue(secret, secret.matches("[A-Z2-7]{32}"));
    }

    @Test
    public void aFailedRegistrationOrLocationRequestIsSentOnceMore() throws Exception {
        server.state().addUser(EMAIL);
        // Each endpoint fails once. Exactly 2 calls to each therefore means one retry apiece and
        // no more.
        server.failNext("register", 1);
        server.failNext("get_location", 1);
        String code = mailCode();
        open();
        confirmCode(code);
        StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null && server.calls("get_location") >= 2);
        // settle gives any further retries a chance to happen before the counts are read.
        StandIn.settle();

        assertEquals(2, server.calls("register"));
        assertEquals(2, server.calls("get_location"));
        // The first started activity is taken off the queue. The null that follows proves the
        // retries did not open a second one.
        shadowOf(screen).getNextStartedActivity();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aFailedConfirmationIsSentOnceMoreAndTheSpinnerStopsWhenRetriesRunOut() throws Exception {
        server.state().addUser(EMAIL);
        String code = mailCode();
        open();
        View spinner = screen.findViewById(R.id.progressBar_email);
        // Four failures in a row use up every attempt of one press: 4 calls, the spinner is hidden
        // and no activity starts.
        server.failNext("confirm_email", 4);
        confirmCode(code);
        StandIn.waitFor(() -> server.calls("confirm_email") == 4 && spinner.getVisibility() == View.GONE);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // On the second press one failure and then a success give 2 more calls, so the total is 4
        // + 2 = 6.
        server.failNext("confirm_email", 1);
        confirmCode(code);
        StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        StandIn.settle();
        assertEquals(6, server.calls("confirm_email"));
    }

    @Test
    public void aFailedResendClosesItsDialogAndIsSentOnceMore() throws Exception {
        open();
        // Moving the main looper's clock 91 seconds ahead gets past the resend countdown; before
        // it runs out, a press only shows the wait_send toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        // No code has been mailed in this test, so a non-null code means the retried resend
        // reached the server.
        server.failNext("register_to_mobile", 1);
        screen.findViewById(R.id.againButton).performClick();
        StandIn.waitFor(() -> server.state().emailCode(EMAIL) != null);
        StandIn.settle();

        assertEquals(2, server.calls("register_to_mobile"));
        // Every dialog the resend showed must be closed, including the one left behind by the
        // failed attempt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void wrongCodeShowsItsDialog() throws Exception {
        mailCode();
        open();
        // "000000" is not the issued code. A wrong code brings up the error dialog and the server
        // issues no device token for the address.
        confirmCode("000000");
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.email_code_error), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(server.state().deviceToken(EMAIL));
    }

    @Test
    public void resendMailsANewCodeAfterTheCountdown() throws Exception {
        open();
        screen.findViewById(R.id.againButton).performClick();
        // The refusal toast can be read straight after the click, and no code has reached the
        // server.
        assertEquals(app.getString(R.string.wait_send), ShadowToast.getTextOfLatestToast());
        assertNull(server.state().emailCode(EMAIL));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        screen.findViewById(R.id.againButton).performClick();
        StandIn.waitFor(() -> server.state().emailCode(EMAIL) != null);
    }

    /**
     * Reads a file from the app's private storage as ASCII text; the Otp file it reads holds
     * Base64.
     */
    private String read(String name) throws Exception {
        try (FileInputStream in = app.openFileInput(name)) {
            return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
    }
}
