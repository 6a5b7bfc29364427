/*
 * Exercises BhvTrain's training flow against the StandIn server. Samples are typed on the keypad
 * through KeyPadTyping and posted to webjs with a TrainResponseHandler. The server's answers drive
 * the count shown, the stored number_of_data and the login flags. setUp registers the user on the
 * server and stores its token, Person and pw_is_active in PREFS, and tearDown stops the server.
 * Further tests cover resends after webjs failures and a network look-up that stalls.
 */
package com.example.ttsecurify.id.behavioural;

import static com.example.ttsecurify.id.behavioural.KeyPadTyping.EMAIL;
import static com.example.ttsecurify.id.behavioural.KeyPadTyping.EMAIL_KEYS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import app.events.store.ApiClient;

import appserver.AppServer;

import behaviour.TrainResponseHandler;

import com.ttsecurify.lock.R;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class BhvTrainTest {
    private Context context;
    private AppServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.start(context);
        // The token addUser returns is stored as device_credential_token, next to Person, the
        // e-mail the samples are typed as.
        String token = server.state().addUser(EMAIL);
        prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefs.edit().putString("Person", EMAIL).putString("device_credential_token", token)
                .putBoolean("pw_is_active", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Job 3: each typed sample goes to webjs; "train" shows the server's count, the answer after
     * the last sample completes training. onTrainButtonClicked first resolves google.com (no DNS
     * in tests), so this starts where it goes on: the send to webjs with its TrainResponseHandler.
     */
    @Test
    public void samplesCountUntilTrainingCompletes() throws Exception {
        BhvTrain train = Robolectric.buildActivity(BhvTrain.class).setup().get();
        // Five samples: after each of the first four, the count shown and number_of_data equal the
        // sample number; the fifth completes training.
        for (int sample = 1; sample <= 5; sample++) {
            BhvTrain.dataButton.performClick();
            NumericKeyPad pad = KeyPadTyping.open(shadowOf(train).getNextStartedActivity());
            // The hold time grows by one ms per sample, from 71 to 75 ms, with a 50 ms gap between
            // keys.
            KeyPadTyping.type(pad, 70 + sample, 50, EMAIL_KEYS);
            pad.findViewById(R.id.buttonok).performClick();
            send(train);
            if (sample < 5) {
                String count = String.valueOf(sample);
                // sample changes with each pass, so the lambda captures count, a fresh effectively
                // final copy.
                StandIn.waitFor(() -> train.trainNumText.getText().toString().equals(count));
                assertEquals(sample, prefs.getInt("number_of_data", 0));
            }
        }
        // After the fifth sample number_of_data becomes -1. The text then reads completed, the
        // train button is hidden, behavioural login is switched on and password login is switched
        // off.
        StandIn.waitFor(() -> prefs.getInt("number_of_data", 0) == -1);
        assertEquals(train.getString(R.string.completed), train.trainNumText.getText().toString());
        assertEquals(View.GONE, train.trainButton.getVisibility());
        assertTrue(prefs.getBoolean("behavioural_is_active", false));
        assertFalse(prefs.getBoolean("pw_is_active", true));
    }

    /** After four failures in a row the progress dialog closes; a failed upload is sent once more and stored once. */
    @Test
    public void theDialogClosesWhenItGivesUpAndAFailedSampleIsSentOnceMore() throws Exception {
        BhvTrain train = Robolectric.buildActivity(BhvTrain.class).setup().get();
        BhvTrain.dataButton.performClick();
        NumericKeyPad pad = KeyPadTyping.open(shadowOf(train).getNextStartedActivity());
        KeyPadTyping.type(pad, 70, 50, EMAIL_KEYS);
        pad.findViewById(R.id.buttonok).performClick();

        // The next four webjs calls fail; one send produces all four calls, after which the dialog
        // closes and the count reads undefined.
        server.failNext("webjs", 4);
        ProgressDialog dialog = send(train);
        StandIn.waitFor(() -> !dialog.isShowing());
        assertEquals(4, server.calls("webjs"));
        assertEquals(train.getString(R.string.undefined), train.trainNumText.getText().toString());

        // One failure, then a success: the failed upload is sent once more, so calls rise from 4
        // to 6 and the count reads 1.
        server.failNext("webjs", 1);
        send(train);
        StandIn.waitFor(() -> train.trainNumText.getText().toString().equals("1"));
        // Exactly 6 calls after settle shows the sample was resent only once.
        StandIn.settle();
        assertEquals(6, server.calls("webjs"));
        assertEquals("1", train.trainNumText.getText().toString());
    }

    /** A look-up that does not finish (a stalled network) holds the train button for a few seconds at most, then counts as offline. */
    @Test
    public void aStalledLookUpCountsAsOfflineWithinSeconds() throws Exception {
        BhvTrain train = Robolectric.buildActivity(BhvTrain.class).setup().get();
        Thread[] lookUp = new Thread[1];
        // Every AsyncTask runs on a thread that sleeps 8 s first, so the look-up that
        // onTrainButtonClicked starts cannot finish while the call waits.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            lookUp[0] = new Thread(() -> {
                try {
                    Thread.sleep(8000);
                } catch (InterruptedException e) {
                    // the test is done waiting
                }
                task.run();
            });
            lookUp[0].start();
        });

        long start = System.nanoTime();
        // Although the look-up would take 8 s, the call must return in under 6 s, and the
        // no_internet toast is expected.
        train.onTrainButtonClicked(null);
        long took = System.nanoTime() - start;
        // The interrupt ends the sleep early, the task then runs, and join waits for that thread
        // so it does not outlive the test.
        lookUp[0].interrupt();
        lookUp[0].join();
        // idle runs what is queued on the main looper before the toast text is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(took < TimeUnit.SECONDS.toNanos(6));
        assertEquals(train.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    /** What onTrainButtonClicked does once the typed e-mail matches Person. */
    private static ProgressDialog send(BhvTrain train) {
        // The same check onTrainButtonClicked makes: the trimmed e-mail on dataButton must equal
        // Person.
        assertEquals(train.prefs.getString("Person", ""), BhvTrain.dataButton.getText().toString().trim());
        ProgressDialog progressDialog = new ProgressDialog(train);
        progressDialog.show();
        String url = train.apiUrl + "/app/api/webjs";
        ApiClient client = new ApiClient(train);
        JSONObject json = BhvTrain.trainPayload;
        // The handler gets the dialog to close, plus the client, URL and payload, which the resend
        // test shows are used to send again.
        client.sendRequest(url, json, new TrainResponseHandler(train, progressDialog, client, url, json));
        return progressDialog;
    }
}
