/*
 * Robolectric tests of the app's Log wrapper: which priority levels reach the captured log with
 * extended logging off and then on, and how an uncaught exception is logged and then passed to the
 * handler that was the default before Log was initialised.
 */
package com.jalveria.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.jalveria.android.AppHarness;
import com.jalveria.android.datastore.UserDataStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LogTest extends AppHarness {

    /**
     * Joins each captured entry's priority number and message, so 2 to 6 are android.util.Log's
     * VERBOSE through ERROR.
     */
    private static List<String> logged(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.type + " " + item.msg);
        return lines;
    }

    private static void logEveryLevel(String tag) {
        Log.v(tag, "v");
        Log.d(tag, "d");
        Log.i(tag, "i");
        Log.w(tag, "w");
        Log.w(tag, "w2", new IllegalStateException());
        Log.e(tag, "e");
        Log.e(tag, "e2", new IllegalStateException());
    }

    @Test
    public void debugAndVerboseLinesPassOnlyWithExtendedLogging() {
        logEveryLevel("Plain");
        // With extended logging off, only INFO (4) and higher get through, and both overloads of w
        // and e do.
        assertEquals(List.of("4 i", "5 w", "5 w2", "6 e", "6 e2"), logged("Plain"));
        UserDataStore.setExtendedLogging(true, app());
        // A new tag keeps this run's captured lines apart from the first run's.
        logEveryLevel("Extended");
        assertEquals(List.of("2 v", "3 d", "4 i", "5 w", "5 w2", "6 e", "6 e2"), logged("Extended"));
    }

    /** Thrown by the previous handler so DefaultExceptionHandler stops before its System.exit(0). */
    private static class Stop extends RuntimeException {
    }

    @Test
    public void uncaughtExceptionIsLoggedThenHandedToThePreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler registered = Thread.getDefaultUncaughtExceptionHandler();
        Log.initLoggersIfNecessary(app());
        // Calling it again must not replace the handler that is already the default.
        assertSame(registered, Thread.getDefaultUncaughtExceptionHandler());

        List<Throwable> reachedPrevious = new ArrayList<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
                reachedPrevious.add(e);
                throw new Stop();
            });
            // Once a different handler is the default, initialising again must install Log's
            // handler and keep that one as the previous handler.
            Log.initLoggersIfNecessary(app());
            RuntimeException boom = new RuntimeException("boom");
            Thread thread = new Thread(() -> { throw boom; });
            thread.start();
            // The dying thread runs the default handler before it ends, so after join both effects
            // can be checked.
            thread.join();
            assertEquals(List.of(boom), reachedPrevious);
            ShadowLog.LogItem item = ShadowLog.getLogsForTag("Log").get(0);
            assertEquals("Uncaught Exception!", item.msg);
            assertSame(boom, item.throwable);
        } finally {
            // Restores the starting handler so later tests inherit neither Log's wrapper nor the
            // throwing lambda.
            Thread.setDefaultUncaughtExceptionHandler(registered);
        }
    }
}
