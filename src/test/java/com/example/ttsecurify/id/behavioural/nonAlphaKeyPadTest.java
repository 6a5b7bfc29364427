package com.example.ttsecurify.id.behavioural;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TableLayout;

import appserver.AppServer;
import appserver.ServerState;

import com.example.ttsecurify.id.confirmation.BhvConfirm;
import com.example.ttsecurify.id.confirmation.BhvResults;
import com.example.ttsecurify.id.services.RegisteredDevice;
import com.example.ttsecurify.id.tenant.TenantsPage;
import com.ttsecurify.lock.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

/** A behavioural request with a number to type, opened from its tenant row as a user does. */
@RunWith(RobolectricTestRunner.class)
public class nonAlphaKeyPadTest {
    private static final String EMAIL = "a@b.c";

    private Context context;
    private AppServer server;
    private ServerState state;
    private long sessionId;
    /**
     * Key times returned by KeyPadTyping.type, one press and one release per key in typing order;
     * they are read back against the payload's KD/KU entries.
     */
    private List<Long> times;
    /**
     * Kept so a test can drive the keypad's lifecycle after the helper has returned.
     */
    private ActivityController<nonAlphaKeyPad> padController;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.start(context);
        state = server.state();
        RegisteredDevice.register(context, server, EMAIL);
        // commit writes synchronously, so the activities built afterwards read these values.
        context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit()
                .putString("name", "Ada").putString("surname", "Lovelace").putString("privacy", "True").commit();
        // Static flags, set before any TenantsPage is built in this test.
        TenantsPage.primaryServerActive = true;
        TenantsPage.secondaryServerActive = true;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Seeds a request for number 4711, opens it from the tenant row and types 4711 on the digit keypad. */
    private BhvConfirm typeTheRequestedNumber(boolean pretrain) throws Exception {
        String tenantId = state.addTenant(EMAIL, "Acme", false);
        sessionId = state.addNotification(EMAIL, tenantId, state.userId(EMAIL, tenantId), "Login", "userid");
        // Marks the request as pretraining or not; the visibility of trainText below shows whether
        // the confirm screen took the flag up.
        state.setVerification(sessionId, "4711", pretrain);
        TenantsPage page = Robolectric.buildActivity(TenantsPage.class, new Intent(context, TenantsPage.class)).setup().get();
        // The row only exists once the page's load has finished and its progress bar is gone.
        StandIn.waitFor(() -> page.progressBar.getVisibility() == View.GONE);
        ((TableLayout) page.findViewById(R.id.notificationsTable)).getChildAt(0).performClick();
        StandIn.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent request = shadowOf(page).getNextStartedActivity();
        assertEquals(BhvConfirm.class.getName(), request.getComponent().getClassName());
        BhvConfirm confirm = Robolectric.buildActivity(BhvConfirm.class, request).setup().get();
        assertEquals(pretrain ? View.VISIBLE : View.GONE, confirm.trainText.getVisibility());

        // webJsPayload is static; clearing it means the assertion after OK can only pass on a
        // payload written by this typing.
        BhvConfirm.webJsPayload = null;
        BhvConfirm.pinButton.performClick();
        Intent opened = shadowOf(confirm).getNextStartedActivity();
        assertEquals(nonAlphaKeyPad.class.getName(), opened.getComponent().getClassName());
        padController = Robolectric.buildActivity(nonAlphaKeyPad.class, opened).setup();
        nonAlphaKeyPad pad = padController.get();
        // Buttons 04, 07, 01 and 01 give 4711 with a 60 ms hold per key, so times ends up with
        // eight values.
        times = KeyPadTyping.type(pad, 60, 40, R.id.Button04, R.id.Button07, R.id.Button01, R.id.Button01);
        assertEquals("4711", BhvConfirm.pinButton.getText().toString());
        pad.findViewById(R.id.buttonok).performClick();
        // OK must close the keypad and hand the digits back before the payload is read.
        assertTrue(pad.isFinishing());
        assertEquals(tenantId, BhvConfirm.webJsPayload.getString("tenant"));
        return confirm;
    }

    /** Job 2: the typed number reaches BhvConfirm as its webjs payload, which the server trains on. */
    @Test
    public void okHandsTheTypedDigitsToTheConfirmScreen() throws Exception {
        BhvConfirm confirm = typeTheRequestedNumber(false);
        JSONObject entry = BhvConfirm.webJsPayload.getJSONArray("input").getJSONObject(0);
        assertEquals("4711", entry.getString("value"));
        JSONObject data = entry.getJSONObject("data");
        // Four keys, each with a down time and an up time, give eight entries.
        assertEquals(8, data.length());
        // Even k is a press and odd k a release: k=0 is KD1, k=1 KU1, k=6 KD4, k=7 KU4, each
        // compared exactly with the recorded time.
        for (int k = 0; k < times.size(); k++) {
            assertEquals((double) times.get(k), data.getDouble((k % 2 == 0 ? "KD" : "KU") + (k / 2 + 1)), 0);
        }

        // the server keeps the samples under the typed number: the first one trains it
        confirm.ConfirmButtonClicked(null);
        StandIn.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent result = shadowOf(confirm).getNextStartedActivity();
        assertEquals(BhvResults.class.getName(), result.getComponent().getClassName());
        assertEquals("success", result.getStringExtra("message"));
    }

    /** OK closes the keypad; once it is gone its sensors are no longer listened to. */
    @Test
    public void aClosedKeypadStopsListeningToItsSensors() throws Exception {
        typeTheRequestedNumber(false);
        nonAlphaKeyPad pad = padController.get();
        // Runs the keypad through its remaining lifecycle, so any unregistering of sensors has
        // taken place before the check.
        padController.pause().stop().destroy();
        assertFalse(shadowOf(pad.getSystemService(SensorManager.class)).hasListener(pad.sensorCollector.listener));
    }

    @Test
    public void aTrainingRequestShowsTheTrainCountAndAnswersNothing() throws Exception {
        BhvConfirm confirm = typeTheRequestedNumber(true);
        confirm.ConfirmButtonClicked(null);
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Train number: 1", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertEquals("pending", state.notificationStatus(sessionId));
    }
}
