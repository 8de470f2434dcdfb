/*
 * Robolectric tests of a walk's timeline, comparing its rows, read as badge, time, dogs and text,
 * with walks built by walkWithTags. The first test checks an ended walk: a photo's thumbnail must
 * reach only its own row, and no edit, delete or delete-walk control may show. The second edits,
 * retags and deletes tags during the walk, then cancels the walk, checking the stored rows and
 * what the server received. The third checks that the dog chooser keeps its selection when the
 * activity is recreated and that only one image loader is added.
 */
package com.jalveria.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.jalveria.android.R;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.model.entity.*;
import com.jalveria.android.service.ImageService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.*;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

public class TimelineActivityTest extends WalkTestBase {

    private static TimelineActivity timeline(UUID walkId) {
        // The walk is passed as its UUID string under EXTRA_WALK_GUID.
        Intent intent = new Intent(app(), TimelineActivity.class).putExtra(TimelineActivity.EXTRA_WALK_GUID, walkId.toString());
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
        settle();
        return timeline;
    }

    private static View row(TimelineActivity timeline, int position) {
        ListView list = timeline.findViewById(R.id.timeline_listView);
        // Binding with a null convertView gives a fresh view on each call, so two calls for the
        // same position return different views.
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row as "badge time dogs text"; "-" for the blank row that follows a walk still going. */
    private static List<String> rows(TimelineActivity timeline) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ListView) timeline.findViewById(R.id.timeline_listView)).getAdapter().getCount(); i++) {
            View row = row(timeline, i);
            ImageView badge = row.findViewById(R.id.timeline_badge_image);
            // The badge is named by the drawable resource it was created from, for example
            // badge_pee; a hidden badge gives "-".
            String kind = badge.getVisibility() != View.VISIBLE ? "-"
                    : app().getResources().getResourceEntryName(shadowOf(badge.getDrawable()).getCreatedFromResId());
            // trim drops trailing spaces when the dogs or text are empty, giving rows such as
            // "badge_pee 9:01 AM Rex".
            rows.add((kind + " " + text(row, R.id.textLine1) + " " + text(row, R.id.textPetTags) + " " + text(row, R.id.textLine2)).trim());
        }
        return rows;
    }

    @Test
    public void timelineOfAnEndedWalkListsStartEachTagWithItsDogsAndEnd() throws Exception {
        UUID walkId = walkWithTags();
        File jpg = new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "dog.jpg");
        try (OutputStream out = new FileOutputStream(jpg)) {
            // A real 400 by 300 JPEG is written so a thumbnail can be made from the file.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photo photo = new Photo();
        photo.guid = UUID.randomUUID();
        photo.walkId = walkId;
        photo.dateTime = minutesIn(walkId, 4);
        photo.photoPath = jpg.getPath();
        photo.localThumbnailPath = ImageService.createPhotoThumbnailFile(app(), photo.photoPath, photo.guid).getPath();
        walks().insertPhoto(photo, dogs);
        // The pee at minute 5 is stored, settled and then deleted, so it must not appear among the
        // rows.
        Pee deleted = new Pee(walkId, null, minutesIn(walkId, 5));
        walks().insertPee(deleted, dogs);
        settle();
        walks().deleteTaggable(deleted);
        endWalk(walkId, 25);

        TimelineActivity timeline = timeline(walkId);
        String[] at = new String[26];
        // The array is indexed by minute, and only minutes 0 to 4 and 25 are formatted, in 12-hour
        // time.
        for (int m : new int[] {0, 1, 2, 3, 4, 25}) at[m] = new SimpleDateFormat("h:mm a").format(minutesIn(walkId, m));
        assertEquals(List.of("badge_start " + at[0] + " Rex, Bella", "badge_pee " + at[1] + " Rex", "badge_poo " + at[2] + " Bella",
                "badge_note " + at[3] + " Rex, Bella Met a cat", "badge_photo " + at[4] + " Rex, Bella",
                "badge_stop " + at[25] + " Rex, Bella"), rows(timeline));
        // A row reused for the start before its thumbnail arrives does not get it.
        View recycled = row(timeline, 4);
        // The view first bound for the photo at position 4 is rebound to the start row, while
        // photoRow is a new view for position 4.
        ListView list = timeline.findViewById(R.id.timeline_listView);
        list.getAdapter().getView(0, recycled, list);
        View photoRow = row(timeline, 4);
        System.gc(); // the loader holds its targets weakly
        // It delivers in timed batches, so the clock has to move on.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return shown(photoRow, R.id.timeline_photo);
        });
        // The reused view now belongs to the start row, so a thumbnail load begun for the photo
        // must not land on it.
        assertFalse(shown(recycled, R.id.timeline_photo));
        // For all six rows of an ended walk, neither the edit nor the delete control may show.
        for (int i = 0; i < 6; i++) {
            assertFalse(shown(row(timeline, i), R.id.timeline_edit) || shown(row(timeline, i), R.id.timeline_delete));
        }
        assertFalse(timeline.mMenu.findItem(R.id.timeline_delete_walk).isVisible());
    }

    @Test
    public void duringTheWalkTheTimelineEditsANoteRetagsDeletesAndCancelsTheWalk() throws Exception {
        UUID walkId = walkWithTags();
        setOnline(true);
        TimelineActivity timeline = timeline(walkId);
        assertEquals("-", rows(timeline).get(4));
        assertTrue(timeline.mMenu.findItem(R.id.timeline_delete_walk).isVisible());

        // The note's text, then (two dogs could be tagged) its dogs: Rex off.
        row(timeline, 3).findViewById(R.id.timeline_edit).performClick();
        // writeNote returns the note's current text while writing the new one.
        assertEquals("Met a cat", writeNote(timeline, "Met two cats"));
        tapDogAndSave(timeline, 0);
        // The pee's dogs: Bella on.
        row(timeline, 1).findViewById(R.id.timeline_edit).performClick();
        tapDogAndSave(timeline, 1);
        // The poo is deleted.
        row(timeline, 2).findViewById(R.id.timeline_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Four rows remain (start, pee, note and the blank row) once the poo is gone, and every
        // changed row must be saved and the walk given a remote id.
        waitFor(() -> rows(timeline).size() == 4 && allSaved(walkAll(walkId)));
        // What the server got was read from the stored rows.
        JSONObject sent = serverWalk(walkId);
        JSONObject note = sent.getJSONArray("notes").getJSONObject(0);
        // The note keeps only Bella's id after Rex is taken off.
        assertEquals("Met two cats [" + dogs.get(1).petId + "]", note.getString("body") + " " + note.getJSONArray("petIds"));
        assertEquals(2, sent.getJSONArray("pees").getJSONObject(0).getJSONArray("petIds").length());
        // The deleted poo is still sent to the server, flagged as deleted.
        assertTrue(sent.getJSONArray("poos").getJSONObject(0).getBoolean("deleted"));

        shadowOf(timeline).clickMenuItem(R.id.timeline_delete_walk);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming the cancellation closes the screen, and both the stored walk and the server
        // copy must then be cancelled and ended.
        assertTrue(timeline.isFinishing());
        waitFor(() -> walkAll(walkId).walk.cancelled && walkAll(walkId).walk.isEnded());
        waitFor(() -> serverWalk(walkId).optBoolean("cancelled"));
    }

    @Test
    public void theDogChooserKeepsTheDogsAlreadyTaggedWhenTheScreenIsRecreated() throws Exception {
        UUID walkId = walkWithTags();
        Intent intent = new Intent(app(), TimelineActivity.class).putExtra(TimelineActivity.EXTRA_WALK_GUID, walkId.toString());
        // The loader count is taken before the activity is built, so recreation cannot add a
        // second loader without the check below failing.
        long loaders = picassoDispatchers();
        ActivityController<TimelineActivity> controller = Robolectric.buildActivity(TimelineActivity.class, intent).setup();
        settle();
        // The pee is Rex's, so the chooser opens with Rex selected; then the screen turns.
        row(controller.get(), 1).findViewById(R.id.timeline_edit).performClick();
        settle();
        // recreate destroys and rebuilds the activity, as a rotation does, while the chooser is
        // open.
        controller.recreate();
        settle();
        assertTrue("one image loader for the app", picassoDispatchers() - loaders <= 1);
        tapDogAndSave(controller.get(), 1); // Bella on
        // After Bella is added, the pee must list both dogs.
        waitFor(() -> walkAll(walkId).pees.get(0).pets.size() == 2);
    }

    private static boolean allSaved(WalkAll walk) {
        // A walk counts as saved once it has a remote id and its first note, pee and poo each
        // carry the saved flag.
        return walk.walk.remoteId != null && walk.notes.get(0).note.saved && walk.pees.get(0).pee.saved && walk.poos.get(0).poo.saved;
    }
}
