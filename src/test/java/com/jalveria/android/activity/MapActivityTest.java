/*
 * Exercises the map screen under Robolectric against a signed-in account. Each test signs in,
 * starts a walk for every dog on the device, opens MapActivity, and then drives it the way a user
 * and the system would: GPS fixes go through the shadow LocationManager, and dialogs are clicked.
 * The first test follows one walk from the running timer, through the position service and the
 * recorded route, to the summary screen. The second test ends walks while the device is offline,
 * so that the next time the map opens it offers the unsent walk. The map field and the fix clock
 * are shared by the helpers, so openMap must run before any helper that reads the screen.
 */
package com.jalveria.android.activity;

import static com.jalveria.android.ServerAccount.serverRows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalveria.android.AppHarness;
import com.jalveria.android.R;
import com.jalveria.android.ServerAccount;
import com.jalveria.android.background.UpdatePositionService;
import com.jalveria.android.dao.JalveRiaDatabase;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.repository.PetRepository;
import com.jalveria.android.repository.WalkRepository;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MapActivityTest extends AppHarness {

    /**
     * Set by openMap; googleMap and text read from whichever activity was opened last.
     */
    private MapActivity map;
    /**
     * Fake elapsed-realtime clock for simulated fixes, in seconds; each fix adds 3, so a test's
     * first fix is stamped 3 s, its second 6 s, and so on.
     */
    private long fixSeconds;

    /** A new account whose dogs are brought in as the screens bring them; location allowed. */
    private void signIn(String... dogs) throws Exception {
        // Location permission is granted after sign-in, and so before any map is opened.
        new ServerAccount(dogs).signIn().dogsOnDevice();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void startWalkWithAllDogs() {
        // The full pet list is read on the database side first, so every dog of the account is put
        // on the walk.
        new PetRepository(app()).startWalkForPets(onDb(() -> new PetRepository(app()).getAllPets()), null);
        settle();
    }

    private static WalkAll currentWalk() {
        return onDb(() -> new WalkRepository(app()).getCurrentWalkAll());
    }

    private void openMap(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist once this returns.
        map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        settle();
    }

    private GoogleMap googleMap() {
        // The map fragment is looked up by its container id; its GoogleMap holds the markers and
        // polylines that the walk draws.
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getGoogleMap();
    }

    private String text(int id) {
        return text(map.getWindow().getDecorView(), id);
    }

    /** A GPS fix, 3 s after the one before (the service asks for no more than one per 3 s). */
    private void fix(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        // The addition runs before the conversion; for example, the first call sets fixSeconds to
        // 3 and stamps 3,000,000,000 ns, so consecutive fixes are exactly 3 s apart.
        location.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(fixSeconds += 3));
        // Hands the fix to every listener registered with the shadow LocationManager, which
        // includes the position service.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        settle();
    }

    @Test
    public void walkingOnTheMapRecordsTheRouteThroughTheServiceAndEndsWithTheSummary() throws Exception {
        signIn("Rex", "Bella");
        startWalkWithAllDogs();
        openMap(new Intent(app(), MapActivity.class));

        // Walking: timer running, walk buttons shown, two dogs counted.
        for (int id : new int[]{R.id.start_walk_layout, R.id.timer_textView, R.id.camera_button, R.id.notes_button,
                R.id.pee_button, R.id.poo_button, R.id.checklist_button, R.id.button_row, R.id.timeline_button}) {
            assertEquals(View.VISIBLE, map.findViewById(id).getVisibility());
        }
        assertEquals("2", text(R.id.pet_count_view));
        String timer = text(R.id.timer_textView);
        // Just after the walk starts, the timer must read zero minutes and fewer than ten seconds,
        // for example 00:00:03.
        assertTrue(timer, timer.matches("00:00:0\\d"));
        // Both real time and the main looper are advanced, so the timer changes whichever clock it
        // reads.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNotEquals(timer, text(R.id.timer_textView));

        // The position service runs in the foreground with the walk notification.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(UpdatePositionService.class.getName(), started.getComponent().getClassName());
        var service = Robolectric.buildService(UpdatePositionService.class, started).create().startCommand(0, 1).get();
        // The notification's body text must name both dogs on the walk.
        String dogsWalking = shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(dogsWalking, dogsWalking.contains("Rex") && dogsWalking.contains("Bella"));

        // An inaccurate fix is only the walk's backup point; accurate ones are the route.
        UUID walkId = currentWalk().walk.id;
        // A 200 m accuracy adds no route point, yet a backup point for the walk must exist; the
        // two 8 m fixes that follow are the ones that become the route.
        fix(45.5000, -122.6000, 200);
        assertEquals(0, currentWalk().points.size());
        assertNotNull(onDb(() -> JalveRiaDatabase.getDatabase(app()).walkDao().getBackupPointForWalk(walkId)));
        fix(45.5010, -122.6010, 8);
        fix(45.5020, -122.6020, 8);
        // Two accurate fixes give two stored points and one polyline joining them.
        waitFor(() -> currentWalk().points.size() == 2 && googleMap().getPolylines().size() == 1);

        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The last broadcast carries the last fix; exact double comparison holds because the
        // extras carry the same values that were simulated.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("updatepositions", last.getAction());
        assertTrue(last.getDoubleExtra("lat", 0) == 45.5020 && last.getDoubleExtra("lng", 0) == -122.6020 && last.getLongExtra("time", 0) > 0);

        // The start marker sits at the first accurate fix, not at the inaccurate one before it.
        Marker start = googleMap().getMarkers().get(0);
        assertEquals(map.getString(R.string.start), start.getTitle());
        assertEquals(new LatLng(45.5010, -122.6010), start.getPosition());
        assertEquals(List.of(start.getPosition(), new LatLng(45.5020, -122.6020)), googleMap().getPolylines().get(0).getPoints());

        // End, confirmed: the service stops, the walk ends and its summary opens.
        map.findViewById(R.id.start_walk_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(UpdatePositionService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        Intent summary = shadowOf(map).getNextStartedActivity();
        assertEquals(WalkSummaryActivity.class.getName(), summary.getComponent().getClassName());
        // The summary is opened for this walk, with the saving flag set.
        assertEquals(walkId.toString(), summary.getStringExtra("walkId"));
        assertTrue(summary.getBooleanExtra("saving", false));
        assertTrue(onDb(() -> new WalkRepository(app()).getWalkAll(walkId)).walk.isEnded());
    }

    /** Walks and ends a walk offline, so the server never gets it. */
    private static UUID finishedUnsentWalk() {
        // The active network is kept so it can be restored; a null active network makes the device
        // look offline while the walk starts and ends.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        startWalkWithAllDogs();
        WalkAll walk = currentWalk();
        new WalkRepository(app()).endWalk(walk, new Date());
        settle();
        // Going back online before returning lets later sends reach the server.
        shadowOf(cm).setActiveNetworkInfo(online);
        return walk.walk.id;
    }

    private AlertDialog unsentWalkPrompt() {
        // Each call opens a fresh map, and opening it is what shows the unsent-walk prompt.
        openMap(new Intent(app(), MapActivity.class));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(map.getString(R.string.no_notification_title), shadowOf(prompt).getTitle().toString());
        // The message lists the walk's dogs, one per line, so it begins with the only dog followed
        // by a newline.
        assertTrue(shadowOf(prompt).getMessage().toString().startsWith("Rex\n"));
        return prompt;
    }

    @Test
    public void aFinishedWalkNeverSentIsOfferedToSendIgnoreOrDelete() throws Exception {
        signIn("Rex");
        UUID first = finishedUnsentWalk();
        // Ignore keeps the walk on the device and sends nothing, so the same walk is offered again
        // the next time the map opens.
        unsentWalkPrompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // ignore
        settle();
        assertNotNull(onDb(() -> new WalkRepository(app()).getWalkAll(first)));
        assertTrue(serverRows("walks", "guid", first).isEmpty());

        // Delete removes the still-unsent walk from the device.
        unsentWalkPrompt().getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // delete
        settle();
        assertNull(onDb(() -> new WalkRepository(app()).getWalkAll(first)));

        // A second offline walk is needed because the first one is gone.
        UUID second = finishedUnsentWalk();
        unsentWalkPrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // send
        // Send is complete once the walk's remote sync flag is set; the server row must carry its
        // end time.
        waitFor(() -> onDb(() -> new WalkRepository(app()).getWalkAll(second)).walk.remoteSyncComplete);
        assertFalse(serverRows("walks", "guid", second).get(0).isNull("endDateTime"));
        // The deleted walk never reaches the server.
        assertTrue(serverRows("walks", "guid", first).isEmpty());
    }
}
