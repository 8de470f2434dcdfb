/*
 * Routes the app at launch and shows no screen of its own. When no user email is stored, it opens
 * the login screen. When one is stored, it opens the map, unless a "date_str" extra is present. In
 * that case it builds the stack map, settings, schedule and sends the date to the application's
 * Flutter engine over a method channel.
 */
package com.jalveria.android.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.TaskStackBuilder;

import com.jalveria.android.JalveRiaApplication;
import com.jalveria.android.activity.flutter.FlutterScheduleActivity;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class StartUpActivity extends JalveRiaActivity {
    private static final String TAG = StartUpActivity.class.getSimpleName();
    // check to see if user is currently logged in. If logged in, go to Maps, otherwise go to Login page.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate called with savedInstanceState=" + savedInstanceState);
        // The extra is absent (null) on a normal launch; only a non-null value takes the schedule
        // route.
        String goToDateStr = getIntent().getStringExtra("date_str");

        Intent intent;
        if (isLoggedIn()) {
            if (goToDateStr != null) {
                // With the built stack, Back from the schedule screen goes to settings and then to
                // the map.
                TaskStackBuilder builder = TaskStackBuilder.create(this);
                builder.addNextIntent(new Intent(this, MapActivity.class));
                builder.addNextIntent(new Intent(this, SettingsActivity.class));
                // The engine id must match an engine already cached under that name for the
                // schedule screen to use it.
                builder.addNextIntent(FlutterScheduleActivity.withCachedEngine("doggy_logs_flutter_engine").build(this));
                builder.startActivities();
                // The date is sent after the activities are started, on the channel
                // "com.jalveria.flutter/config", with the method name "goToDateStr".
                callFlutterMethodChannel(goToDateStr);
                finish();
                return;
            } else {
                intent = new Intent(getBaseContext(), MapActivity.class);
                // CLEAR_TASK together with NEW_TASK makes the map the only activity in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
        } else{
            intent = new Intent(getBaseContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void callFlutterMethodChannel(String goToDateStr) {
        FlutterEngine flutterEngine = JalveRiaApplication.getInstance().getFlutterEngine();
        // Without an engine the date is dropped and only logged.
        if (flutterEngine != null) {
            Log.d(TAG, "found flutterEngine: " + flutterEngine);
            Log.d(TAG, "callFlutterMethodChannel goToDateStr: " + goToDateStr);
            new MethodChannel(
                    flutterEngine.getDartExecutor().getBinaryMessenger(),
                    "com.jalveria.flutter/config"
            ).invokeMethod("goToDateStr", goToDateStr);
        } else {
            Log.e(TAG, "FlutterEngine is null");
        }
    }

    // logged in when a non-empty user email is stored
    boolean isLoggedIn(){
        // Both null and "" count as logged out.
        String email = UserDataStore.getUserEmail(getApplicationContext());
        return (email != null && !email.equals(""));
    }
}
