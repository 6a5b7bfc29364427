/*
 * Tests of DynamicURL, where the user types an on-prem code. Each test drives the screen's code
 * field, its buttons, its dialogs or its static checkUrl against an AppServer started in setUp. It
 * then reads PREFS, the sslcert file and the next started activity. setUp registers the code
 * "acme" and two branding colours on the server, builds the screen, and only then points the app
 * and the screen's baseUrl at the server. server.failNext and server.calls let a test make calls
 * fail and then count them.
 */
package com.example.ttsecurify.id.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import appserver.AppServer;

import com.example.ttsecurify.id.register.RegisterUser;
import com.ttsecurify.lock.R;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

/** Server setup: the on-prem code the user types in DynamicURL. */
@RunWith(RobolectricTestRunner.class)
public class DynamicURLTest {
    private Context app;
    /**
     * Started fresh in every setUp and stopped in tearDown, so codes, branding and failure counts
     * never carry over between tests.
     */
    private AppServer server;
    private SharedPreferences prefs;
    private DynamicURL screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        // The only code the server knows here; aCodeTheServerRefusesIsReported depends on "nope"
        // never being added.
        server.state().addUrlCode("acme");
        // The first test checks both colours: AndroidNavbarColor must be copied into PREFS, and
        // RejectCancelButton must end up as the reset button's text colour.
        server.state().setWhiteLabel("acme", "AndroidNavbarColor", "#0b6e4f");
        server.state().setWhiteLabel("acme", "RejectCancelButton", "#c0392b");
        prefs = app.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // setup() runs create, start and resume, so whatever the screen writes while starting is
        // already written before the lines below overwrite it.
        screen = Robolectric.buildActivity(DynamicURL.class).setup().get();
        // the screen writes the default server; here the default server is the stand-in
        StandIn.pointAt(app, server);
        // Assigned on the live instance because onCreate has already run by now.
        screen.baseUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void onPremCodeConnectsSavesBrandingAndOpensRegistration() throws Exception {
        screen.urlEditText.setText("acme");
        screen.changeButton.performClick();
        // ProgressDialog is a subclass of AlertDialog, so the progress dialog shown while the
        // request runs would also count as the latest dialog; the condition waits for the next,
        // non-progress one.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        AlertDialog connected = ShadowAlertDialog.getLatestAlertDialog();
        // Expected text is the typed code, a space, then the connected string.
        assertEquals("acme " + app.getString(R.string.connected),
                ((TextView) connected.findViewById(android.R.id.message)).getText().toString());
        assertEquals("acme", prefs.getString("OnPremCode", ""));
        assertEquals(server.url(), prefs.getString("dynamic_url", ""));
        assertEquals(server.hostname(), prefs.getString("dynamic_hostname", ""));
        assertEquals("acme", prefs.getString("display_name", ""));
        // The server's PEM certificate must be written to the app-private file sslcert.
        assertEquals(server.certificatePem(), readFile("sslcert"));
        // the code's own branding
        assertEquals("#0b6e4f", prefs.getString("AndroidNavbarColor", ""));
        assertEquals(Color.parseColor("#c0392b"), screen.resetButton.getCurrentTextColor());

        connected.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive click posts its work to the main looper, which must be idled before the
        // started activity can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegisterUser.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFailedHostLookupOrCodeCheckIsSentOnceMore() throws Exception {
        server.failNext("get_host", 1);
        // Each of the two calls fails once; two calls of each mean each failed call was sent
        // exactly once more, and no further.
        server.failNext("check_url", 1);
        screen.urlEditText.setText("acme");
        screen.changeButton.performClick();
        // OnPremCode is written only after a successful check, so this waits for the retried calls
        // to succeed; settle then lets any surplus call land before the counts are read.
        StandIn.waitFor(() -> "acme".equals(prefs.getString("OnPremCode", "")));
        StandIn.settle();
        assertEquals(2, server.calls("get_host"));
        assertEquals(2, server.calls("check_url"));
    }

    @Test
    public void aCodeTheServerRefusesIsReported() throws Exception {
        // Calls the static check directly with a code the server never registered, bypassing the
        // text field.
        DynamicURL.checkUrl(screen, server.url(), "nope", new JSONObject().put("url_code", "nope"));
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.email_code_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("OnPremCode", ""));
    }

    @Test
    public void emptyCodeIsRefused() throws Exception {
        screen.urlEditText.setText("");
        screen.changeButton.performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.email_code_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("OnPremCode", ""));
        // An empty code must start nothing; the screen stays put.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void resetReturnsToTheDefaultServer() throws Exception {
        // Both values differ from what reset should leave behind, so the assertions below show
        // that reset really changed them.
        prefs.edit().putString("OnPremCode", "acme").putBoolean("original_enabled", true).commit();
        screen.resetButton.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Default", prefs.getString("OnPremCode", ""));
        assertEquals(false, prefs.getBoolean("original_enabled", true));
        // After reset, neither the URL nor the certificate may still be the server's.
        assertEquals(false, prefs.getString("dynamic_url", "").equals(server.url()));
        assertEquals(false, readFile("sslcert").equals(server.certificatePem()));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegisterUser.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Reads a whole app-private file as US-ASCII; a missing file makes openFileInput throw, which
     * fails the test instead of comparing.
     */
    private String readFile(String name) throws Exception {
        try (FileInputStream in = app.openFileInput(name)) {
            return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
    }
}
