package com.example.ttsecurify.id.behavioural;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ttsecurify.lock.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/** Types on the keypad as a finger does: per key a press, a motion and rotation sample, a release. */
public final class KeyPadTyping {
    /** The user's e-mail (Person) and the keys that type it. */
    public static final String EMAIL = "a@b.c";
    public static final int[] EMAIL_KEYS = {R.id.ButtonA, R.id.Buttonat, R.id.ButtonB, R.id.Buttondot, R.id.ButtonC};

    private KeyPadTyping() {
    }

    /** The keypad a screen's field opened (the intent it started). */
    public static NumericKeyPad open(Intent intent) {
        return Robolectric.buildActivity(NumericKeyPad.class, intent).setup().get();
    }

    /** Types the keys holding each for hold ms with gap ms between; returns the press and release times. */
    public static List<Long> type(Activity pad, long hold, long gap, int... keys) {
        SensorManager sensors = pad.getSystemService(SensorManager.class);
        Sensor motion = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        List<Long> times = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            long down = SystemClock.uptimeMillis();
            pad.findViewById(keys[i]).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(motion).setValues(new float[]{0.5f + i, -0.25f, 0.125f}).setTimestamp(down).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(rotation).setValues(new float[]{0.75f, 0.5f, -1f}).setTimestamp(down).build());
            ShadowSystemClock.advanceBy(Duration.ofMillis(hold));
            long up = SystemClock.uptimeMillis();
            pad.findViewById(keys[i]).dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 0, 0, 0));
            ShadowSystemClock.advanceBy(Duration.ofMillis(gap));
            times.add(down);
            times.add(up);
        }
        return times;
    }
}
