/*
 * Shows a spinning logo and decides where the app goes next from a token stored in private
 * preferences. With no token the logo turns once and the login screen opens when that animation
 * ends. With a token the logo spins endlessly while the channel list and then the categories are
 * fetched. The category callback only sets isLoadFinish, and the animation's repeat callback,
 * firing once per turn, starts the main screen with both replies once that flag is set. A network
 * failure on this path cancels the spin and offers a retry that runs the whole token check again.
 */
package com.valvotec.psimobile.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valvotec.psimobile.Handler.Log;
import com.valvotec.psimobile.Handler.RestClient;
import com.valvotec.psimobile.Models.Channel;
import com.valvotec.psimobile.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashscreenActivity extends AppCompatActivity {
    /**
     * Length of one full logo turn in milliseconds. On the token path, load completion is checked
     * once per turn, so data arriving 0.5 s into a turn opens the main screen about 1.5 s later.
     */
    private static final int DURATION = 2000; //2 s.
    /**
     * Preferences file and key that hold the access token; an absent key reads as an empty string,
     * which means no token.
     */
    private final String PREF_NAME = "PSI_TOKEN";
    private final String PREF_VALUE_TOKEN = "TOKEN";
    private static final int storeVersion = 13;
    private int nowVersion; //Current application version.
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private ArrayList<Channel> channels = new ArrayList<>();
    private boolean isAnimateFinish = false;
    /**
     * Set only by the category success callback, after both replies are stored, and read by the
     * repeat listener.
     */
    private boolean isLoadFinish = false;
    /**
     * Channel reply as JSON text, stored before the category request starts and passed to the main
     * screen as the RESPONSE extra.
     */
    private String responseString;
    /**
     * Category array as JSON text, passed on as the CAT extra.
     */
    private String catString;
    private String token;
    /**
     * Kept in a field so the network callbacks can cancel whichever spin is running; each call to
     * checkToken replaces it with a new animator.
     */
    private ObjectAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Read once here; the retry path in showDialogError reuses this value rather than reading
        // preferences again.
        token = sharedPreferences.getString(PREF_VALUE_TOKEN, "");

        Log.i("token", String.valueOf(!token.equals("")));

        checkToken();
    }

    private void checkToken() {
        if (!token.equals("")) {
            /*
            when it has token, it will start main activity after all channels have benn loaded
             */
            setLogoAnimateWithToken(); //If make repeat = -1 ,it can start in event "onAnimationRepeat".
        } else {
        /*
        when it does not have token, it will start login activity
         */
            setLogoAnimate(); //If make repeat = 0 ,it can start in event "onAnimationEnd".
        }
    }

    private void setLogoAnimate() {
        ImageView logoPsi1 = (ImageView) findViewById(R.id.logo_psi1);
        animator = ObjectAnimator.ofFloat(logoPsi1, "rotation", 0, 360);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startActivity(new Intent(SplashscreenActivity.this, LoginActivity.class));
                finish();
            }
        });
        animator.start();
    }

    /*
    when it has token, it keeps spinning until the data is loaded, then starts main activity
     */
    private void setLogoAnimateWithToken() {
        ImageView logoPsi1 = (ImageView) findViewById(R.id.logo_psi1);
        animator = ObjectAnimator.ofFloat(logoPsi1, "rotation", 0, 360);
        animator.setDuration(DURATION);
        // Infinite repeat makes onAnimationRepeat fire after every turn, and that callback is the
        // only place the main screen is launched on this path.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                isAnimateFinish = true;
                /*
                must finish loading
                 */
                if (isLoadFinish) {
                    // Cancelling stops further repeat callbacks, so the main screen is started
                    // only once.
                    animator.cancel();
                    startActivity();
                }
            }
        });
        animator.start();
        //must get data
        getData();
    }

    public void getData() {
        Log.i("data_token", "channel");
        RequestParams params = new RequestParams();
        // The stored token is sent as the access_token form field, and this request must succeed
        // before categories are requested.
        params.add("access_token", sharedPreferences.getString(PREF_VALUE_TOKEN, ""));
        RestClient.post("get_channel.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    Log.i("access_token", String.valueOf(response.getInt("success")));
                    // A success value of 1 accepts the reply; any other value shows the reply's
                    // message field and, on OK, opens the login screen.
                    if (response.getInt("success") == 1) {
                        responseString = response.toString();
                        /*
                        when it succeeded, it loads the categories next
                         */
                        getCat();
                    } else {
                        // Stops the spin so no repeat callback fires while the message is shown.
                        animator.cancel();
                        new MaterialDialog.Builder(SplashscreenActivity.this)
                                .content(response.getString("message"))
                                .negativeText(R.string.btn_ok)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startActivity(new Intent(SplashscreenActivity.this, LoginActivity.class));
                                        finish();
                                    }
                                })
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Network or HTTP errors end the spin and show the retry dialog.
                animator.cancel();
                showDialogError();
            }

            // A reply that is not JSON, such as an HTML error page, fails the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                Toast.makeText(getApplicationContext(), "Cancel", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void getCat() {
        Log.i("data_token", "cat");
        // Requested only after the channel reply succeeds, as a GET with no parameters, so by the
        // time the flag below is set both strings are filled.
        RestClient.get("cat.php", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                catString = response.toString();
                Log.i("data_token", catString);
                /*
                when it succeeded, it will finish loading and start next activity
                 */
                isLoadFinish = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                animator.cancel();
                showDialogError();
            }

            // A failure with no body, such as a lost connection, or with a body that is not a
            // JSON array fails the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONArray) null);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                Toast.makeText(getApplicationContext(), "Cancel", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Overload with no arguments, separate from the framework's startActivity(Intent) that it
     * calls at its end; it forwards both stored replies as JSON text.
     */
    public void startActivity() {
        //start MainActivity
        Intent intent = new Intent(SplashscreenActivity.this, MainActivity.class);

            intent.putExtra("RESPONSE", responseString);
            intent.putExtra("CAT", catString);

        Log.i("splashscreen", "respoinse: " + responseString);
        Log.i("splashscreen", "CAT: " + catString);
        startActivity(intent);
        // Finishing removes the splash screen from the back stack, so Back from the main screen
        // does not return here.
        finish();
    }

    /**
     * Cancel and dismissing the dialog both close the activity; Retry runs checkToken, which
     * builds a fresh animator and restarts from the channel request.
     */
    private void showDialogError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.internet_error));
        builder.setPositiveButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.btn_agian), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkToken();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.show();
    }
}
