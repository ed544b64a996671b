/*
 * Gives every test the same setup and teardown: before each test, the ApiServer from Phone.api()
 * is kept in api so tests can read what the app sent, and after each, Phone.close() ends the app.
 * startMain stores a token and runs the splash until the main screen is ready, and assertPlaying
 * and text are the shared checks on that screen.
 */
package com.valvotec.psimobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.valvotec.psimobile.Activity.MainActivity;
import com.valvotec.psimobile.Activity.SplashscreenActivity;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.ApiServer;
import stubs.Phone;

/**
 * The tests' shared start: the API stand-in, a signed-in start from the splash, and leaving the
 * app after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SignedIn {
    /**
     * startMain stores this token, and StartTest expects the same value to be stored after a good
     * sign-in.
     */
    protected static final String TOKEN = "token-demo-5f2a";
    protected ApiServer api;

    @Before
    public void startApi() throws IOException {
        api = Phone.api();
    }

    @After
    public void leave() {
        Phone.close();
    }

    /** Waits a while for the player to play the stream at url. */
    static void assertPlaying(MainActivity main, String url) {
        DataSource stream = DataSource.toDataSource(main, Uri.parse(url));
        assertTrue(url, Phone.idleUntil(() -> {
            // The field is read again on every poll because the activity can hold no player, or a
            // different one, between polls.
            MediaPlayer player = ReflectionHelpers.getField(main, "player");
            return player != null && player.isPlaying() && stream.equals(shadowOf(player).getDataSource());
        }, 5000));
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    protected void storeToken(String token) {
        // commit() writes at once, so the splash started next already reads the token.
        RuntimeEnvironment.getApplication().getSharedPreferences("PSI_TOKEN", 0).edit().putString("TOKEN", token).commit();
    }

    /**
     * Signed in, the launcher starts the splash; returns the main screen once its stream plays
     * and its banners are in.
     */
    protected MainActivity startMain() throws Exception {
        storeToken(TOKEN);
        MainActivity main = (MainActivity) Phone.next(Phone.start(SplashscreenActivity.class, null), 10000);
        // A hidden progress view and non-empty scrolling text mark the stream started and the
        // banners loaded.
        assertTrue(Phone.idleUntil(() -> main.findViewById(R.id.view_progress).getVisibility() == View.GONE
                && text(main, R.id.scrolltext).length() > 0, 5000));
        return main;
    }
}
