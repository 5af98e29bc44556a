// Stand-in for the Face++ demo's com.facepp.demo.util.SensorEventUtil: follows the accelerometer and keeps the
// device orientation: 0 portrait, 1 landscape (top to the left), 2 landscape (top to the right), 3 upside down.
package com.facepp.demo.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorEventUtil implements SensorEventListener {
    public volatile int orientation = 0;

    public SensorEventUtil(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        if (Math.abs(x) > Math.abs(y)) {
            orientation = x > 0 ? 1 : 2;
        } else {
            orientation = y >= 0 ? 0 : 3;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
