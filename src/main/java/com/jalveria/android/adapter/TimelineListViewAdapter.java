/*
 * Renders walk timeline entries as list rows. Each row shows the time, a type badge, and either a
 * note's text or a photo or video thumbnail. It also shows tagged pet names, edit and delete
 * buttons, and a segment of the vertical timeline line. While a walk is in progress the list has
 * one extra blank row at the bottom, and only then can items be edited or deleted. Edits go to
 * NoteDialogFragment or PetService.tagPetsTimeline, and deletes go to
 * TimelineViewModel.deleteTaggable after confirmation. Thumbnails load through Picasso into a
 * Target stored on each row's holder, so a recycled row can cancel the load it started earlier.
 */
package com.jalveria.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.jalveria.android.R;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.fragment.NoteDialogFragment;
import com.jalveria.android.model.Taggable;
import com.jalveria.android.model.WalkWithPetsAndTaggables;
import com.jalveria.android.model.entity.Note;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.entity.Photo;
import com.jalveria.android.model.entity.Video;
import com.jalveria.android.model.timeline.TimelineItem;
import com.jalveria.android.model.timeline.TimelineItemType;
import com.jalveria.android.service.PetService;
import com.jalveria.android.util.DateFormatter;
import com.jalveria.android.util.Log;
import com.jalveria.android.viewmodel.TimelineViewModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter for displaying the timeline
 */

public class TimelineListViewAdapter extends BaseAdapter {

  /**
   * Log tag used by every Log call in this adapter.
   */
  private static String TAG = "TimelineListViewAdapter";

  private Context context;
  /**
   * The list reference passed in is kept as is; getView reads rows from it by position.
   */
  private List<TimelineItem> mTimelineItems;
  /**
   * Fixed at construction. It decides the extra blank row, which end-of-line drawable is used, and
   * whether edit and delete buttons can appear.
   */
  private boolean mIsWalkInProgress;
  private FragmentManager mFragmentManager;
  private TimelineViewModel mTimelineViewModel;
  private Picasso mPicasso;

  /**
   * Read by showEditButton, editTags and getView. getView reads petsOnWalk for every item row that
   * is not a walk start or end, so it must be non-null whenever such rows exist.
   */
  WalkWithPetsAndTaggables mWalkWPT;

  /**
   * Constructor
   */
  public TimelineListViewAdapter(Context ctx, List<TimelineItem> timelineItems,
      boolean isWalkInProgress, TimelineViewModel timelineViewModel,
      WalkWithPetsAndTaggables walkWPT, FragmentManager fm) {
    super();
    context = ctx;
    mTimelineItems = timelineItems;
    mIsWalkInProgress = isWalkInProgress;
    mTimelineViewModel = timelineViewModel;
    mWalkWPT = walkWPT;
    mFragmentManager = fm;
    // Every adapter shares the app's one Picasso instance, so no loader threads pile up.
    mPicasso = Picasso.get();
  }

  /**
   * Swaps in a new list and asks the ListView to redraw. This is how rows change after a delete,
   * because deleteItem never edits the list itself.
   */
  public void setTimelineItems(List<TimelineItem> timelineItems) {
    mTimelineItems = timelineItems;
    notifyDataSetChanged();
  }

  /**
   * Example: three items during a walk give four rows; row 3 falls past the list and is drawn
   * blank by getView.
   */
  public int getCount() {
    if (mIsWalkInProgress) {
      // One more item for the walk cell
      return mTimelineItems.size() + 1;
    }
    return mTimelineItems.size();
  }

  /**
   * getView reads items straight from mTimelineItems by position, so this returns null for every
   * position.
   */
  @Override
  public Object getItem(int i) {
    return null;
  }

  /**
   * The row position doubles as the id.
   */
  @Override
  public long getItemId(int i) {
    return i;
  }

  /**
   * Determin which items can be edited.
   *
   * @param ti timeline item
   * @return true if an edit button should be shown.
   */
  private boolean showEditButton(TimelineItem ti) {

    // Nothing is editable when no walk is in progress. Notes are always editable during a walk.
    // Pee, poo, photo and video rows get the button only when findPetsTaggable finds more than one
    // pet at the item's time. Start and end rows never do.
    if (mIsWalkInProgress) {
      switch (ti.getTimelineItemType()) {
        case START_OF_WALK:
        case END_OF_WALK:
          break;
        case PEE:
        case POO:
        case PHOTO:
        case VIDEO:
          if (mWalkWPT.findPetsTaggable(ti.getDateTime()).size() > 1) return true;
          break;
        case NOTE:
          return true;
        default:
          break;
      }
    }
    return false;
  }

