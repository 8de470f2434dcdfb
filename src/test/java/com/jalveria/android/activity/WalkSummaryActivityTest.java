/*
 * Tests the walk summary screen: what it shows for an ended walk, how it saves the walk to the
 * server, retrying when offline, notes added after the walk, and its save-complete receiver across
 * the lifecycle. Most tests build on WalkTestBase.walkWithTags: a two-dog walk with three points
 * and a pee, a poo and a note. summary opens the screen for a walk id with the saving flag, map
 * reaches its GoogleMap, and saveCompleteReceivers counts registered receivers by reflection.
 * Screen text is read by view id and compared with the server's copy of the walk from serverWalk.
 */
package com.jalveria.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.jalveria.android.R;
import com.jalveria.android.ServerAccount;
import com.jalveria.android.util.URLHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CountDownLatch;

public class WalkSummaryActivityTest extends WalkTestBase {

    private static WalkSummaryActivity summary(UUID walkId) {
        // The walk id goes in as a string with saving set to true; setup takes the screen through
        // create, start and resume. The last test builds its own intent without the saving extra.
        Intent intent = new Intent(app(), WalkSummaryActivity.class).putExtra("walkId", walkId.toString()).putExtra("saving", true);
        return Robolectric.buildActivity(WalkSummaryActivity.class, intent).setup().get();
    }

    private static GoogleMap map(WalkSummaryActivity summary) {
        // The map is reached through the fragment placed at walks_map.
        return ((SupportMapFragment) summary.getSupportFragmentManager().findFragmentById(R.id.walks_map)).getGoogleMap();
    }

    /** Receivers of the save-complete broadcast now registered. */
    private static int saveCompleteReceivers() throws Exception {
        // LocalBroadcastManager keeps registered receivers in a private map keyed by action. The
        // test reads it by reflection and returns 0 when the save-complete action has no entry.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> receivers = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(app()))).get(WalkSummaryActivity.SAVE_COMPLETE_ACTION);
        return receivers == null ? 0 : receivers.size();
    }

