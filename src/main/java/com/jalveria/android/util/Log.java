package com.jalveria.android.util;

import android.content.Context;

import com.jalveria.android.datastore.UserDataStore;

/**
 * The app's logger over android.util.Log. Debug and verbose lines pass only while the user has
 * extended logging turned on in Settings.
 */
public class Log {

    private static Context sContext;

    /**
     * Keeps the context for the extended-logging setting and, unless already done, registers
     * DefaultExceptionHandler in front of the current default handler.
     */
    public static synchronized void initLoggersIfNecessary(Context context) {
        sContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof DefaultExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(current));
        }
    }

    private static boolean isExtended() {
        return sContext != null && UserDataStore.getExtendedLogging(sContext);
    }

    public static void v(String tag, String msg) {
        if (isExtended()) android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isExtended()) android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
