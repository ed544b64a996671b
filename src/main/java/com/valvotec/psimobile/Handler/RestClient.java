/*
 * One AsyncHttpClient is shared by all calls. get and post put the API base before a relative
 * path; getWithURL sends a full URL exactly as given. isOnline checks the active network. Requests
 * run in the background, and their results reach only the handler passed in.
 */
package com.valvotec.psimobile.Handler;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Calls the app's API. Paths are relative to the API base, which the system property
 * "psi.api.url" replaces (runs and tests point it at the API stand-in on this machine).
 */
public class RestClient {
    private static final String BASE_URL = "http://api.example/api/";
    /**
     * Shared by every request, so any setting made on it applies to all calls.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void getWithURL(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network the info is null and the result is false; a network that is still
        // connecting already counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // The property is read on every call, so changing it affects later requests. Nothing is
        // put between base and path, so the base must end in "/": base B/ plus login.php gives
        // B/login.php.
        return System.getProperty("psi.api.url", BASE_URL) + relativeUrl;
    }
}
