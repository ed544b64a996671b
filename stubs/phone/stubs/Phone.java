package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvotec.psimobile.Activity.LoginActivity;
import com.valvotec.psimobile.Activity.SplashscreenActivity;
import com.valvotec.psimobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the phone and its launcher, under Robolectric: starts the API stand-in, starts the
 * app's launcher activity as a launcher does, then each activity that the app starts in turn,
 * letting streams play. For each screen it prints the activity and the texts shown and writes a
 * PNG of it to target/screens. Given -Dsignin=user:password, it types them into the login screen
 * and taps its button. The README's start command runs it; tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    private static ApiServer api;
    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    /**
     * Starts the API stand-in once, points the app at it and lets every stream play. The display
     * refreshes every 16 ms of the looper's clock, so that animations take their time.
     */
    public static ApiServer api() throws IOException {
        if (api == null) {
            api = ApiServer.start(0);
        }
        System.setProperty("psi.api.url", api.url());
        ShadowChoreographer.setPostFrameCallbackDelay(16);
        // Every data source plays as a 60-second stream that finishes preparing after 10 ms,
        // whatever it holds, unlike a real media player, which reads the stream to learn its
        // length.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        return api;
    }

    /**
     * Runs the main looper until done holds or its clock has gone on by ms, drawing a frame of each
     * screen every 50 ms of the clock (views that animate on drawing, such as the drawer, move on);
     * each frame waits 10 ms of real time for the network.
     */
    public static boolean idleUntil(BooleanSupplier done, long ms) {
        for (long waited = 0; !done.getAsBoolean(); waited += 50) {
            if (waited > ms) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (ActivityController<? extends Activity> controller : controllers) {
                draw(controller.get());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    /** The activity that the app starts next, as a phone builds it, or null after about ms. */
    public static Activity next(Activity from, long ms) throws ClassNotFoundException {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, ms);
        if (started[0] == null) {
            return null;
        }
        // Only an intent that names its component is followed; an intent with no component is not
        // resolved from its action and categories as a phone would resolve it.
        Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return start(type, started[0]);
    }

    /** Builds and shows the activity, its window in focus, as the phone does; close() ends it. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // The window is attached at the first frame; then it is shown and takes the focus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        controller.windowFocusChanged(true);
        controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        controllers.add(controller);
        return controller.get();
    }

    /** The controller that drives the activity's lifecycle, as the phone does. */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    /** Pauses and ends every activity that start() built, as leaving the app does. */
    public static void close() {
        for (ActivityController<? extends Activity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        controllers.clear();
    }

    @Test
    public void run() throws Exception {
        api();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher intent is not matched against the app's declared activities, as a phone's
        // launcher would do; the splash screen class is started directly.
        Activity activity = start(SplashscreenActivity.class, launch);
        String signin = System.getProperty("signin");
        for (int screen = 1; activity != null; screen++) {
            idleUntil(() -> false, 3000);
            show(activity, screen);
            if (activity instanceof LoginActivity && signin != null) {
                signIn(activity, signin.split(":", 2));
                signin = null;
            }
            activity = next(activity, 10000);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Message shown: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Types the user name and password into the login screen's fields and taps its button. */
    private static void signIn(Activity login, String[] user) {
        System.out.println("  signs in as " + user[0]);
        ((TextView) login.findViewById(R.id.edt_username)).setText(user[0]);
        ((TextView) login.findViewById(R.id.edt_password)).setText(user.length > 1 ? user[1] : "");
        login.findViewById(R.id.btn_login).performClick();
    }

    private static void show(Activity activity, int screen) throws IOException {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName() + texts);
        Bitmap bitmap = draw(activity);
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file);
    }

    private static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            texts.append("\n  ").append(text.getText().length() > 0 ? "\"" + text.getText() + "\"" : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
