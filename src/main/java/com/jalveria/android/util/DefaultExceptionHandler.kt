/*
 * Uncaught-exception handler that logs the throwable, passes it to the previous handler if there
 * is one, and then ends the process with status 0.
 */
package com.jalveria.android.util

import java.io.IOException

/**
 * Default exception handler to catch and log exception before closing app
 */
class DefaultExceptionHandler(private val defaultExceptionHandler: Thread.UncaughtExceptionHandler?): Thread.UncaughtExceptionHandler{

    private val TAG = "Log"

    override fun uncaughtException(thread: Thread, ex: Throwable) {

        try {
            Log.e(TAG, "Uncaught Exception!", ex)
            // When null, the exception is only logged before the process exits.
            defaultExceptionHandler?.uncaughtException(thread, ex)
            System.exit(0)
        }catch (e: IOException){
            Log.e(TAG, "Nested Uncaught Exception!", e)
        }

    }

}
