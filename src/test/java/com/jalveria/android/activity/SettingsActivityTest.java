/*
 * Robolectric tests of the settings screen reached from the map's settings button. The map passes
 * whether a walk is in progress, and settings enables the check-in mode switch only when none is.
 * Its entries open their screens, and the distance unit and clock switches are stored in
 * UserDataStore, then read back by a walk summary. openMap signs in a one-dog account and waits
 * for the dog to be stored before any walk starts.
 */
package com.jalveria.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalveria.android.AppHarness;
import com.jalveria.android.R;
import com.jalveria.android.ServerAccount;
import com.jalveria.android.activity.flutter.FlutterScheduleActivity;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.model.entity.Point;
import com.jalveria.android.model.entity.Walk;
import com.jalveria.android.repository.PetRepository;
import com.jalveria.android.repository.WalkRepository;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends AppHarness {

    /**
     * Created when the test instance is built, so app() must already be usable at that point.
     */
    private final PetRepository pets = new PetRepository(app());

    /** Opens the map for a new account with one dog and waits until the dog is on the device. */
    private MapActivity openMap() throws Exception {
        new ServerAccount("Rex").signIn();
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // Waiting for one stored pet ensures the server's dog has reached the device before a walk
        // is started for it.
        waitFor(() -> onDb(pets::getAllPets).size() == 1);
        return map;
    }

    /** Follows the map's settings button. */
    private static Intent settingsIntent(MapActivity map) {
        while (shadowOf(map).getNextStartedActivity() != null) ;
        map.findViewById(R.id.settings_button).performClick();
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String opened(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        // Each call consumes the intent its click started, so the entries are checked one at a
        // time.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsFromMapOpensItsScreensAndKeepsChoicesTheSummaryReads() throws Exception {
        Intent intent = settingsIntent(openMap());
        // A default of true makes the test fail if the extra is missing.
        assertFalse(intent.getBooleanExtra("isWalkInProgress", true));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertTrue(settings.findViewById(R.id.switch_checkin_mode).isEnabled());

        assertEquals(UserAccountActivity.class.getName(), opened(settings, R.id.settings_user_account));
        assertEquals(AppInfoActivity.class.getName(), opened(settings, R.id.settings_app_info));
        assertEquals(RecentWalksActivity.class.getName(), opened(settings, R.id.settings_recent_walks));
        settings.findViewById(R.id.settings_schedule).performClick();
        Intent schedule = shadowOf(settings).getNextStartedActivity();
        FlutterScheduleActivity flutter = Robolectric.buildActivity(FlutterScheduleActivity.class, schedule).setup().get();
        // The schedule screen must use the very engine instance the app holds.
        assertSame(app().getFlutterEngine(), flutter.getFlutterEngine());

        settings.findViewById(R.id.switch_distance_km).performClick();
        settings.findViewById(R.id.switch_24h_clock).performClick();
        // Each switch is clicked once, and the stored values must then read KM and the 24-hour
        // clock.
        assertEquals("KM", UserDataStore.getDistanceUnit(app()));
        assertTrue(UserDataStore.getUse24hClock(app()));

        // A walk of about 1.1 km, read back on its summary in the chosen unit and clock.
        awaitDatabase();
        pets.startWalkForPets(onDb(pets::getAllPets), null);
        settle();
        WalkRepository walks = new WalkRepository(app());
        Walk walk = onDb(walks::getCurrentWalk);
        // Two points 0.01 degrees of latitude apart at the same longitude span about 1.11 km,
        // shown rounded as "1.1 km".
        for (double lat : new double[] {52.0, 52.01}) {
            onDb(() -> { walks.insertPoint(new Point(walk.id, lat, 4.0, new Date(), new Date())); return null; });
        }
        Activity summary = Robolectric.buildActivity(WalkSummaryActivity.class,
                new Intent(app(), WalkSummaryActivity.class).putExtra("walkId", walk.id.toString())).setup().get();
        waitFor(() -> !((TextView) summary.findViewById(R.id.walk_distance)).getText().toString().isEmpty());
        assertEquals("1.1 km", ((TextView) summary.findViewById(R.id.walk_distance)).getText().toString());
        String time = ((TextView) summary.findViewById(R.id.walk_time)).getText().toString();
        // A 24-hour time has no AM or PM suffix, so it must be one or two digits, a colon and two
        // digits; the failure message shows the actual text.
        assertTrue(time, time.matches("\\d{1,2}:\\d\\d"));
    }

    @Test
    public void checkInModeCannotChangeWhileAWalkIsInProgress() throws Exception {
        MapActivity map = openMap();
        awaitDatabase();
        pets.startWalkForPets(onDb(pets::getAllPets), null);
        // Waiting for this layout ensures the map has seen the walk before its settings intent is
        // built.
        waitFor(() -> map.findViewById(R.id.start_walk_layout).getVisibility() == View.VISIBLE);
        Intent intent = settingsIntent(map);
        assertTrue(intent.getBooleanExtra("isWalkInProgress", false));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertFalse(settings.findViewById(R.id.switch_checkin_mode).isEnabled());
    }
}
