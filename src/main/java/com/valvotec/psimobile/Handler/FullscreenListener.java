/*
 * Takes accelerometer readings and sets the activity's requested orientation to sensor landscape
 * or sensor portrait. The fullscreen state lives in a SharedPreferences file named
 * IS_FULLSCREEN_CLICK, which holds both the flag and the ORIENTATION that MainActivity writes.
 * While the flag is set, readings for any other orientation are ignored; the first matching
 * reading clears the flag. The constructor needs an Activity and clears the flag.
 */
package com.valvotec.psimobile.Handler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Turns the screen with the device: gravity mostly along the device's x axis asks for landscape,
 * along its y axis for portrait. The fullscreen button's choice, which MainActivity keeps under
 * IS_FULLSCREEN_CLICK with its ORIENTATION, holds until the device is turned that way too.
 */
public class FullscreenListener implements SensorEventListener {
    private static String IS_FULLSCREEN_CLICK = "IS_FULLSCREEN_CLICK";
    private static String ORIENTATION = "ORIENTATION";
    // Below this on both axes (m/s2) the device lies flat, and the screen stays as it is.
    private static float MIN_GRAVITY = 5f;
    private Activity activity;
    private SharedPreferences preferences;

    /**
     * A context that is not an Activity makes this cast throw ClassCastException.
     */
    public FullscreenListener(Context context) {
        this.activity = (Activity) context;
        // A choice made before this screen was created no longer holds.
        preferences = activity.getSharedPreferences(IS_FULLSCREEN_CLICK, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(IS_FULLSCREEN_CLICK, false).commit();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only x and y are read, and their signs are dropped, so either landscape side, or upright
        // and upside down, gives the same result.
        float x = Math.abs(event.values[0]);
        float y = Math.abs(event.values[1]);
        if (Math.max(x, y) < MIN_GRAVITY) {
            return;
        }
        // With x 9.8 and y 0.5 the larger value is at least 5 and x is greater, so landscape; with
        // x 0.3 and y 9.8 it is portrait; when x equals y, portrait is chosen.
        int orientation = x > y ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        if (preferences.getBoolean(IS_FULLSCREEN_CLICK, false)) {
            // The default is the orientation just read, so a flag set without an ORIENTATION value
            // is cleared at once instead of blocking every reading.
            if (preferences.getInt(ORIENTATION, orientation) != orientation) {
                return;
            }
            // Once the device agrees with the button's choice, the flag is cleared and later turns
            // are followed again.
            preferences.edit().putBoolean(IS_FULLSCREEN_CLICK, false).commit();
        }
        int requested = orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // Readings arrive one after another and most repeat the current orientation, so a new
        // orientation is requested only when it differs.
        if (activity.getRequestedOrientation() != requested) {
            activity.setRequestedOrientation(requested);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
