/*
 * Static wrappers for the i, v and e levels of android.util.Log. The message is typed String, so
 * String.valueOf turns a null message into the text "null" before it is handed on.
 */
package com.valvotec.psimobile.Handler;

/**
 * The app's log calls, handed on to android.util.Log.
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
