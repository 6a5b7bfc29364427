package com.example.ttsecurify.id.confirmation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import appserver.AppServer;

import com.example.ttsecurify.id.behavioural.NumericKeyPad;
import com.example.ttsecurify.id.services.RegisteredDevice;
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

/** A behavioural (userid) notification, opened by TenantsResponseHandler's default branch. */
@RunWith(RobolectricTestRunner.class)
public class BhvConfirmTest {
    private static final String EMAIL = "ayse@acme.test";

    private Application app;
    private AppServer server;
    private long sessionId;
    /**
     * Built in setUp; each test then drives this instance.
     */
    private BhvConfirm confirm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandIn.start(app);
        RegisteredDevice.register(app, server, EMAIL);
        String tenantId = server.state().addTenant(EMAIL, "Acme", false);
        sessionId = server.state().addNotification(EMAIL, tenantId, server.state().userId(EMAIL, tenantId), "Login", "userid");
        Intent intent = new Intent(app, BhvConfirm.class)
                .putExtra("sessionid", sessionId).putExtra("userid_name", EMAIL).putExtra("pretrain", "False")
                .putExtra("tenant_main3", "Acme").putExtra("tenantid", tenantId).putExtra("userid", EMAIL)
                .putExtra("notification_type", "userid");
        confirm = Robolectric.buildActivity(BhvConfirm.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the keypad from the PIN field, types text key by key (press, release) and taps OK. */
    private void typeOnKeypad(String text) {
        confirm.findViewById(R.id.Button01).performClick();
        Intent keypad = shadowOf(confirm).getNextStartedActivity();
        assertEquals(NumericKeyPad.class.getName(), keypad.getComponent().getClassName());
        NumericKeyPad pad = Robolectric.buildActivity(NumericKeyPad.class, keypad).setup().get();
        // Each press shares its down time with its release. A release comes 90 ms after its press,
        // and the next press 200 ms after the previous one. So "ab" gives a down at t, up at t+90,
        // down at t+200 and up at t+290.
        long time = SystemClock.uptimeMillis();
        for (char c : text.toCharArray()) {
            // Keys are looked up by their visible label, so each character typed needs a button
            // that shows it.
            Button key = keyLabelled(pad.getWindow().getDecorView(), String.valueOf(c));
            key.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(time, time + 90, MotionEvent.ACTION_UP, 1, 1, 0));
            time += 200;
        }
        pad.findViewById(R.id.buttonok).performClick();
    }

    /**
     * Depth-first search of the view tree that returns the first Button whose text equals label,
     * or null when none does.
     */
    private static Button keyLabelled(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = keyLabelled(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private BhvResults results() throws Exception {
        // The confirm answers asynchronously, so the next started activity is only taken once one
        // exists.
        StandIn.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(BhvResults.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BhvResults.class, next).setup().get();
    }

    @Test
    public void typedUserIdVerifiedByServerSendsSignedSuccess() throws Exception {
        // in Turkish too: the signed time keeps its decimal point
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language_key", "tr").commit();
        typeOnKeypad(EMAIL);
        confirm.ConfirmButtonClicked(null);
        BhvResults page = results();
        assertEquals(page.getString(R.string.fcm_confirmed), ((TextView) page.findViewById(R.id.result_text)).getText().toString());
        // The result screen may appear before the server records the answer, hence the separate
        // wait on the status.
        StandIn.waitFor(() -> !"pending".equals(server.state().notificationStatus(sessionId)));
        assertEquals("success", server.state().notificationStatus(sessionId));
    }

    @Test
    public void anotherTypedValueIsRefused() throws Exception {
        // One character short of the registered e-mail, so the typed value differs from the user
        // id.
        typeOnKeypad("ayse@acme.tes");
        confirm.ConfirmButtonClicked(null);
        assertEquals(app.getString(R.string.wrong_password), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused value opens no result screen.
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void noSendsSignedFail() throws Exception {
        // Answers No without typing anything; the result screen shows fcm_confirmed_refused and
        // the server status turns to fail.
        confirm.onNoClicked(null);
        BhvResults page = results();
        assertEquals(app.getString(R.string.fcm_confirmed_refused), ((TextView) page.findViewById(R.id.result_text)).getText().toString());
        StandIn.waitFor(() -> !"pending".equals(server.state().notificationStatus(sessionId)));
        assertEquals("fail", server.state().notificationStatus(sessionId));
    }
}
