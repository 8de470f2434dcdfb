package com.jalveria.android.datastore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the preference-backed stores: every value lives in the app's default preferences file.
 */
public class BaseController {

    protected static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
