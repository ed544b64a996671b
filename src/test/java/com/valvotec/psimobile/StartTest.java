/*
 * Runs the start flow from splash through login to the main screen, against the shared API and,
 * where a failure is needed, against a port with nothing listening or a local HttpServer with
 * scripted replies. The app is pointed at each server through the psi.api.url system property,
 * which is set back to api.url() to let a retry succeed. Dialogs and toasts are read through
 * Robolectric's shadows.
 */
package com.valvotec.psimobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.valvotec.psimobile.Activity.LoginActivity;
import com.valvotec.psimobile.Activity.MainActivity;
import com.valvotec.psimobile.Activity.SplashscreenActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;

/** First start, sign in, start signed in. */
public class StartTest extends SignedIn {

    @Test
    public void firstStartOpensLoginAfterOneTurn() throws Exception {
        long start = SystemClock.uptimeMillis();
        Activity splash = Phone.start(SplashscreenActivity.class, null);
        assertTrue(Phone.next(splash, 3000) instanceof LoginActivity);
        // The splash holds for at least 2000 ms of uptime before it opens login.
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
    }

    @Test
    public void signInStoresTokenAndOpensMain() throws Exception {
        LoginActivity login = Phone.start(LoginActivity.class, null);
        signIn(login, "demo", "wrong");
        // A wrong password shows this toast and starts no other activity.
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        signIn(login, "demo", "demo1234");
        Activity splash = Phone.next(login, 5000);
        // A good sign-in stores TOKEN and reopens the splash, which then goes on to the main
        // screen.
        assertEquals(TOKEN, splash.getSharedPreferences("PSI_TOKEN", 0).getString("TOKEN", ""));
        assertTrue(Phone.next(splash, 10000) instanceof MainActivity);
    }

    private void signIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edt_username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        // Clearing old toasts lets the wait below tell a new failure toast from one left by an
        // earlier attempt.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        // A toast for a refused sign-in or the login finishing for an accepted one ends the wait.
        Phone.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || login.isFinishing(), 5000);
    }

    @Test
    public void signedInStartLoadsChannelsAndCategories() throws Exception {
        MainActivity main = startMain();
        // The splash hands the raw channel and category replies to main in the RESPONSE and CAT
        // extras.
        assertTrue(main.getIntent().getStringExtra("RESPONSE").contains("\"channels\""));
        assertTrue(main.getIntent().getStringExtra("CAT").contains("Entertainment"));
    }

    @Test
    public void refusedTokenShowsMessageThenLogin() throws Exception {
        storeToken("expired");
        Activity splash = Phone.start(SplashscreenActivity.class, null);
        Phone.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your sign-in has expired. Please sign in again.", dialog.getContentView().getText().toString());
        // The dialog's negative action leads to the login screen.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(Phone.next(splash, 1000) instanceof LoginActivity);
    }

    @Test
    public void networkFailureOffersRetryAndCancel() throws Exception {
        storeToken(TOKEN);
        // The port is bound and then freed by try-with-resources, so it is a valid port with
        // nothing listening on it.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("psi.api.url", "http://127.0.0.1:" + closed.getLocalPort() + "/api/");
        }
        Activity splash = Phone.start(SplashscreenActivity.class, null);
        Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.internet_error), shadowOf(dialog).getMessage());

        System.setProperty("psi.api.url", api.url());
        // The negative button retries, and with the URL pointing back at the API the retry reaches
        // the main screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Phone.next(splash, 10000) instanceof MainActivity);

        Phone.close();
        System.setProperty("psi.api.url", "http://127.0.0.1:1/api/");
        Activity again = Phone.start(SplashscreenActivity.class, null);
        // Compared against the first dialog so that only a new dialog for this start ends the
        // wait.
        Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 60000);
        // The positive button cancels, and the splash finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Phone.idleUntil(again::isFinishing, 1000));
    }

    @Test
    public void errorPageOrLostConnectionOffersRetry() throws Exception {
        storeToken(TOKEN);
        AtomicInteger channelCalls = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // get_channel.php answers an HTML error page, then a good reply; cat.php drops the connection.
        server.createContext("/api/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("get_channel.php")) {
                // getAndIncrement returns 0 only to the first call, so the error page is sent once
                // and every later call gets the good reply.
                boolean first = channelCalls.getAndIncrement() == 0;
                byte[] body = (first ? "<html><body>Internal Server Error</body></html>" : "{\"success\":1}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(first ? 500 : 200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("psi.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
            Phone.start(SplashscreenActivity.class, null);
            assertTrue(Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // After the retry the channel call succeeds but cat.php fails again, so a second
            // dialog replaces the first.
            assertTrue(Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 10000));
            // Two calls in all: the error page and the retry.
            assertEquals(2, channelCalls.get());
        } finally {
            server.stop(0);
        }
    }
}
