/*
 * Receives a launching intent, passes it to UriToIntentMapper for dispatch, and then closes
 * itself, so this activity never shows any UI of its own.
 */
package com.jalveria.android.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalveria.android.util.Log;
import com.jalveria.android.util.UriToIntentMapper;

/** Checks incoming intents and passes to UriToIntentMapper to handle. */
public class DeepLinkDispatcherActivity extends AppCompatActivity {
    private static final String TAG = DeepLinkDispatcherActivity.class.getSimpleName();
    private final UriToIntentMapper mMapper = new UriToIntentMapper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "DeepLinkDispatcherActivity onCreate");
        super.onCreate(savedInstanceState);
        try {
            mMapper.dispatchIntent(getIntent());
        } catch (IllegalArgumentException illegal) {
            // The return still runs the finally block, so finish() runs both on success and on an
            // IllegalArgumentException.
            return;
        } finally {
            finish();
        }
    }
}
