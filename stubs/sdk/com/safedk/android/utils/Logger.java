// Stand-in for SafeDK's logger, outside code that can't be had here: it only passes the line to logcat.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
