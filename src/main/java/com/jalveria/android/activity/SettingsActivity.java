/*
 * Each switch is loaded from UserDataStore and writes its new value back on every toggle through
 * bindSwitch, which also logs the switch's resource entry name with the value. The check-in mode
 * switch is disabled when the opening intent says a walk is in progress. The public methods taking
 * a View each start one screen and do nothing else.
 */
package com.jalveria.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.core.util.Consumer;

import com.jalveria.android.R;
import com.jalveria.android.activity.flutter.FlutterScheduleActivity;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.util.Log;

/**
 * Opens the account, schedule, recent walks and app info screens, and holds the user's own
 * choices. Opened from the map with extra "isWalkInProgress"; without it no walk counts as running.
 */
public class SettingsActivity extends JalveRiaActionBarActivity {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.settings);

        // bindSwitch sets the stored value before attaching the listener, so loading the screen
        // writes nothing back.
        bindSwitch(R.id.switch_24h_clock, UserDataStore.getUse24hClock(this),
                checked -> UserDataStore.setUse24hClock(checked, this));
        // Any unit other than "KM" shows miles.
        bindSwitch(R.id.switch_distance_km, "KM".equals(UserDataStore.getDistanceUnit(this)),
                checked -> UserDataStore.setDistanceUnit(checked ? "KM" : "MI", this));
        // A walk in progress keeps the mode it was started in.
        bindSwitch(R.id.switch_checkin_mode, UserDataStore.getCheckInMode(this),
                checked -> UserDataStore.setCheckInMode(checked, this))
                .setEnabled(!getIntent().getBooleanExtra("isWalkInProgress", false));
        bindSwitch(R.id.switch_dog_menu, UserDataStore.getUseDogMenu(this),
                checked -> UserDataStore.setUseDogMenu(checked, this));
        bindSwitch(R.id.switch_pin_pets_page, UserDataStore.getPinPetsPage(this),
                checked -> UserDataStore.setPinPetsPage(checked, this));
        bindSwitch(R.id.switch_prompt_photo_save, UserDataStore.getPromptForPhotoSave(this),
                checked -> UserDataStore.setPromptForPhotoSave(checked, this));
        bindSwitch(R.id.switch_extended_logging, UserDataStore.getExtendedLogging(this),
                checked -> UserDataStore.setExtendedLogging(checked, this));
    }

    /**
     * Returns the button so a caller can change it further, as the check-in switch does with
     * setEnabled.
     */
    private CompoundButton bindSwitch(int id, boolean checked, Consumer<Boolean> setter) {
        CompoundButton button = findViewById(id);
        // Must stay before setOnCheckedChangeListener; the other order would fire the setter with
        // the value just read.
        button.setChecked(checked);
        button.setOnCheckedChangeListener((b, isChecked) -> {
            // Logs the id's entry name, for example "switch_24h_clock: true".
            Log.d(TAG, getResources().getResourceEntryName(id) + ": " + isChecked);
            setter.accept(isChecked);
        });
        return button;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void onUserAccount(View v) {
        startActivity(new Intent(this, UserAccountActivity.class));
    }

    public void onSchedule(View v) {
        // The id must match the one the Flutter engine was cached under; the builder from
        // FlutterScheduleActivity keeps the intent aimed at that class.
        startActivity(FlutterScheduleActivity.withCachedEngine("doggy_logs_flutter_engine").build(this));
    }

    public void onRecentWalks(View v) {
        startActivity(new Intent(this, RecentWalksActivity.class));
    }

    public void onAppInfo(View v) {
        startActivity(new Intent(this, AppInfoActivity.class));
    }
}