  /**
   * Edit a Note activity
   *
   * @param ti timeline item
   */
  private void editNote(TimelineItem ti) {
    // The cast relies on the caller: getView routes only NOTE items here.
    Note note = (Note) ti.getTaggable();
    Log.d(TAG, "Edit Note: " + note.body);

    NoteDialogFragment newFragment = new NoteDialogFragment();
    newFragment.setTimelineItem(ti);
    newFragment.show(mFragmentManager, "NoteDialogFragment");
  }

  /**
   * Edit tags
   *
   * @param ti timeline item
   */
  public void editTags(TimelineItem ti) {
    Log.d(TAG, "Edit tags: " + ti.getTimelineItemType());

    // Offers the pets taggable at the item's time, preselects the item's current tags, and passes
    // the item's single taggable wrapped in a growable ArrayList.
    PetService.tagPetsTimeline(mFragmentManager, null,
        mWalkWPT.findPetsTaggable(ti.getDateTime()), ti.getTaggedPets(),
        new ArrayList<Taggable>(Arrays.asList(ti.getTaggable())));
  }

  /**
   * Delete an item
   *
   * @param ti timeline item to delete
   */
  private void deleteItem(TimelineItem ti) {

    // Builds the prompt from msg_delete, a type word and "?". For example, a PEE item gives
    // msg_delete + " " + the pee string + "?". Types outside the five listed leave the word empty.
    Log.d(TAG, "Delete a " + ti.getTimelineItemType());
    String msg = "";
    String deleting_item = "";
    if (ti.getTimelineItemType().equals(TimelineItemType.PEE)) {
      deleting_item = context.getString(R.string.pee);
    } else if (ti.getTimelineItemType().equals(TimelineItemType.POO)) {
      deleting_item = context.getString(R.string.poo);
    } else if (ti.getTimelineItemType().equals(TimelineItemType.PHOTO)) {
      deleting_item = context.getString(R.string.photo);
    } else if (ti.getTimelineItemType().equals(TimelineItemType.VIDEO)) {
      deleting_item = context.getString(R.string.video);
    } else if (ti.getTimelineItemType().equals(TimelineItemType.NOTE)) {
      deleting_item = context.getString(R.string.note1);
    }
    msg = context.getString(R.string.msg_delete) + " " + deleting_item + "?";
    // Ask for confirmation before deleting
    new AlertDialog.Builder(context).setTitle("").setMessage(msg).setPositiveButton(
        android.R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            Log.d(TAG, "Confirmed delete.");
            // Only the view model is told. The adapter's list stays unchanged until
            // setTimelineItems is called.
            mTimelineViewModel.deleteTaggable(ti.getTaggable());
          }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        Log.d(TAG, "Canceled delete.");
      }
    }).show();
  }

  /**
   * Build a comma separated list of the names of the pets tagged on an item.
   *
   * @param ti timeline item
   * @return the pet names
   */
  private String getPetNames(TimelineItem ti) {

    // Null pets are skipped, and the separator is added only once a name is already present. For
    // example, [Rex, null, Bo] gives "Rex, Bo", and an empty list gives "".
    String tagged_pet_names = "";
    for (Pet pet : ti.getTaggedPets()) {
      if (pet == null) continue;
      if (tagged_pet_names.length() > 0) tagged_pet_names += ", ";
      tagged_pet_names += pet.name;
    }
    return tagged_pet_names;
  }

  /**
   * Set the timeline item badge image
   *
   * @param ti timeline item
   */
  private void setBadgeImage(ImageView imgBadge, TimelineItem ti) {

    // Each of the seven types maps to its own drawable. Any other type leaves whatever image the
    // view already held.
    if (ti.getTimelineItemType().equals(TimelineItemType.PEE)) {
      imgBadge.setImageResource(R.drawable.badge_pee);
    } else if (ti.getTimelineItemType().equals(TimelineItemType.POO)) {
      imgBadge.setImageResource(R.drawable.badge_poo);
    } else if (ti.getTimelineItemType().equals(TimelineItemType.PHOTO)) {
      imgBadge.setImageResource(R.drawable.badge_photo);
    } else if (ti.getTimelineItemType().equals(TimelineItemType.VIDEO)) {
      imgBadge.setImageResource(R.drawable.badge_video);
    } else if (ti.getTimelineItemType().equals(TimelineItemType.NOTE)) {
      imgBadge.setImageResource(R.drawable.badge_note);
    } else if (ti.getTimelineItemType().equals(TimelineItemType.START_OF_WALK)) {
      imgBadge.setImageResource(R.drawable.badge_start);
    } else if (ti.getTimelineItemType().equals(TimelineItemType.END_OF_WALK)) {
      imgBadge.setImageResource(R.drawable.badge_stop);
    }

  }

  /**
   * Holder pattern optimization
   */
  public class TimelineCellFragmentHolder {

    /**
     * Caches the row's child views so a recycled row skips findViewById on every bind.
     */
    public TextView textViewOne;
    public TextView textViewTwo;
    public TextView textPetTags;
    public ImageView imgBadge;
    public ImageView imgPhoto;
    public ImageView imgTimelineBackground;
    /**
     * Set only when the holder is created. It keeps that first position when the row is reused.
     */
    public int position;
    public ImageView imgEdit;
    public ImageView imgDelete;
    // Picasso keeps only a weak reference to a Target; the row keeps it until the bitmap arrives.
    public Target target;

    /**
     * Looks up each child of the inflated timeline_cell layout once, and records the position the
     * row was first built for.
     */
    public TimelineCellFragmentHolder(View row, final int rowPos) {
      textViewOne = row.findViewById(R.id.textLine1);
      textViewTwo = row.findViewById(R.id.textLine2);
      textPetTags = row.findViewById(R.id.textPetTags);
      imgBadge = row.findViewById(R.id.timeline_badge_image);
      imgPhoto = row.findViewById(R.id.timeline_photo);
      imgTimelineBackground = row.findViewById(R.id.timeline_background_line);
      imgDelete = row.findViewById(R.id.timeline_delete);
      imgEdit = row.findViewById(R.id.timeline_edit);
      position = rowPos;
    }

  }

  /**
   * Get a View for a row
   *
   * @param position Row index
   * @param convertView Recycled View
   * @param parent Parent View
   * @return The constructed view
   */
  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {

    final TimelineCellFragmentHolder viewHolder;

    // attachToRoot is false because the ListView adds the returned row itself. The holder is
    // stored as the row's tag so later reuse can fetch it.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.timeline_cell, parent, false);
      viewHolder = new TimelineCellFragmentHolder(convertView, position);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (TimelineCellFragmentHolder) convertView.getTag();
      // A reused row drops the thumbnail still loading for its earlier item.
      if (viewHolder.target != null) {
        mPicasso.cancelRequest(viewHolder.target);
      }
    }

    // A position at or past the list size can only be the extra walk row, which the else branch
    // blanks.
    if (position < mTimelineItems.size()) {
      final TimelineItem ti = mTimelineItems.get(position);

      // The listener is replaced on every bind so it captures this row's current item, not the one
      // the recycled view last showed.
      if (showEditButton(ti)) {
        viewHolder.imgEdit.setVisibility(View.VISIBLE);
        viewHolder.imgEdit.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (ti.getTimelineItemType() == TimelineItemType.NOTE) {
              editNote(ti);
            } else {
              editTags(ti);
            }
          }
        });
      } else {
        viewHolder.imgEdit.setVisibility(View.INVISIBLE);
      }

      // The time is formatted in 12- or 24-hour style per the user's stored setting.
      String timeStr = DateFormatter.getTimeStr(ti.getDateTime(),
          UserDataStore.getUse24hClock(context));

      viewHolder.textViewOne.setText(timeStr);

      if (ti.getTimelineItemType().equals(TimelineItemType.NOTE)) {
        Note note = (Note) ti.getTaggable();
        viewHolder.textViewTwo.setVisibility(View.VISIBLE);
        viewHolder.textViewTwo.setText(note.body);
        viewHolder.imgPhoto.setVisibility(View.GONE);
      } else {
        // Clears the note text a recycled row may still carry, and hides the thumbnail until a
        // load below shows it.
        viewHolder.textViewTwo.setVisibility(View.GONE);
        viewHolder.textViewTwo.setText("");
        viewHolder.imgPhoto.setVisibility(View.GONE);

        if (ti.getTimelineItemType().equals(TimelineItemType.VIDEO)) {
          // SHOW VIDEO
          Video vid = (Video) ti.getTaggable();

          // A video that failed to save gets the failed_save text appended after its time.
          if (vid.failed) {
            viewHolder.textViewOne.setText(
                (viewHolder.textViewOne.getText() + " " + context.getString(R.string.failed_save)));
          } else {
            viewHolder.textViewOne.setText((viewHolder.textViewOne.getText()));
          }
          // INVISIBLE keeps the thumbnail's space while the bitmap loads. If the path is null or
          // the load fails, it stays that way.
          viewHolder.imgPhoto.setVisibility(View.INVISIBLE);

          Log.d(TAG, "Video tn : " + vid.localThumbnailPath);
          if (vid.localThumbnailPath != null) {
            File file = new File(vid.localThumbnailPath);
            // The Target is stored in the holder in the same expression, so a later reuse of this
            // row can cancel it at the top of getView.
            mPicasso.load(file).into(viewHolder.target = new Target() {
              @Override
              public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Sizes the view to the bitmap's pixel size. For example, a 160x120 thumbnail sets
                // the layout params to 160 by 120 before the view is made visible.
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                viewHolder.imgPhoto.setImageBitmap(bitmap);

                ViewGroup.LayoutParams parms = viewHolder.imgPhoto.getLayoutParams();
                parms.width = w;
                parms.height = h;

                viewHolder.imgPhoto.setVisibility(View.VISIBLE);
              }

              @Override
              public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // On failure only a log entry is written, and the thumbnail remains invisible.
                Log.e(TAG, "onBitmapFailed", e);
              }

              @Override
              public void onPrepareLoad(Drawable placeHolderDrawable) {
              }
            });
          }
        } else if (ti.getTimelineItemType().equals(TimelineItemType.PHOTO)) {
          // Same load path as videos, without the failed-save suffix.
          Photo pht = (Photo) ti.getTaggable();
          viewHolder.imgPhoto.setVisibility(View.INVISIBLE);
          Log.d(TAG, "Photo tn : " + pht.localThumbnailPath);
          if (pht.localThumbnailPath != null) {
            File file = new File(pht.localThumbnailPath);
            mPicasso.load(file).into(viewHolder.target = new Target() {
              @Override
              public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // As with videos, the view takes the bitmap's width and height in pixels.
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                viewHolder.imgPhoto.setImageBitmap(bitmap);

                ViewGroup.LayoutParams parms = viewHolder.imgPhoto.getLayoutParams();
                parms.width = w;
                parms.height = h;

                viewHolder.imgPhoto.setVisibility(View.VISIBLE);
              }

              @Override
              public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.e(TAG, "onBitmapFailed", e);
              }

              @Override
              public void onPrepareLoad(Drawable placeHolderDrawable) {
              }
            });
          }
        }
      }

      // Show the tagged pet names for walk start/end, or when several pets are on the walk
      if (ti.getTimelineItemType().equals(TimelineItemType.START_OF_WALK) || ti.getTimelineItemType()
          .equals(TimelineItemType.END_OF_WALK) || mWalkWPT.petsOnWalk.size() > 1) {
        viewHolder.textPetTags.setText(getPetNames(ti));
      } else {
        viewHolder.textPetTags.setText("");
      }

      // Pet tags are set to italic on every bind, not only when the row is first inflated.
      viewHolder.textPetTags.setTypeface(null, Typeface.ITALIC);

      // Only a note fills the second line; the other rows keep it hidden.
      viewHolder.textViewTwo.setVisibility(
          ti.getTimelineItemType().equals(TimelineItemType.NOTE) ? View.VISIBLE : View.GONE);

      // Also re-shown on each bind because the blank walk row hides the badge.
      setBadgeImage(viewHolder.imgBadge, ti);

      viewHolder.imgBadge.setVisibility(View.VISIBLE);

      // Delete is offered only during a walk and only for items that carry a taggable, since
      // deletion acts on that taggable.
      if (mIsWalkInProgress && ti.getTaggable() != null) {
        viewHolder.imgDelete.setVisibility(View.VISIBLE);
        viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            deleteItem(ti);
          }
        });
      } else {
        viewHolder.imgDelete.setVisibility(View.INVISIBLE);
      }
    } else {
      // Keep the final cell blank
      viewHolder.textViewOne.setText("");
      // Every field an item row may have filled is cleared or hidden, because this view may be a
      // recycled item row.
      viewHolder.textViewTwo.setText("");
      viewHolder.textPetTags.setText("");
      viewHolder.imgBadge.setVisibility(View.INVISIBLE);
      viewHolder.imgPhoto.setVisibility(View.GONE);
      viewHolder.imgDelete.setVisibility(View.INVISIBLE);
      viewHolder.imgEdit.setVisibility(View.INVISIBLE);
    }

    // Draw the line for the walk timeline
    if (position == 0) {
      // Row 0 takes the top cap even when it is also the last row.
      viewHolder.imgTimelineBackground.setImageResource(R.drawable.vertical_line_top_coral);
    } else {
      // Without a walk, three rows give top, full and bottom. During a walk the last row is the
      // blank extra row and gets the fading line.
      if (position == (getCount() - 1)) {
        if (mIsWalkInProgress) {
          viewHolder.imgTimelineBackground.setImageResource(R.drawable.vertical_line_fade_coral);
        } else {
          viewHolder.imgTimelineBackground.setImageResource(R.drawable.vertical_line_bottom_coral);
        }
      } else {
        //draw full-length line between top and bottom lines
        viewHolder.imgTimelineBackground.setImageResource(R.drawable.vertical_line_coral);
      }
    }

    // Setting a listener makes the whole row clickable, but the click does nothing, so taps on the
    // row are taken by the row itself.
    convertView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
      }
    });
    return convertView;
  }

}
