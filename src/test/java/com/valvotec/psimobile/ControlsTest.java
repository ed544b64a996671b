/*
 * Robolectric tests that start MainActivity signed in through SignedIn's startMain. They then
 * drive the player screen with clicks, a touch, configuration changes and accelerometer readings
 * sent through the sensor shadow. Results are read from shadows: requested orientation, started
 * intents, alert dialogs, toasts and content resolver inserts, plus api.stats, a list of recorded
 * requests read as parameter maps. Phone.idleUntil is given a condition and a limit in ms; with a
 * condition that is always false, the tests use it to let that span pass.
 */
package com.valvotec.psimobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valvotec.psimobile.Activity.MainActivity;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.Phone;

/** Player controls and rotation. */
public class ControlsTest extends SignedIn {

    /**
     * New qualifiers alone do not reach the running activity; configurationChange hands them to
     * it, as a rotation of the device would.
     */
    private static void turn(MainActivity main, String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        Phone.controller(main).configurationChange();
    }

    /**
     * All four panels must share one visibility, and FLAG_FULLSCREEN must be set exactly when they
     * are GONE, so panels and the status bar hide together.
     */
    private static void assertPanels(MainActivity main, int visibility) {
        for (int id : new int[]{R.id.ly_left, R.id.action_bar, R.id.ly_detail, R.id.ly_times}) {
            assertEquals(visibility, main.findViewById(id).getVisibility());
        }
        int flags = main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
        assertEquals(visibility == View.GONE, flags != 0);
    }

    @Test
    public void controlsHideAfterTheLastTouchAndTurnTheScreen() throws Exception {
        MainActivity main = startMain();
        View controller = main.findViewById(R.id.media_controller);
        View overlay = (View) controller.getParent();
        assertEquals(View.GONE, controller.getVisibility());
        // A single down event on the controller's parent stands for the touch that brings up the
        // controls.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        Phone.idleUntil(() -> false, 2000);
        assertEquals(View.VISIBLE, controller.getVisibility());
        main.findViewById(R.id.btn_fullscreen).performClick();
        Phone.idleUntil(() -> false, 2500);
        assertEquals(View.VISIBLE, controller.getVisibility());
        Phone.idleUntil(() -> false, 600);
        assertEquals(View.GONE, controller.getVisibility());

        // The first fullscreen click asks for landscape before any turn, and turning to land then
        // hides the panels. A second click asks for portrait, and turning to port shows the panels
        // again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        turn(main, "+land");
        assertPanels(main, View.GONE);
        main.findViewById(R.id.btn_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());
        turn(main, "+port");
        assertPanels(main, View.VISIBLE);
    }

    @Test
    public void shareOffersTheMatchingAppsWithTheLink() throws Exception {
        MainActivity main = startMain();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (String app : new String[]{"com.example.notes", "com.twitter.android", "com.android.email"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(send, info);
        }
        main.findViewById(R.id.btn_shared).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("com.android.email", email.getPackage());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/"));
        Intent[] apps = (Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, apps.length);
        assertEquals("com.twitter.android", apps[0].getComponent().getPackageName());
        assertTrue(apps[0].getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/"));
    }

    @Test
    public void captureSavesTheFrameAndRegistersIt() throws Exception {
        MainActivity main = startMain();
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(WatchTest.STREAM, new HashMap<String, String>(), 1, frame);
        main.findViewById(R.id.btn_capture).performClick();
        assertTrue(Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(32, ((ImageView) shadowOf(dialog).getView()).getDrawable().getIntrinsicWidth());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "PSIScreenshot").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("PSI_SCREENSHOT_\\d+\\.jpg") && saved[0].length() > 0);
        ShadowContentResolver.InsertStatement insert = shadowOf(main.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(saved[0].getAbsolutePath(), insert.getContentValues().getAsString("_data"));

        // With the active network removed, a second capture only shows internet_error.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.btn_capture).performClick();
        assertEquals(main.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedBitRateRestartsTheStreamWithANewStat() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_resolution).performClick();
        Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("High 700k", dialog.getListView().getAdapter().getItem(1));
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        int stats = api.stats.size();
        shadowOf(dialog).clickOnItem(1);
        assertTrue(Phone.idleUntil(() -> api.stats.size() > stats && main.findViewById(R.id.view_progress).getVisibility() == View.GONE, 5000));
        assertPlaying(main, "http://127.0.0.1:1935/live1/psinews_700/playlist.m3u8");
        assertEquals("2", api.stats.get(stats + 1).get("bitrates_id"));
    }

    @Test
    public void screenFollowsTheDeviceButKeepsTheFullscreenChoice() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MainActivity main = startMain();
        tilt(shadowSensors, 9.8f, 0.5f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        tilt(shadowSensors, 0.3f, 9.8f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());

        main.findViewById(R.id.btn_fullscreen).performClick();
        tilt(shadowSensors, 0.3f, 9.8f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        tilt(shadowSensors, 9.8f, 0.5f);
        tilt(shadowSensors, 0.3f, 9.8f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());

        main.findViewById(R.id.btn_drawer).performClick();
        Phone.idleUntil(() -> ((DrawerLayout) main.findViewById(R.id.layout_drawer)).isDrawerOpen(Gravity.START), 2000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, main.getRequestedOrientation());
        assertFalse(shadowSensors.hasListener(ReflectionHelpers.getField(main, "fullscreenListener")));
    }

    /**
     * Sends one reading to every registered listener; the z value of 1 is not read by
     * FullscreenListener.
     */
    private static void tilt(ShadowSensorManager sensors, float x, float y) {
        Sensor accelerometer = sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, 1f}).build());
    }
}
