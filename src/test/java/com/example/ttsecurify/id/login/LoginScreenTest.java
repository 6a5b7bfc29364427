/*
 * Drives the password login screen against the StandIn server. setUp stores the user's email, a
 * server token and the password-login flag in PREFS, and writes a bcrypt hash of "right pass" to
 * the private file usr_password, against which the screen checks typed passwords. The login helper
 * types into passwordField and clicks the login button; tests then read started intents, toasts,
 * PREFS counters and whether the server holds a mail code. The PREFS counter miss_rate_count and
 * limit miss_rate decide when the account locks and the forgot-password mail goes out.
 */
package com.example.ttsecurify.id.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import appserver.AppServer;

import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mindrot.jbcrypt.BCrypt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

/** Password login: the bcrypt hash in usr_password, the session, and the lock after the miss rate. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private static final String EMAIL = "user@mail.test";
    private Application app;
    private AppServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        prefs = app.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefs.edit().putString("Person", EMAIL).putString("device_credential_token", server.state().addUser(EMAIL))
                .putBoolean("pw_is_active", true).commit();
        try (OutputStream out = app.openFileOutput("usr_password", Context.MODE_PRIVATE)) {
            // gensalt(4) is the cheapest bcrypt cost, keeping the test fast; the hash text is
            // written as ASCII bytes.
            out.write(BCrypt.hashpw("right pass", BCrypt.gensalt(4)).getBytes(StandardCharsets.US_ASCII));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void login(LoginScreen screen, String password) {
        screen.passwordField.setText(password);
        // The click checks the text set just above.
        screen.findViewById(R.id.btn_loginScreen).performClick();
    }

    @Test
    public void rightPasswordOpensTenantsAndTheSessionSkipsTheNextLogin() {
        // expire_length gives the session a lifetime, so the second screen built below finds a
        // live login.
        prefs.edit().putLong("expire_length", 1).commit();
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();

        login(screen, "right pass");

        assertEquals(TenantsPage.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("login_status", false));
        // A fresh screen with the saved session goes to TenantsPage without a password and
        // finishes itself.
        LoginScreen again = Robolectric.buildActivity(LoginScreen.class).setup().get();
        assertEquals(TenantsPage.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongPasswordsLockAfterTheMissRateAndSendTheForgotPasswordMail() throws Exception {
        // With miss_rate 1, the first miss only warns (count 1) and the second locks (count 2):
        // the count must pass the limit, not merely reach it.
        prefs.edit().putInt("miss_rate", 1).commit();
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        login(screen, "wrong pass");
        assertEquals(app.getString(R.string.wrong_password2), ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs.getInt("miss_rate_count", 0));
        assertNull(server.state().emailCode(EMAIL));

        // The second miss locks the account, shows the lock status and sends the mail
        // asynchronously, hence the wait.
        login(screen, "wrong pass");
        assertEquals(app.getString(R.string.account_status_lock), ((TextView) screen.findViewById(R.id.account_status)).getText().toString());
        StandIn.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(ForgotPassword.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("LoginScreen", ForgotPassword.source);
        assertNotNull(server.state().emailCode(EMAIL));

        // Once locked, even the right password leads to ForgotPassword rather than TenantsPage.
        login(screen, "right pass");
        StandIn.waitFor(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(ForgotPassword.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedMailOfALockedAccountIsSentOnceMore() throws Exception {
        // A count of 2 already above a limit of 1 makes the account locked from the start.
        prefs.edit().putInt("miss_rate", 1).putInt("miss_rate_count", 2).commit();
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        // Set after the screen is built, so only the mail sent by this login fails.
        server.failNext("send_forget_password_mail", 1);

        login(screen, "right pass");
        StandIn.waitFor(() -> shadow.peekNextStartedActivity() != null);
        StandIn.settle();
        // One failure and one retry make exactly 2 calls and a single ForgotPassword start.
        assertEquals(2, server.calls("send_forget_password_mail"));
        assertEquals(ForgotPassword.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());
    }
}
