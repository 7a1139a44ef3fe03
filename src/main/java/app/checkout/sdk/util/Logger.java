/*
 * Thin wrapper over android.util.Log. Debug output is gated by the debuggable flag that init
 * reads, while errors are always written; log and e are aliases of debug and error.
 */
package app.checkout.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Log over android.util.Log: debug lines only in a debuggable app, errors always.
 */
public final class Logger {
    /**
     * False until init runs, so any debug lines logged before that are dropped.
     */
    public static boolean enabled;

    public static void init(Context context) {
        enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void debug(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }
}
