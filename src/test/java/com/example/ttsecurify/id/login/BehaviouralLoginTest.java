package com.example.ttsecurify.id.login;

import static com.example.ttsecurify.id.behavioural.KeyPadTyping.EMAIL;
import static com.example.ttsecurify.id.behavioural.KeyPadTyping.EMAIL_KEYS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import app.events.store.ApiCallback;
import app.events.store.ApiClient;

import appserver.AppServer;

import com.android.volley.VolleyError;
import com.example.ttsecurify.id.behavioural.KeyPadTyping;
import com.example.ttsecurify.id.behavioural.NumericKeyPad;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

/**
 * The licence check on open always refuses here, so the login tests wait until that answer has
 * been handled (the invalid_bhv dialog is up, its OK not yet pressed) and then log in on the
 * screen as its login button does.
 */
@RunWith(RobolectricTestRunner.class)
public class BehaviouralLoginTest {
    private Context context;
    private AppServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.start(context);
        String token = server.state().addUser(EMAIL);
        prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefs.edit().putString("Person", EMAIL).putString("device_credential_token", token)
                .putBoolean("behavioural_is_active", true).putBoolean("pw_is_active", false).commit();
        // postparam is static and is written by typing; clearing it keeps an entry from an earlier
        // test out of this one.
        BehaviouralLogin.postparam = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 1: the refused licence clears behavioural_is_active, shows invalid_bhv, and its OK closes the screen. */
    @Test
    public void refusedLicenceClosesTheScreen() throws Exception {
        // A stored session is set up, yet the refusal still stops anything from opening.
        prefs.edit().putBoolean("login_status", true).putLong("time_millis", System.currentTimeMillis())
                .putLong("expire_length", 24).commit();
        BehaviouralLogin login = open();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.invalid_bhv), shadowOf(dialog).getMessage().toString());
        // The refusal turns behavioural login off in PREFS before any button is pressed.
        assertFalse(prefs.getBoolean("behavioural_is_active", true));
        assertNull(shadowOf(login).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(login::isFinishing);
    }

    /** Job 4: a typed entry close to the trained ones opens TenantsPage with the session stored. */
    @Test
    public void matchingEntryOpensTenantsWithSessionStored() throws Exception {
        // Two misses are already counted; a match must reset the count to zero.
        prefs.edit().putInt("miss_rate", 3).putInt("miss_rate_count", 2).commit();
        BehaviouralLogin login = open();
        trainWith(login, 70);

        type(login, 70);
        clickLogin(login);
        StandIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(TenantsPage.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("login_status", false));
        assertTrue(prefs.getLong("time_millis", 0) > 0);
        assertEquals(0, prefs.getInt("miss_rate_count", -1));
    }

    /** Job 4: a miss counts; past the miss rate the account locks and the forgot-password mail goes out. */
    @Test
    public void missesLockTheAccountAndSendTheMail() throws Exception {
        // With miss_rate 1, the first miss gives count 1 and the account stays active. The second
        // miss gives 2, which is above the rate, so the account locks and ForgotPassword opens.
        prefs.edit().putInt("miss_rate", 1).putInt("miss_rate_count", 0).commit();
        BehaviouralLogin login = open();
        trainWith(login, 70);

        // After training at 70 ms holds, a 400 ms hold is the rhythm this test relies on to
        // produce a miss.
        type(login, 400);
        clickLogin(login);
        StandIn.waitFor(() -> prefs.getInt("miss_rate_count", 0) == 1);
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.account_status_active), login.bhv_status.getText().toString());

        type(login, 400);
        clickLogin(login);
        StandIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(2, prefs.getInt("miss_rate_count", 0));
        assertEquals(login.getString(R.string.account_status_lock), login.bhv_status.getText().toString());
        assertEquals(ForgotPassword.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The forgot-password mail leaves an e-mail code on the server for this user.
        assertNotNull(server.state().emailCode(EMAIL));
    }

    /** Job 4: an entry whose key times the server cannot read (mode error_input) shows its dialog. */
    @Test
    public void errorInputShowsItsDialog() throws Exception {
        BehaviouralLogin login = open();
        type(login, 70);
        // Empties the key times of the first input entry after typing, so the server gets an entry
        // with no timing data.
        BehaviouralLogin.postparam.getJSONArray("input").getJSONObject(0).put("data", new JSONObject());
        clickLogin(login);
        // Waits until the login's progress dialog has given way to the answer's dialog.
        StandIn.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        assertEquals(login.getString(R.string.email_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(prefs.getBoolean("login_status", false));
    }

    /** A failed forgot-password mail: the confirm dialog comes back once, a direct request is sent once more. */
    @Test
    public void failedForgotPasswordMailsAreSentOnceMore() throws Exception {
        BehaviouralLogin login = open();
        ShadowActivity shadow = shadowOf(login);
        server.failNext("send_forget_password_mail", 1);
        login.onNotLoginClicked(null);
        // Counts the dialogs shown so far, so the one that appears after the failed mail can be
        // told apart.
        int shown = ShadowDialog.getShownDialogs().size();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
        StandIn.settle();
        // Exactly one new dialog: the confirm comes back once after the failure.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> shadow.peekNextStartedActivity() != null);
        // One failed call and one sent from the repeated confirm.
        assertEquals(2, server.calls("send_forget_password_mail"));
        shadow.getNextStartedActivity();

        server.failNext("send_forget_password_mail", 1);
        // Called directly, with no dialog in between; the failure must be followed by one
        // automatic resend, taking the count from 2 to 4.
        login.sendForgotPasswordMail();
        StandIn.waitFor(() -> shadow.peekNextStartedActivity() != null);
        StandIn.settle();
        assertEquals(4, server.calls("send_forget_password_mail"));
        assertEquals(ForgotPassword.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // ForgotPassword opens once, not once per attempt.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void aFailedLoginRequestClosesTheProgressDialog() throws Exception {
        BehaviouralLogin login = open();
        type(login, 70);
        server.failNext("webjs", 1);
        clickLogin(login);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The progress dialog is up as soon as the login is sent.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        StandIn.waitFor(() -> !progress.isShowing());
        // By the time the dialog has closed, the endpoint has been called only once.
        assertEquals(1, server.calls("webjs"));
    }

    /** Opens the screen and waits until its licence answer has been handled. */
    private BehaviouralLogin open() throws Exception {
        BehaviouralLogin login = Robolectric.buildActivity(BehaviouralLogin.class).setup().get();
        // The licence check shows a progress dialog first; once the latest dialog is something
        // else, its answer has been handled.
        StandIn.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return login;
    }

    /** Taps the entry field, types the e-mail on the keypad it opens (hold ms per key) and presses OK. */
    private static void type(BehaviouralLogin login, long hold) {
        // pinButton is static, so the current screen's entry field is reached through the class.
        BehaviouralLogin.pinButton.performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        NumericKeyPad pad = KeyPadTyping.open(intent);
        // Types EMAIL_KEYS with the given hold per key. After OK, BehaviouralLogin.postparam holds
        // this entry, which errorInputShowsItsDialog and trainWith read.
        KeyPadTyping.type(pad, hold, 50, EMAIL_KEYS);
        pad.findViewById(R.id.buttonok).performClick();
    }

    /** The login button beside the entry field. */
    private static void clickLogin(BehaviouralLogin login) {
        ViewGroup row = (ViewGroup) BehaviouralLogin.pinButton.getParent();
        // Relies on the login button being the next child after the entry field in the same
        // parent.
        row.getChildAt(row.indexOfChild(BehaviouralLogin.pinButton) + 1).performClick();
    }

    /** Completes the user's training on the server with five entries typed at this rhythm. */
    private void trainWith(BehaviouralLogin login, long hold) throws Exception {
        AtomicInteger answers = new AtomicInteger();
        for (int i = 0; i < 5; i++) {
            type(login, hold);
            // Each training entry is posted straight to the server's webjs endpoint, bypassing the
            // screen's own login.
            new ApiClient(context).sendRequest(server.url() + "/app/api/webjs", BehaviouralLogin.postparam, new ApiCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    answers.incrementAndGet();
                }

                @Override
                public void onError(VolleyError error) {
                }
            });
            int expected = i + 1;
            // Each entry must be answered before the next is typed, so the five entries reach the
            // server one at a time and in order.
            StandIn.waitFor(() -> answers.get() == expected);
        }
    }
}
