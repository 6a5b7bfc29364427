/*
 * Robolectric tests for the AddTenant screen, each run against a fresh local AppServer from
 * StandIn.start, with preferences set up as a signed-in user. The main test types a code one
 * character at a time into the hidden input and reads it back through the six circle buttons. It
 * then submits the code and follows the started intents into TenantsPage and then TOTPPage to
 * check the new tenant and its codes. Other tests cover a missing stored name and a registration
 * call that fails once; tearDown stops the server so every test starts from a new one.
 */
package com.example.ttsecurify.id.tenant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import appserver.AppServer;

import com.example.ttsecurify.id.otp.TOTPPage;
import com.example.ttsecurify.id.otp.TOTPPageTest;
import com.ttsecurify.lock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.StandIn;

/** Joining a tenant with its six-character code, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddTenantTest {
    /**
     * The user is created on the server under this email and stored as "Person", so later queries
     * such as tenants(EMAIL) must use the same value.
     */
    private static final String EMAIL = "ada@example.org";
    private Application app;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        // commit writes synchronously, so the activity built afterwards already sees the user; the
        // credential token is whatever addUser returned for this email.
        app.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("Person", EMAIL)
                .putString("device_credential_token", server.state().addUser(EMAIL))
                .putString("name", "Ada").putString("surname", "Lovelace").putString("privacy", "True").commit();
        // K7Q2XZ is the only code registered, so K7Q2XW in the first test is refused and K7Q2XZ is
        // accepted.
        server.state().addRegistrationCode("K7Q2XZ", "Acme Bank");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Collects the six circles into one string and shows an empty circle as an underscore; for
     * example, after K7Q2X has been typed it returns K7Q2X_.
     */
    private static String circles(AddTenant add) {
        StringBuilder text = new StringBuilder();
        for (Button b : new Button[]{add.tenantButton1, add.tenantButton2, add.tenantButton3, add.tenantButton4,
                add.tenantButton5, add.tenantButton6}) {
            text.append(b.getText().length() == 0 ? "_" : b.getText());
        }
        return text.toString();
    }

    /**
     * Appends one character per edit, so any listener on the input sees each keystroke separately
     * rather than one pasted string.
     */
    private static void type(AddTenant add, String keys) {
        for (char c : keys.toCharArray()) {
            add.tenantInput.append(String.valueOf(c));
        }
    }

    @Test
    public void addsATenantByCodeAndAWrongCodeClearsTheCircles() throws Exception {
        AddTenant add = Robolectric.buildActivity(AddTenant.class).setup().get();
        type(add, "K7Q2XW");
        assertEquals("K7Q2XW", circles(add));
        add.onTenantClicked(add.tenantButton1);
        // The server answers asynchronously, so the test polls for the error dialog instead of
        // reading it at once.
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.email_code_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog's button, after which both the
        // circles and the input are expected to be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("______", circles(add));
        assertEquals("", add.tenantInput.getText().toString());

        type(add, "K7Q2XY");
        // Deleting the range 5 to 6 drops only the last character, so K7Q2XY becomes K7Q2X_;
        // typing Z then completes the registered code K7Q2XZ.
        add.tenantInput.getText().delete(5, 6);
        assertEquals("K7Q2X_", circles(add));
        type(add, "Z");
        add.onTenantClicked(add.tenantButton1);
        StandIn.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(TenantsPage.class.getName(), next.getComponent().getClassName());

        TenantsPage page = Robolectric.buildActivity(TenantsPage.class, next).setup().get();
        TableLayout table = page.findViewById(R.id.notificationsTable);
        // The tenant list is filled asynchronously, so the test waits until exactly one row is
        // present.
        StandIn.waitFor(() -> table.getChildCount() == 1);
        View row = table.getChildAt(0);
        assertEquals("Acme Bank", ((TextView) row.findViewById(R.id.tenantname_text)).getText().toString());

        // its codes come from the account's own key (stored at registration) and the tenant id
        TOTPPageTest.storeWhiteBox(app, "tkp_key.txt", "5f3a9c");
        // The tenant id is read back from the server state because the expected codes are derived
        // from it.
        String tenantId = server.state().tenants(EMAIL).getJSONObject(0).getString("tenantid");
        // The window for a 30-second period is taken before the click and passed to shownCode with
        // the same period.
        long start = TOTPPageTest.window(30);
        row.performClick();
        Intent otp = shadowOf(page).getNextStartedActivity();
        assertEquals(TOTPPage.class.getName(), otp.getComponent().getClassName());
        TOTPPage codes = Robolectric.buildActivity(TOTPPage.class, otp).setup().get();
        TOTPPageTest.shownCode(codes, start, 30, w -> TOTPPageTest.accountCode(tenantId, "5f3a9c", w));
        codes.backButtonClicked(null);
    }

    @Test
    public void opensWithoutAStoredName() {
        // Only the "name" key is removed, so the rest of the signed-in setup stays in place and
        // the avatar is expected to be empty text.
        app.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().remove("name").commit();
        AddTenant add = Robolectric.buildActivity(AddTenant.class).setup().get();
        assertEquals("", ((TextView) add.findViewById(R.id.avatar)).getText().toString());
    }

    @Test
    public void aFailedCodeIsSentOnceMore() throws Exception {
        // Only the first registration call fails; two calls in total and exactly one tenant show
        // that the retry happened once and did not register twice.
        server.failNext("register_user_to_tenant_from_mobile", 1);
        AddTenant add = Robolectric.buildActivity(AddTenant.class).setup().get();
        type(add, "K7Q2XZ");
        add.onTenantClicked(add.tenantButton1);
        StandIn.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        // settle lets any further requests finish before the counts are read, so a third attempt
        // would be caught.
        StandIn.settle();

        assertEquals(2, server.calls("register_user_to_tenant_from_mobile"));
        assertEquals(1, server.state().tenants(EMAIL).length());
    }
}
