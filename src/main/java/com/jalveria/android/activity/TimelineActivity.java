/*
 * Shows the timeline of one walk, picked by the UUID string in the walkGUID extra. The activity
 * observes the walk from the view model and rebuilds the timeline items with TimelineService on
 * each update. It creates the list adapter once and afterwards only swaps its items. The observer
 * sets mWalkWPT, and the menu, the delete dialog, the note dialog and the tag dialog callbacks all
 * read it, so they depend on at least one update having arrived.
 */
package com.jalveria.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.jalveria.android.R;
import com.jalveria.android.adapter.TimelineListViewAdapter;
import com.jalveria.android.fragment.NoteDialogFragment;
import com.jalveria.android.fragment.TagPetDialogFragment;
import com.jalveria.android.model.Taggable;
import com.jalveria.android.model.WalkWithPetsAndTaggables;
import com.jalveria.android.model.entity.Note;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.timeline.TimelineItem;
import com.jalveria.android.service.TimelineService;
import com.jalveria.android.util.Log;
import com.jalveria.android.viewmodel.TimelineViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TimelineActivity extends JalveRiaActionBarActivity implements NoteDialogFragment.NoteDialogListener, TagPetDialogFragment.Callbacks {
    /**
     * The value must be a UUID string. A missing or malformed value makes UUID.fromString throw in
     * onCreate.
     */
    public final static String EXTRA_WALK_GUID = "walkGUID";

    private static String TAG = TimelineActivity.class.getSimpleName();
    private TimelineViewModel mTimelineViewModel;
    ListView mTimelineListView;
    Menu mMenu;
    /**
     * Stays null until the first non-null update from the observer.
     */
    WalkWithPetsAndTaggables mWalkWPT;
    TimelineListViewAdapter mListViewAdapter;
    private List<TimelineItem> mTimelineItems;


    /**
     * Returns true to report that the up navigation was handled here.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        mTimelineItems = null;
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_timeline, menu);
        mMenu = menu;
        // The menu and the first walk update can arrive in either order. Both call
        // hideDeleteButtonIfWalkEnded, so whichever comes second hides the button.
        if (mWalkWPT != null)
            hideDeleteButtonIfWalkEnded();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delete item only opens a confirmation dialog; the walk is removed in its positive
        // button.
        if (item.getItemId() == R.id.timeline_delete_walk) {
            cancelWalk();
        }
        return super.onOptionsItemSelected(item);
    }

    private void hideDeleteButtonIfWalkEnded() {
        // The delete item is hidden only for an ended walk, so a walk still in progress keeps it.
        if ((mWalkWPT != null) && mWalkWPT.walk.isEnded()) {
            if (mMenu != null) {
                MenuItem deleteWalkItem = mMenu.findItem(R.id.timeline_delete_walk);
                deleteWalkItem.setVisible(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);

        // Scoping the view model to this activity keeps it, and its LiveData, across configuration
        // changes.
        mTimelineViewModel = new ViewModelProvider(this).get(TimelineViewModel.class);

        mTimelineListView = findViewById(R.id.timeline_listView);

        // Set up action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.timeline);

        Intent intent = getIntent();
        if (intent != null) {
            String walkIdStr = intent.getStringExtra(EXTRA_WALK_GUID);
            Log.d(TAG, "Walk ID (walkIdStr): " + walkIdStr);

            // getWalkAll
            UUID walkGUID = UUID.fromString(walkIdStr);
            // The lambda runs on each update while the activity is at least started. Null updates
            // are skipped, so mWalkWPT always holds the last real walk.
            mTimelineViewModel.getWalkWithPetsAndTaggables(walkGUID).observe(this, walkWithPetsAndTaggables -> {
                Log.d(TAG, "WalkAll has been observed.");
                if (walkWithPetsAndTaggables == null) {
                    Log.d(TAG, "WalkAll is null.  Doing nothing and waiting until we observe the real thing.");
                    return;
                }
                mWalkWPT = walkWithPetsAndTaggables;

                hideDeleteButtonIfWalkEnded();
                mTimelineListView.setDivider(null);

                mTimelineItems = TimelineService.timelineForWalk(walkWithPetsAndTaggables);

                // The adapter gets its "in progress" flag and its walk object from the first
                // update only. Later updates replace the item list but not those values.
                if (mListViewAdapter == null) {
                    mListViewAdapter = new TimelineListViewAdapter(this, mTimelineItems,
                            !walkWithPetsAndTaggables.walk.isEnded(), mTimelineViewModel,
                            walkWithPetsAndTaggables, getSupportFragmentManager());
                    mTimelineListView.setAdapter(mListViewAdapter);
                } else {
                    mListViewAdapter.setTimelineItems(mTimelineItems);
                }
            });
        }
    }

    private void cancelWalk() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delete);

        // Allow html as string resource
        builder.setMessage(Html.fromHtml(String.format(getResources().getString(R.string.cancel_walk))));

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "Confirmed delete walk in progress.");
                // The walk is cancelled through the view model, then the screen closes.
                mTimelineViewModel.cancelWalk(mWalkWPT);
                TimelineActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "Cancel delete walk in progress.");
            }
        });
        builder.show();
    }

    @Override
    public void onNotePositiveClick(DialogFragment dialog, String editedNoteText, TimelineItem timelineItem) {
        // The cast assumes that the note dialog is opened only for timeline items whose taggable
        // is a Note.
        Note note = (Note) timelineItem.getTaggable();
        Log.d(TAG, "Updating note " + note.noteId + ": " + editedNoteText);
        mTimelineViewModel.updateNote(note.noteId, editedNoteText);
        dialog.dismiss();

        // The tag editor opens only when more than one pet is tagged at the note's time: one pet
        // gives no editor, two pets open it.
        if (timelineItem != null && mWalkWPT.findPetsTaggable(note.dateTime).size() > 1) {
            // This taggable is already tagged, bring up tag editor
            mListViewAdapter.editTags(timelineItem);
        }
    }

    @Override
    public void onNoteNegativeClick(DialogFragment dialog) {
        Log.d(TAG, "Note cancelled.");
        dialog.dismiss();
    }

    @Override
    public void onTaggingComplete(ArrayList<Taggable> taggableArray, ArrayList<Pet> petArray) {
        // Only the first taggable in the list is passed to the view model.
        mTimelineViewModel.updateTags(taggableArray.get(0), petArray, mWalkWPT);
    }
}
