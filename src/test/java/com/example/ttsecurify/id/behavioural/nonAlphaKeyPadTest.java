package com.example.ttsecurify.id.behavioural;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import appserver.AppServer;

import com.example.ttsecurify.id.confirmation.BhvConfirm;
import com.example.ttsecurify.id.confirmation.BhvResults;
import com.ttsecurify.lock.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class nonAlphaKeyPadTest {

    /** Job 2: a numeric user id typed on the digit keypad reaches BhvConfirm as its webjs payload, which the server trains on. */
    @Test
    public void okHandsTheTypedDigitsToTheConfirmScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppServer server = StandIn.start(context);
        context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("Person", "a@b.c").commit();
        Intent request = new Intent(context, BhvConfirm.class).putExtra("tenantid", "101").putExtra("sessionid", 7L)
                .putExtra("notification_type", "userid").putExtra("userid", "4711").putExtra("pretrain", "False");
        BhvConfirm confirm = Robolectric.buildActivity(BhvConfirm.class, request).setup().get();
        BhvConfirm.webJsResponse = null;
        BhvConfirm.pinButton.performClick();
        Intent opened = shadowOf(confirm).getNextStartedActivity();
        assertEquals(nonAlphaKeyPad.class.getName(), opened.getComponent().getClassName());
        nonAlphaKeyPad pad = Robolectric.buildActivity(nonAlphaKeyPad.class, opened).setup().get();

        List<Long> times = KeyPadTyping.type(pad, 60, 40, R.id.Button04, R.id.Button07, R.id.Button01, R.id.Button01);
        assertEquals("4711", BhvConfirm.pinButton.getText().toString());
        pad.findViewById(R.id.buttonok).performClick();

        assertTrue(pad.isFinishing());
        assertEquals("101", BhvConfirm.webJsResponse.getString("tenant"));
        JSONObject entry = BhvConfirm.webJsResponse.getJSONArray("input").getJSONObject(0);
        assertEquals("4711", entry.getString("value"));
        JSONObject data = entry.getJSONObject("data");
        assertEquals(8, data.length());
        for (int k = 0; k < times.size(); k++) {
            assertEquals((double) times.get(k), data.getDouble((k % 2 == 0 ? "KD" : "KU") + (k / 2 + 1)), 0);
        }

        // the server keeps the samples under the numeric id: the first one trains it
        confirm.ConfirmButtonClicked(null);
        StandIn.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent result = shadowOf(confirm).getNextStartedActivity();
        server.stop();
        assertEquals(BhvResults.class.getName(), result.getComponent().getClassName());
        assertEquals("success", result.getStringExtra("message"));
    }
}
