/*
 * Stand-in for the lock screen host's SDK (com.xlocker.core.sdk), which is not to be had:
 * the host's log, sent to android.util.Log.
 */
package com.xlocker.core.sdk;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
