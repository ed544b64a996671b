/*
 * Sends the typed user name and password to login.php through RestClient and reads the JSON reply.
 * If its success field is 1, the value at result.access_token is saved in the PSI_TOKEN
 * preferences under TOKEN, SplashscreenActivity is started and this screen closes. Any other
 * success value shows the server's message field as a toast. A network error, or a reply that is
 * not a JSON object, shows the internet_error string.
 */
package com.valvotec.psimobile.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valvotec.psimobile.Handler.Log;
import com.valvotec.psimobile.Handler.RestClient;
import com.valvotec.psimobile.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with user name and password. The token of a good pair is stored where
 * SplashscreenActivity reads it, and the splash opens again to load the channels.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Both names must match the ones SplashscreenActivity reads; if either changes, the token is
     * written where that screen no longer looks.
     */
    private final String PREF_NAME = "PSI_TOKEN";
    private final String PREF_VALUE_TOKEN = "TOKEN";
    private EditText edtUsername, edtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edtUsername = (EditText) findViewById(R.id.edt_username);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    /**
     * Both fields are posted as form parameters exactly as typed, with no check here, so empty
     * fields go to the server as empty strings.
     */
    private void login() {
        RequestParams params = new RequestParams();
        params.add("username", edtUsername.getText().toString());
        params.add("password", edtPassword.getText().toString());
        RestClient.post("login.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // getInt throws JSONException when success is missing or not a number, and the
                    // catch below only logs it.
                    if (response.getInt("success") == 1) {
                        SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
                        editor.putString(PREF_VALUE_TOKEN, response.getJSONObject("result").getString("access_token"));
                        // commit writes to storage before it returns, so the token is already
                        // saved when the splash screen starts and reads it.
                        editor.commit();
                        startActivity(new Intent(LoginActivity.this, SplashscreenActivity.class));
                        // finish takes the login form off the back stack, so Back from the splash
                        // does not return to it.
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A success reply without result.access_token also ends here: it is only
                    // logged, and the user stays on the form with no message.
                    Log.e("login", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(LoginActivity.this, R.string.internet_error, Toast.LENGTH_LONG).show();
            }

            // A reply that is not JSON, such as an HTML error page, fails the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The cast selects the JSONObject overload above; a bare null would fit more than
                // one onFailure overload that takes a Throwable and a JSON value.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }
}
