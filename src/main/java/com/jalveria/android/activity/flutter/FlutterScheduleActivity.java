package com.jalveria.android.activity.flutter;

import io.flutter.embedding.android.FlutterActivity;

/**
 * The schedule, drawn by Flutter on the engine the application caches.
 */
public class FlutterScheduleActivity extends FlutterActivity {

    /**
     * Hides FlutterActivity.withCachedEngine, whose intent would open FlutterActivity itself.
     */
    public static CachedEngineIntentBuilder withCachedEngine(String engineId) {
        return new CachedEngineIntentBuilder(FlutterScheduleActivity.class, engineId);
    }
}
