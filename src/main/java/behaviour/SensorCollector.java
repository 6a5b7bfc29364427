/*
 * Samples motion sensors into seven-value rows: uptime in milliseconds, acceleration X, Y and Z,
 * and gyroscope X, Y and Z. start registers one listener for linear acceleration, falling back to
 * the raw accelerometer, and also registers it for the gyroscope if one is present. Each callback
 * updates the shared latest readings and appends a copy of current to samples once a row is
 * complete. stop unregisters that listener from every sensor.
 */
package behaviour;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.ArrayList;

public class SensorCollector {
    public SensorManager sensorManager;
    public SensorEventListener listener;
    public final ArrayList<FeatureVector> samples = new ArrayList<>();
    public long lastEventTime = 0;
    public boolean gyroscopeRegistered;
    public double gyroX = 0;
    public double gyroY = 0;
    public double gyroZ = 0;
    public double accelX = 0;
    public double accelY = 0;
    public double accelZ = 0;
    public final SensorCollector self = this;

    public FeatureVector current = new FeatureVector(7);

    /**
     * Arithmetic mean; an empty array gives 0.0/0, which is NaN.
     */
    public final double mean(double[] values) {
        double sum = 0.0;
        for (int i = 0; i < values.length; i++)
            sum += values[i];
        return sum / values.length;
    }

    public SensorCollector(Context context, ArffWriter writer){
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                Sensor sensor = sensorEvent.sensor;

                // The row time comes from SystemClock.uptimeMillis when the event is delivered,
                // not from the event's own timestamp.
                lastEventTime = SystemClock.uptimeMillis();
                if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    accelX = sensorEvent.values[0];
                    accelY = sensorEvent.values[1];
                    accelZ = sensorEvent.values[2];
                } else if (sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                    accelX = sensorEvent.values[0];
                    accelY = sensorEvent.values[1];
                    accelZ = sensorEvent.values[2];
                } else if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    gyroX = sensorEvent.values[0];
                    gyroY = sensorEvent.values[1];
                    gyroZ = sensorEvent.values[2];
                }

                // With a gyroscope, wait until both sensors have reported
                if ((accelX == 0 || gyroX == 0) && gyroscopeRegistered)
                    return;

                // Reached once both X readings are non-zero, or on every event when no gyroscope
                // is registered, in which case the gyroscope columns stay 0. An X reading of
                // exactly 0.0 counts as not yet reported.
                current.setValue(0, lastEventTime);
                current.setValue(1, accelX);
                current.setValue(2, accelY);
                current.setValue(3, accelZ);

                current.setValue(4, gyroX);
                current.setValue(5, gyroY);
                current.setValue(6, gyroZ);
                // A copy is stored because current is reused for every row.
                samples.add(new FeatureVector(current));
                // Only the X fields are reset, since only they feed the completeness check. Y and
                // Z keep their last values until overwritten.
                accelX = 0;
                gyroX = 0;
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
    }

    public void start(){
        // registerListener returns false when the sensor cannot be enabled, which triggers the
        // accelerometer fallback. The gyroscope result sets gyroscopeRegistered, which decides
        // whether rows wait for both sensors.
        if (!sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
                SensorManager.SENSOR_DELAY_UI))
            sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        gyroscopeRegistered = sensorManager.registerListener(listener,
                sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_UI);
    }
    public void stop(){
        sensorManager.unregisterListener(listener);
    }
}
