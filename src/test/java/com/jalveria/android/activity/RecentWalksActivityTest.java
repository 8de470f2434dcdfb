/*
 * Robolectric test of the recent walks screen. It shows an empty message while no walk exists,
 * then lists ended walks newest first with their dogs, duration and distance, and leaves out a
 * cancelled walk. Walks are built offline with the WalkTestBase helpers on dogs copied to the
 * device. Tapping a row opens that walk's summary, and the summary's up navigation leads back to
 * this screen.
 */
package com.jalveria.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.jalveria.android.R;
import com.jalveria.android.ServerAccount;
import com.jalveria.android.viewmodel.TimelineViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.*;

public class RecentWalksActivityTest extends WalkTestBase {

    /**
     * Each row is bound by the adapter with a null convertView, so the text comes from a fresh
     * view rather than from what is drawn, joined as "date | dogs | details".
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.recent_walk_date) + " | " + text(row, R.id.recent_walk_pets) + " | " + text(row, R.id.recent_walk_details));
        }
        return rows;
    }

    @Test
    public void recentWalksNewestFirstOpenASummaryWhoseUpLeadsBack() throws Exception {
        dogs.addAll(new ServerAccount("Rex", "Bella").signIn().dogsOnDevice());
        setOnline(false);
        RecentWalksActivity none = Robolectric.buildActivity(RecentWalksActivity.class).setup().get();
        waitFor(() -> shown(none.getWindow().getDecorView(), R.id.recent_walks_empty));

        UUID older = startWalk(dogs.get(0));
        // The points span 0.009 degrees of latitude, about 1.0 km, shown as 0.62 miles; the newer
        // walk spans 0.018 degrees, about 2.0 km, shown as 1.24 miles.
        addPoints(older, 45.0, 45.009);
        endWalk(older, 10);
        UUID newer = startWalk(dogs.get(0), dogs.get(1));
        addPoints(newer, 45.0, 45.018);
        endWalk(newer, 30);
        UUID cancelled = startWalk(dogs.get(1));
        // A cancelled walk must not appear in the list below.
        new TimelineViewModel(app()).cancelWalk(onDb(() -> walks().getWalkWithPetsOnWalk(cancelled)));

        settle();
        RecentWalksActivity recent = Robolectric.buildActivity(RecentWalksActivity.class).setup().get();
        ListView list = recent.findViewById(R.id.recent_walks_listView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Both walks started today, so each date reads "Today, " followed by the 12-hour start
        // time.
        SimpleDateFormat hm = new SimpleDateFormat("h:mm a");
        assertEquals(List.of("Today, " + hm.format(walkAll(newer).walk.startDateTime) + " | Rex, Bella | 30 min, 1.24 miles",
                "Today, " + hm.format(walkAll(older).walk.startDateTime) + " | Rex | 10 min, 0.62 miles"), rows(list));
        assertFalse(shown(recent.getWindow().getDecorView(), R.id.recent_walks_empty));

        // Position 0 holds the newest walk, so its id must be the one passed on.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(recent).getNextStartedActivity();
        assertEquals(WalkSummaryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newer.toString(), open.getStringExtra("walkId"));
        WalkSummaryActivity summary = Robolectric.buildActivity(WalkSummaryActivity.class, open).setup().get();
        View screen = summary.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.walk_info).equals("2 dogs: Rex, Bella"));
        // A summary opened from the list does not show the saving message.
        assertFalse(shown(screen, R.id.saving_walk_message));
        assertEquals(RecentWalksActivity.class.getName(), summary.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
