package com.jalveria.android.async;

import android.content.Context;
import android.os.Build;

import com.jalveria.android.BuildConfig;

/**
 * Sends a bug report with the app version and device; nobody waits for the answer.
 */
public class BugReportAsyncTask extends ApiAsyncTask {

    public BugReportAsyncTask(Context context, String description) {
        super(context, "api/bug", json("description", description, "appVersion", BuildConfig.VERSION_NAME,
                "device", Build.MANUFACTURER + " " + Build.MODEL, "osVersion", Build.VERSION.RELEASE), null);
    }
}
