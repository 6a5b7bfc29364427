/*
 * Tests NumericKeyPad as opened from BhvTrain's training field and from BehaviouralLogin, typing
 * with KeyPadTyping and pressing OK. On the training side, OK fills BhvTrain.trainPayload with
 * each key's press and release times. On the login side, it writes key, sensor and normalised rows
 * to ARFF files on external storage and sets BehaviouralLogin.postparam. Other tests cover keys
 * with no sensor samples, sensor listeners after the keypad is destroyed, and how ArffWriter
 * handles its files.
 */
package com.example.ttsecurify.id.behavioural;

import static com.example.ttsecurify.id.behavioural.KeyPadTyping.EMAIL;
import static com.example.ttsecurify.id.behavioural.KeyPadTyping.EMAIL_KEYS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import appserver.AppServer;

import behaviour.ArffWriter;
import behaviour.FeatureVector;

import com.example.ttsecurify.id.login.BehaviouralLogin;
import com.ttsecurify.lock.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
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

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NumericKeyPadTest {
    private Context context;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandIn.start(context);
        context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit()
                .putString("Person", EMAIL).putString("device_credential_token", "tok").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 2: the training field's keypad records each key's times and OK hands BhvTrain the webjs payload. */
    @Test
    public void okHandsTheTypedTimesToTheScreenThatSendsThem() throws Exception {
        BhvTrain train = Robolectric.buildActivity(BhvTrain.class).setup().get();
        // Cleared first, so the payload checked below can only come from this OK press.
        BhvTrain.trainPayload = null;
        // The click starts the keypad intent that open reads back.
        BhvTrain.dataButton.performClick();
        NumericKeyPad pad = KeyPadTyping.open(shadowOf(train).getNextStartedActivity());

        // times holds the down and up times of the five keys in order, with a 70 ms hold and a 50
        // ms gap.
        List<Long> times = KeyPadTyping.type(pad, 70, 50, EMAIL_KEYS);
        assertEquals(EMAIL, BhvTrain.dataButton.getText().toString());
        // One sample per key, as KeyPadTyping sends one motion and one rotation event per press.
        assertEquals(EMAIL_KEYS.length, pad.sensor.samples.size());
        pad.findViewById(R.id.buttonok).performClick();

        assertTrue(pad.isFinishing());
        // The first input entry carries the typed value and its timing data.
        JSONObject entry = BhvTrain.trainPayload.getJSONArray("input").getJSONObject(0);
        assertEquals(EMAIL, entry.getString("value"));
        assertEquals(EMAIL, BhvTrain.trainPayload.getString("person"));
        JSONObject data = entry.getJSONObject("data");
        assertEquals(times.size(), data.length());
        for (int k = 0; k < times.size(); k++) {
            // Even k maps to KDn and odd k to KUn, with n = k / 2 + 1; for k = 3 that is KU2, the
            // second key's release time.
            assertEquals((double) times.get(k), data.getDouble((k % 2 == 0 ? "KD" : "KU") + (k / 2 + 1)), 0);
        }
    }

    /** Job 5: OK on the login keypad writes the key, sensor and normalised rows, which read back as typed. */
    @Test
    public void loginOkWritesKeySensorAndNormalisedRows() throws Exception {
        BehaviouralLogin login = Robolectric.buildActivity(BehaviouralLogin.class).setup().get();
        // Cleared so that the non-null check below shows this OK press set it.
        BehaviouralLogin.postparam = null;
        BehaviouralLogin.pinButton.performClick();
        NumericKeyPad pad = KeyPadTyping.open(shadowOf(login).getNextStartedActivity());
        List<Long> times = KeyPadTyping.type(pad, 70, 50, EMAIL_KEYS);
        pad.findViewById(R.id.buttonok).performClick();

        File root = Environment.getExternalStorageDirectory();
        // one row per export: four key-to-key vectors of 8, five samples of 7, four instances of 38
        String[] key = lastLine(new File(root, "key_data.arff")).split(",");
        String[] sensor = lastLine(new File(root, "sensor_data.arff")).split(",");
        String[] normalised = lastLine(new File(root, "itus_biobank_touch_data.arff")).split(",");
        // That gives 33, 36 and 153 fields: each count plus one trailing label, which here is
        // in_database.
        assertEquals(4 * 8 + 1, key.length);
        assertEquals(5 * 7 + 1, sensor.length);
        assertEquals(4 * 38 + 1, normalised.length);
        assertEquals("in_database", key[key.length - 1]);
        // second key: absolute times zeroed, then up-down gap, hold time and down-down gap
        assertEquals(0.0, Double.parseDouble(key[0]), 0);
        // With a 70 ms hold and a 50 ms gap, down1 = t, up1 = t + 70 and down2 = t + 120, so
        // key[2] = down2 - up1 = 50 and key[6] = down2 - down1 = 120.
        assertEquals(times.get(2) - times.get(1), Double.parseDouble(key[2]), 0);
        assertEquals(0.0, Double.parseDouble(key[3]), 0);
        assertEquals(70.0, Double.parseDouble(key[4]), 0);
        assertEquals(times.get(2) - times.get(0), Double.parseDouble(key[6]), 0);
        // each sample: time, motion X Y Z, rotation X Y Z
        assertEquals(0.5, Double.parseDouble(sensor[1]), 0);
        assertEquals(0.75, Double.parseDouble(sensor[4]), 0);
        // Index 8 is motion X of the second sample (indices 7 to 13), 0.5 + 1 = 1.5.
        assertEquals(1.5, Double.parseDouble(sensor[8]), 0);
        // second key's window holds the first two samples: motion X 0.5 and 1.5, mean 1.0
        assertEquals(70.0, Double.parseDouble(normalised[4]), 0);
        assertEquals(1.0, Double.parseDouble(normalised[8]), 1e-6);
        assertTrue(BehaviouralLogin.postparam != null);
        assertTrue(new String(Files.readAllBytes(new File(pad.getFilesDir(), "mixedValues").toPath()),
                StandardCharsets.UTF_8).contains("/***\n"));
    }

    /** Keys with no sensor sample around them (the motion sensor sent nothing) still end the login entry. */
    @Test
    public void loginOkWithoutSensorSamplesStillEndsTheEntry() {
        BehaviouralLogin login = Robolectric.buildActivity(BehaviouralLogin.class).setup().get();
        BehaviouralLogin.postparam = null;
        BehaviouralLogin.pinButton.performClick();
        NumericKeyPad pad = KeyPadTyping.open(shadowOf(login).getNextStartedActivity());
        // Keys are sent directly, each held 70 ms and 120 ms apart, with no sensor events at all.
        long time = SystemClock.uptimeMillis();
        for (int key : EMAIL_KEYS) {
            pad.findViewById(key).dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
            pad.findViewById(key).dispatchTouchEvent(MotionEvent.obtain(time, time + 70, MotionEvent.ACTION_UP, 0, 0, 0));
            time += 120;
        }
        pad.findViewById(R.id.buttonok).performClick();

        assertTrue(pad.isFinishing());
        // The typed text still reaches pinButton.
        assertEquals(EMAIL, BehaviouralLogin.pinButton.getText().toString());
        assertTrue(BehaviouralLogin.postparam != null);
    }

    /** OK on the training field closes the keypad; once it is gone its sensors are no longer listened to. */
    @Test
    public void aClosedKeypadStopsListeningToItsSensors() {
        BhvTrain train = Robolectric.buildActivity(BhvTrain.class).setup().get();
        BhvTrain.dataButton.performClick();
        // Built through a controller rather than KeyPadTyping.open, so the test can drive pause,
        // stop and destroy.
        ActivityController<NumericKeyPad> controller = Robolectric.buildActivity(NumericKeyPad.class, shadowOf(train).getNextStartedActivity()).setup();
        NumericKeyPad pad = controller.get();
        KeyPadTyping.type(pad, 70, 50, EMAIL_KEYS);
        pad.findViewById(R.id.buttonok).performClick();
        assertTrue(pad.isFinishing());

        // After destroy, the keypad's own listener must no longer be registered with the
        // SensorManager.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(pad.getSystemService(SensorManager.class)).hasListener(pad.sensor.listener));
    }

    /** createFile empties the file normalised rows go to, so its header comes first; a row that cannot be written is reported. */
    @Test
    public void arffRowsGoToAnEmptiedFileAndAFailedWriteIsReported() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        ArffWriter arff = new ArffWriter();
        // A single FeatureVector sized 38, the width of one normalised instance.
        ArrayList<FeatureVector> row = new ArrayList<>(Collections.singletonList(new FeatureVector(38)));
        // This row is written before createFile; its result is not checked, and createFile must
        // discard it.
        arff.appendData(row, "normalized");
        assertTrue(arff.createFile("normalized"));
        assertTrue(arff.appendData(row, "normalized"));
        List<String> lines = Files.readAllLines(new File(root, "itus_biobank_touch_data.arff").toPath(), StandardCharsets.UTF_8);
        assertEquals("@relation NormalizedData", lines.get(0));
        // Only one in_database line remains, so the row written before createFile is gone.
        assertEquals(1, lines.stream().filter(line -> line.endsWith("in_database")).count());

        // A directory where the unwritable type's file would go makes the write fail, so
        // appendData returns false.
        assertTrue(new File(root, "unwritable_data.arff").mkdir());
        assertFalse(arff.appendData(row, "unwritable"));
    }

    /**
     * Returns the file's last row, the one written most recently; a file with no lines makes
     * get(-1) throw.
     */
    private static String lastLine(File file) throws Exception {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        return lines.get(lines.size() - 1);
    }
}
