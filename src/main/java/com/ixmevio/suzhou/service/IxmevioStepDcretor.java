package com.ixmevio.suzhou.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ixmevio.com179.util.LocalUtils;

/**
 * Counts steps from the accelerometer, for devices without a step sensor. Each step is a peak of
 * the (smoothed) acceleration magnitude that rises far enough above the valley before it and comes
 * at least MIN_STEP_INTERVAL after the previous step. Every step adds one to today's count
 * (CURRENT_SETP and the stored count) and tells the listener.
 */
public class IxmevioStepDcretor implements SensorEventListener {

    /**
     * Today's steps. The step service seeds it from the stored count and resets it on a new day.
     */
    public static int CURRENT_SETP = 0;

    /** Least rise from valley to peak, in m/s², that counts as a step. */
    private static final float MIN_PEAK_RISE = 1.5f;
    /** A step peak must lie this far above gravity, in m/s². */
    private static final float MIN_PEAK_ABOVE_GRAVITY = 0.5f;
    /** Shortest time between two steps, in ms (4 steps a second). */
    private static final long MIN_STEP_INTERVAL = 250;
    /** Number of samples averaged to smooth the magnitude. */
    private static final int SMOOTHING = 4;

    private final Context context;
    private OnSensorChangeListener onSensorChangeListener;

    private final float[] samples = new float[SMOOTHING];
    private int nextSample;
    private int filled;
    private float lastValue = -1;
    private float valley;
    private boolean rising;
    private long lastStepTime;

    public IxmevioStepDcretor(Context context) {
        this.context = context;
    }

    public void setOnSensorChangeListener(OnSensorChangeListener onSensorChangeListener) {
        this.onSensorChangeListener = onSensorChangeListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float value = smooth((float) Math.sqrt(x * x + y * y + z * z));
        if (lastValue < 0) {
            lastValue = value;
            valley = value;
            return;
        }
        if (value > lastValue) {
            if (!rising) {
                // The fall has ended: the last value was a valley.
                valley = lastValue;
                rising = true;
            }
        } else if (value < lastValue && rising) {
            // The rise has ended: the last value was a peak.
            rising = false;
            float peak = lastValue;
            long now = System.currentTimeMillis();
            if (peak - valley >= MIN_PEAK_RISE
                    && peak >= SensorManager.GRAVITY_EARTH + MIN_PEAK_ABOVE_GRAVITY
                    && now - lastStepTime >= MIN_STEP_INTERVAL) {
                lastStepTime = now;
                onStep();
            }
        }
        lastValue = value;
    }

    private float smooth(float value) {
        samples[nextSample] = value;
        nextSample = (nextSample + 1) % SMOOTHING;
        if (filled < SMOOTHING) {
            filled++;
        }
        float sum = 0;
        for (int i = 0; i < filled; i++) {
            sum += samples[i];
        }
        return sum / filled;
    }

    private void onStep() {
        CURRENT_SETP++;
        LocalUtils.addcurrentData(context, CURRENT_SETP);
        if (onSensorChangeListener != null) {
            onSensorChangeListener.onChange();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Told after each counted step.
     */
    public interface OnSensorChangeListener {
        void onChange();
    }
}
