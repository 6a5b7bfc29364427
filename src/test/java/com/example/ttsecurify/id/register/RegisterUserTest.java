package com.example.ttsecurify.id.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import appserver.AppServer;

import com.example.ttsecurify.id.settings.DynamicURL;
import com.ttsecurify.lock.R;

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

/** Registration: the form in RegisterUser up to EmailVerification. */
@RunWith(RobolectricTestRunner.class)
public class RegisterUserTest {
    private Context app;
    private AppServer server;
    private RegisterUser screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        screen = Robolectric.buildActivity(RegisterUser.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void fill(String name, String surname, String email) {
        screen.nameInput.setText(name);
        screen.surnameInput.setText(surname);
        screen.emailInput.setText(email);
        // The phone number is always "5551234"; the first test expects it back as the "code"
        // extra.
        screen.phoneInput.setText("5551234");
        screen.findViewById(R.id.register_button).performClick();
    }

    /** Waits for a dialog with this message and presses its positive button. */
    private void confirm(int message) throws Exception {
        // The message is compared as text, because the latest dialog may not be the one the test
        // expects yet.
        String text = app.getString(message);
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && text.equals(
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private Intent verificationOpened() throws Exception {
        StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The assertion below checks that the first started activity is EmailVerification.
        Intent[] next = {shadowOf(screen).getNextStartedActivity()};
        assertEquals(EmailVerification.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void formMailsACodeAndOpensVerification() throws Exception {
        fill("Ada", "Lovelace", "ada@example.com");
        // Firebase is not set up here: the app warns and goes on without a token
        confirm(R.string.fcmFailedToken);
        Intent next = verificationOpened();

        assertEquals("ada@example.com", next.getStringExtra("email"));
        assertEquals("Ada", next.getStringExtra("name"));
        assertEquals("Lovelace", next.getStringExtra("surname"));
        // The "code" extra carries the phone field's value.
        assertEquals("5551234", next.getStringExtra("code"));
        assertNotNull(server.state().emailCode("ada@example.com"));
    }

    @Test
    public void aFailedEmailCheckIsSentOnceMore() throws Exception {
        server.failNext("register_to_mobile", 1);
        fill("Ada", "Lovelace", "ada@example.com");
        confirm(R.string.fcmFailedToken);
        // After a failed register_to_mobile the token warning is shown a second time: exactly 2
        // dialogs, one for each attempt. Accepting the second one leads on to verification.
        StandIn.waitFor(() -> ShadowDialog.getShownDialogs().size() > 1);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        confirm(R.string.fcmFailedToken);
        verificationOpened();
        assertEquals(2, server.calls("register_to_mobile"));
    }

    @Test
    public void aFailedServerCheckIsSentOnceMore() throws Exception {
        // The screen built in setUp has already sent one check_url. Waiting for that call first
        // makes the failure land on the next screen's request.
        StandIn.waitFor(() -> server.calls("check_url") == 1);
        server.failNext("check_url", 1);
        screen = Robolectric.buildActivity(RegisterUser.class).setup().get();
        StandIn.waitFor(() -> server.calls("check_url") >= 3);
        StandIn.settle();
        // 1 call from the first screen plus 2 from the second (one failure and one retry) gives 3.
        assertEquals(3, server.calls("check_url"));
    }

    @Test
    public void existingEmailIsConfirmedFirst() throws Exception {
        server.state().addUser("ada@example.com");
        fill("Ada", "Lovelace", "ada@example.com");
        confirm(R.string.fcmFailedToken);
        // For an address the server already knows, an extra warning comes after the token warning
        // and must also be accepted.
        confirm(R.string.register_mail_warning);
        assertEquals("ada@example.com", verificationOpened().getStringExtra("email"));
    }

    @Test
    public void anOnPremiseCodeWithoutPhonesHidesThePhoneField() throws Exception {
        server.state().registerWithoutPhone("acme");
        // commit writes synchronously, so the stored on-premise code is in place when the new
        // screen reads its preferences.
        app.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("OnPremCode", "acme").commit();
        screen = Robolectric.buildActivity(RegisterUser.class).setup().get();
        StandIn.waitFor(() -> screen.phoneInput.getVisibility() == View.GONE);
        // The phone label is hidden together with the input.
        assertEquals(View.GONE, screen.phoneLabel.getVisibility());
    }

    @Test
    public void aWhitelistedEmailIsWarnedOrSentToTheOnPremiseSetup() throws Exception {
        // The second argument decides the path. Ada, with false, gets a warning, accepts it and
        // goes on to verification. Bob, with true, gets the insist warning and is sent to
        // DynamicURL without a code being mailed.
        server.state().addWhitelistCustomer("ada@example.com", false);
        server.state().addWhitelistCustomer("bob@example.com", true);
        fill("Ada", "Lovelace", "ada@example.com");
        // The whitelist warning comes before the token warning.
        confirm(R.string.whitelist_mail_warning);
        confirm(R.string.fcmFailedToken);
        assertEquals("ada@example.com", verificationOpened().getStringExtra("email"));

        fill("Bob", "Smith", "bob@example.com");
        confirm(R.string.whitelist_mail_insist_warning);
        StandIn.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(DynamicURL.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(server.state().emailCode("bob@example.com"));
    }

    @Test
    public void aFailedWhitelistCheckIsSentOnceMore() throws Exception {
        server.failNext("check_whitelist_customer", 1);
        fill("Ada", "Lovelace", "ada@example.com");
        confirm(R.string.fcmFailedToken);
        verificationOpened();
        StandIn.settle();

        // One failure plus one retry gives 2 calls. The null that follows shows only one activity
        // was started.
        assertEquals(2, server.calls("check_whitelist_customer"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void emptyFieldOrBadEmailIsRefused() throws Exception {
        // Validation stops the request before any dialog appears. An empty name gets empty_field,
        // and "ada@example" is refused with invalid_email.
        fill("", "Lovelace", "ada@example.com");
        assertEquals(app.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        fill("Ada", "Lovelace", "ada@example");
        assertEquals(app.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(server.state().emailCode("ada@example.com"));
    }
}