    @Test
    public void summaryShowsTheEndedWalkSavesItAndLeadsOn() throws Exception {
        UUID walkId = walkWithTags();
        setOnline(true);
        // The save waits until the screen has been read while saving.
        CountDownLatch serverBusy = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one after another, so work queued behind this task waits
        // until serverBusy is counted down further on.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try { serverBusy.await(); } catch (InterruptedException ignored) { }
        });
        endWalk(walkId, 25);
        WalkSummaryActivity summary = summary(walkId);
        settle();
        View screen = summary.getWindow().getDecorView();
        SimpleDateFormat hm = new SimpleDateFormat("h:mm a");
        StringBuilder shownText = new StringBuilder();
        // The texts of these views are joined with "|" so a single assertion covers date, dogs,
        // start time, duration, distance and the pee, poo and note counts.
        for (int id : new int[] {R.id.walk_date, R.id.walk_info, R.id.walk_time, R.id.walk_duration, R.id.walk_distance,
                R.id.pee_icon, R.id.poo_icon, R.id.notes_icon}) shownText.append(text(screen, id)).append('|');
        // "25 min" comes from endWalk(walkId, 25). The distance comes from two 0.009° steps north,
        // about 2.0 km in all, shown as 1.24 miles.
        assertEquals("Today|2 dogs: Rex, Bella|" + hm.format(minutesIn(walkId, 0)) + "|25 min|1.24 miles|1|1|1|", shownText.toString());
        // The walk has no photos or videos, so both icons stay hidden.
        assertFalse(shown(screen, R.id.photo_icon) || shown(screen, R.id.video_icon));
        // The map may be handed over twice (onResume and the first walk both ask); it is drawn once.
        GoogleMap map = map(summary);
        // One polyline through the three points. Five markers: Start, the pee at minute 1, the poo
        // at minute 2, the note at minute 3 with "Met a cat" as its snippet, and End.
        assertEquals(1, map.getPolylines().size());
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(5, map.getMarkers().size());
        Set<String> pins = new HashSet<>();
        // Each marker becomes its title plus any snippet, and a set is used so marker order does
        // not matter.
        for (Marker m : map.getMarkers()) pins.add(m.getTitle() + (m.getSnippet() != null ? " " + m.getSnippet() : ""));
        assertEquals(Set.of("Start", hm.format(minutesIn(walkId, 1)), hm.format(minutesIn(walkId, 2)),
                hm.format(minutesIn(walkId, 3)) + " Met a cat", "End"), pins);
        // The save is still held up behind the blocking task, so the saving message is visible.
        assertTrue(shown(screen, R.id.saving_walk_message));

        // Opening the latch lets the queued save run. The test then waits for the message to hide
        // and the walk to be marked synced.
        serverBusy.countDown();
        waitFor(() -> !shown(screen, R.id.saving_walk_message) && walkAll(walkId).walk.remoteSyncComplete);
        Long remoteId = walkAll(walkId).walk.remoteId;
        JSONObject onServer = serverWalk(walkId);
        // The server copy must carry the stored remoteId as walkId, 3 points, 2 dogs and the first
        // note's body.
        assertEquals(remoteId + " 3 2 Met a cat", onServer.getLong("walkId") + " " + onServer.getJSONArray("points").length() + " "
                + onServer.getJSONArray("petsOnWalk").length() + " " + onServer.getJSONArray("notes").getJSONObject(0).getString("body"));
        assertFalse(shown(screen, R.id.error_walk_message) || shown(screen, R.id.retry_save_walk_layout));

        shadowOf(summary).clickMenuItem(R.id.walk_summary_go_to_web);
        Intent web = shadowOf(summary).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The web menu item opens a view intent at BASE_URL plus "walk/show/" and the remote id,
        // which exists only after the save.
        assertEquals(URLHelper.BASE_URL + "walk/show/" + remoteId, web.getDataString());

        ArrayList<View> timelineButton = new ArrayList<>();
        // The timeline button is found by its visible text rather than by an id.
        screen.findViewsWithText(timelineButton, summary.getString(R.string.timeline), View.FIND_VIEWS_WITH_TEXT);
        timelineButton.get(0).performClick();
        Intent timeline = shadowOf(summary).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals(walkId.toString(), timeline.getStringExtra(TimelineActivity.EXTRA_WALK_GUID));
        // Up navigation from the summary leads to the map screen.
        assertEquals(MapActivity.class.getName(), summary.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheSummarySaysSoAndItsRetrySavesLater() throws Exception {
        UUID walkId = walkWithTags();
        endWalk(walkId, 25);
        WalkSummaryActivity summary = summary(walkId);
        settle();
        View screen = summary.getWindow().getDecorView();
        // With no network the summary shows the no-internet message and the retry control, not the
        // saving message.
        assertTrue(shown(screen, R.id.no_internet_walk_message) && !shown(screen, R.id.saving_walk_message));
        assertTrue(shown(screen, R.id.retry_save_walk_layout));
        screen.findViewById(R.id.notes_button).performClick();
        // While offline the notes button shows the send_note toast, and the server has no copy of
        // the walk.
        assertEquals(summary.getString(R.string.send_note), ShadowToast.getTextOfLatestToast());
        assertNull(serverWalk(walkId));

        setOnline(true);
        // Once online, a retry tap swaps the retry control for the saving message. The synced
        // walk's remoteId then matches the server's walkId.
        screen.findViewById(R.id.retry_save_walk_layout).performClick();
        assertTrue(shown(screen, R.id.saving_walk_message) && !shown(screen, R.id.retry_save_walk_layout));
        waitFor(() -> !shown(screen, R.id.saving_walk_message) && walkAll(walkId).walk.remoteSyncComplete);
        assertEquals(walkAll(walkId).walk.remoteId.longValue(), serverWalk(walkId).getLong("walkId"));
    }

    @Test
    public void aNoteAfterTheWalkIsTaggedStoredAndSent() throws Exception {
        UUID walkId = walkWithTags();
        setOnline(true);
        endWalk(walkId, 25);
        WalkSummaryActivity summary = summary(walkId);
        // The walk must be synced before a note is added after it.
        waitFor(() -> walkAll(walkId).walk.remoteSyncComplete);
        View screen = summary.getWindow().getDecorView();

        screen.findViewById(R.id.notes_button).performClick();
        writeNote(summary, "Drank from the river");
        tapDogAndSave(summary, 1); // two dogs were on the walk, so the chooser asks which: Bella

        // The new note is the second stored and must be marked saved. JSONArray's text form "[id]"
        // lets body and dog ids be compared as one string.
        waitFor(() -> walkAll(walkId).notes.size() == 2 && walkAll(walkId).notes.get(1).note.saved);
        JSONObject sent = serverWalk(walkId).getJSONArray("notes").getJSONObject(1);
        assertEquals("Drank from the river [" + dogs.get(1).petId + "]", sent.getString("body") + " " + sent.getJSONArray("petIds"));
        // The note count on screen goes from 1 to 2.
        waitFor(() -> text(screen, R.id.notes_icon).equals("2"));
    }

    @Test
    public void aWalkWithoutTagsShowsItsFirstNoteAfterTheWalkAndListensForSavesUntilClosed() throws Exception {
        // The account has one dog, and the walk has two points and no tags.
        dogs.addAll(new ServerAccount("Rex").signIn().dogsOnDevice());
        setOnline(true);
        UUID walkId = startWalk(dogs.get(0));
        addPoints(walkId, 45.0, 45.009);
        endWalk(walkId, 25);
        Intent intent = new Intent(app(), WalkSummaryActivity.class).putExtra("walkId", walkId.toString());
        // The controller is kept so the lifecycle can be driven at the end of the test.
        ActivityController<WalkSummaryActivity> controller = Robolectric.buildActivity(WalkSummaryActivity.class, intent).setup();
        WalkSummaryActivity summary = controller.get();
        waitFor(() -> walkAll(walkId).walk.remoteSyncComplete);
        View screen = summary.getWindow().getDecorView();
        // A walk with no tags hides the activities row.
        assertFalse(shown(screen, R.id.activities_layout));

        screen.findViewById(R.id.notes_button).performClick();
        writeNote(summary, "Drank from the river"); // one dog: no chooser
        waitFor(() -> text(screen, R.id.notes_icon).equals("1"));
        // After the first note the row appears with only the note icon.
        assertTrue(shown(screen, R.id.activities_layout) && shown(screen, R.id.notes_icon) && !shown(screen, R.id.pee_icon));
        assertEquals(1, map(summary).getPolylines().size());
        assertEquals(3, map(summary).getMarkers().size()); // start, the note, end

        // Two pause and resume cycles must leave exactly one receiver, so registrations do not
        // pile up. Destroying the screen must remove it.
        controller.pause().resume().pause().resume();
        assertEquals(1, saveCompleteReceivers());
        controller.pause().stop().destroy();
        assertEquals(0, saveCompleteReceivers());
    }
}
