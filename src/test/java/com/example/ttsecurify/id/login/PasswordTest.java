/*
 * Covers creating a password on CreatePassword and resetting or changing it through
 * ForgotPassword, with the StandIn server recording saved hashes, mailed codes and call counts.
 * setUp starts the server, stores the user's email and token in PREFS and clears the static
 * CreatePassword.source. Each flow is then driven screen by screen, with the intent one screen
 * starts used to build the next. storedHash reads what landed in usr_password, and next waits for
 * a screen's asynchronous start before taking its intent. Failure tests make one named server call
 * fail, then check that it is sent once more and that only one onward start follows.
 */
package com.example.ttsecurify.id.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import appserver.AppServer;

import com.example.ttsecurify.id.StartActivity;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mindrot.jbcrypt.BCrypt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

/** Create and change the password (CreatePassword, ForgotPassword), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private static final String EMAIL = "user@mail.test";
    private Application app;
    private AppServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        // CreatePassword.source is static and the app sets it, as the last test shows, so it is
        // reset here for every test to start from the same value.
        CreatePassword.source = "";
        prefs = app.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefs.edit().putString("Person", EMAIL).putString("device_credential_token", server.state().addUser(EMAIL)).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String storedHash() throws Exception {
        File file = new File(app.getFilesDir(), "usr_password");
        // Null when no file exists, so a refused password can be told from a saved one; the hash
        // is read as ASCII, as written.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII) : null;
    }

    private static Intent next(Activity activity) throws Exception {
        // Starts follow server replies, so this polls for one; getNextStartedActivity then takes
        // it off the shadow's queue, so each intent is returned only once.
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The two fields are the password and its repeat; the click submits both.
     */
    private static CreatePassword create(Intent intent, String first, String second) {
        CreatePassword screen = Robolectric.buildActivity(CreatePassword.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.password_field)).setText(first);
        ((EditText) screen.findViewById(R.id.password_field_again)).setText(second);
        screen.findViewById(R.id.button_create).performClick();
        return screen;
    }

    @Test
    public void newPasswordIsSavedOnTheServerThenInUsrPassword() throws Exception {
        CreatePassword screen = create(new Intent(app, CreatePassword.class), "new pass", "new pass");

        Intent next = next(screen);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        String hash = storedHash();
        // The local file holds the very hash the server holds, and that hash verifies against the
        // typed password.
        assertEquals(server.state().hashValue(EMAIL), hash);
        assertTrue(BCrypt.checkpw("new pass", hash));
        assertTrue(prefs.getBoolean("pw_is_active", false));
    }

    @Test
    public void mismatchedPasswordsAreRefused() throws Exception {
        // The texts differ only in the case of the last letter, which is enough for a refusal.
        create(new Intent(app, CreatePassword.class), "new pass", "new pasS");

        assertEquals(app.getString(R.string.password_field_error), ShadowToast.getTextOfLatestToast());
        // Nothing is written locally, and the password-login flag stays off.
        assertNull(storedHash());
        assertEquals("", server.state().hashValue(EMAIL));
        assertFalse(prefs.getBoolean("pw_is_active", false));
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        // textView opens a confirm dialog; its positive button asks the server to mail a code.
        login.findViewById(R.id.textView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent forgotIntent = next(login);
        assertEquals(ForgotPassword.class.getName(), forgotIntent.getComponent().getClassName());

        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, forgotIntent).setup().get();
        forgot.codeField.setText(server.state().emailCode(EMAIL));
        forgot.findViewById(R.id.button_forgotPassword).performClick();
        Intent createIntent = next(forgot);
        assertEquals(CreatePassword.class.getName(), createIntent.getComponent().getClassName());

        // Reached through the forgot flow, creating the password leads to TenantsPage, not to
        // StartActivity as in the first test.
        CreatePassword screen = create(createIntent, "new pass", "new pass");
        assertEquals(TenantsPage.class.getName(), next(screen).getComponent().getClassName());
        assertTrue(BCrypt.checkpw("new pass", storedHash()));
        assertEquals(server.state().hashValue(EMAIL), storedHash());
    }

    @Test
    public void aFailedPasswordSaveIsSentOnceMore() throws Exception {
        // The first save fails; the screen still moves on to StartActivity, and the retry makes 2
        // calls.
        server.failNext("save_hash_value", 1);
        CreatePassword screen = create(new Intent(app, CreatePassword.class), "new pass", "new pass");

        assertEquals(StartActivity.class.getName(), next(screen).getComponent().getClassName());
        settle();
        assertEquals(2, server.calls("save_hash_value"));
        // After settling, no second start has come from the retry.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A failed mail request reopens the forgot-password dialog once; a failed code check is sent once more. */
    @Test
    public void failedForgotPasswordRequestsAreSentOnceMore() throws Exception {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        server.failNext("send_forget_password_mail", 1);
        // With the first mail failing, the screen shows the dialog a second time instead of moving
        // on.
        login.findViewById(R.id.textView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the second dialog, then settles so that a third would be counted.
        StandIn.waitFor(() -> ShadowDialog.getShownDialogs().size() > 1);
        settle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second confirmation sends the mail again, which succeeds and starts ForgotPassword.
        Intent forgotIntent = next(login);
        assertEquals(2, server.calls("send_forget_password_mail"));

        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, forgotIntent).setup().get();
        forgot.codeField.setText(server.state().emailCode(EMAIL));
        // Only the code check fails now; the screen still starts CreatePassword once, and the
        // check is sent again, making 2 calls.
        server.failNext("confirm_email", 1);
        forgot.findViewById(R.id.button_forgotPassword).performClick();
        assertEquals(CreatePassword.class.getName(), next(forgot).getComponent().getClassName());
        settle();
        assertEquals(2, server.calls("confirm_email"));
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }

    /** Lets any further replies arrive. */
    private static void settle() throws Exception {
        StandIn.settle();
    }

    @Test
    public void passwordChangeConfirmsTheCurrentPassword() throws Exception {
        // A current password hash for the change check to compare against.
        try (OutputStream out = app.openFileOutput("usr_password", Context.MODE_PRIVATE)) {
            out.write(BCrypt.hashpw("old pass", BCrypt.gensalt(4)).getBytes(StandardCharsets.US_ASCII));
        }
        // In this mode the code field takes the current password, checked against usr_password;
        // the start is asserted right after the click, with no wait.
        ForgotPassword.source = "changePWD";
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();

        forgot.codeField.setText("old pass");
        forgot.findViewById(R.id.button_forgotPassword).performClick();

        assertEquals(CreatePassword.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
        // ForgotPassword sets the static CreatePassword.source on its way on.
        assertEquals("Forgot", CreatePassword.source);
    }
}
