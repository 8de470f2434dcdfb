/*
 * Shows at most the walks the repository returns for MAX_WALKS, drops cancelled ones, then works
 * out each walk's distance text on the database write executor before going back to the UI thread
 * to fill the list. getView hands each row to bindRow, which reads mDistances, so the map and the
 * adapter's items are replaced together in one UI-thread step. Each new emission of the LiveData
 * repeats the whole pass, distances included. A tapped row starts WalkSummaryActivity with the
 * walk id as the string extra "walkId".
 */
package com.jalveria.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.annimon.stream.Stream;
import com.jalveria.android.R;
import com.jalveria.android.dao.JalveRiaDatabase;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.model.WalkWithPetsAndTaggables;
import com.jalveria.android.model.entity.Walk;
import com.jalveria.android.repository.WalkRepository;
import com.jalveria.android.util.DateFormatter;
import com.jalveria.android.util.GpsUtil;
import com.jalveria.android.util.Log;
import com.jalveria.android.util.PetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The latest walks, newest first. A row opens the walk's summary, whose up leads back here.
 */
public class RecentWalksActivity extends JalveRiaActionBarActivity {

    private static final String TAG = RecentWalksActivity.class.getSimpleName();
    /**
     * Passed to getRecentWalkWPTsLD; cancelled walks are filtered out of what that returns, so the
     * list can show fewer rows than this.
     */
    private static final int MAX_WALKS = 50;

    /**
     * Starts empty; rows appear only once the first distance pass posts back to the UI thread.
     */
    private ArrayAdapter<WalkWithPetsAndTaggables> mAdapter;
    // Distance text per walk id, worked out from the walk's points off the main thread.
    private Map<UUID, String> mDistances = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_walks);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.settings_recent_walks);

        ListView listView = findViewById(R.id.recent_walks_listView);
        TextView emptyText = findViewById(R.id.recent_walks_empty);
        // getView is overridden so rows are filled by bindRow rather than by the item's toString;
        // a given convertView is reused, since every row uses recent_walk_cell.
        mAdapter = new ArrayAdapter<WalkWithPetsAndTaggables>(this, R.layout.recent_walk_cell) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.recent_walk_cell, parent, false);
                bindRow(row, getItem(position));
                return row;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, WalkSummaryActivity.class);
            // The id goes as its string form, so the summary screen has to read "walkId" as a
            // string.
            intent.putExtra("walkId", mAdapter.getItem(position).walk.id.toString());
            startActivity(intent);
        });

        WalkRepository walkRepository = new WalkRepository(getApplication());
        walkRepository.getRecentWalkWPTsLD(MAX_WALKS).observe(this, walks -> {
            // A null emission is ignored and leaves the list as it was.
            if (walks == null) return;
            // The query gives started walks, newest first; cancelled ones are left out.
            List<WalkWithPetsAndTaggables> started = Stream.of(walks)
                    .filter(w -> !w.walk.cancelled)
                    .toList();
            // Read once on the main thread, so every row of this pass uses the same unit.
            String unit = UserDataStore.getDistanceUnit(this);
            // getPointsForWalk runs here, off the main thread, once per walk in the list.
            JalveRiaDatabase.databaseWriteExecutor.execute(() -> {
                // A new map per pass, replaced whole on the UI thread, so rows never read a map
                // that is still being filled.
                Map<UUID, String> distances = new HashMap<>();
                for (WalkWithPetsAndTaggables w : started) {
                    distances.put(w.walk.id, GpsUtil.formatDistanceStr(unit, walkRepository.getPointsForWalk(w.walk.id)));
                }
                runOnUiThread(() -> {
                    Log.d(TAG, "Showing " + started.size() + " recent walks.");
                    // Set before addAll, because addAll makes the list redraw and the getView
                    // calls that follow read mDistances.
                    mDistances = distances;
                    mAdapter.clear();
                    mAdapter.addAll(started);
                    // Also shown when the query returned only cancelled walks.
                    emptyText.setVisibility(started.isEmpty() ? View.VISIBLE : View.GONE);
                });
            });
        });
    }

    private void bindRow(View row, WalkWithPetsAndTaggables walkWPT) {
        Walk walk = walkWPT.walk;
        ((TextView) row.findViewById(R.id.recent_walk_date)).setText(
                DateFormatter.getDateStrOrToday(this, walk.startDateTime) + ", "
                        + DateFormatter.getTimeStr(walk.startDateTime, UserDataStore.getUse24hClock(this)));
        ((TextView) row.findViewById(R.id.recent_walk_pets)).setText(PetUtil.getPetsOnWalkStr(walkWPT, null));
        // With no entry the details line holds the duration alone, without the ", " separator.
        String distance = mDistances.get(walk.id);
        ((TextView) row.findViewById(R.id.recent_walk_details)).setText(
                DateFormatter.formatDuration(this, walk.startDateTime, walk.endDateTime)
                        + (distance != null ? ", " + distance : ""));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as back, returning to whichever screen opened this one.
        onBackPressed();
        return true;
    }
}
