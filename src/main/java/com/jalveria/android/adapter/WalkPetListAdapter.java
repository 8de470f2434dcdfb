/*
 * Shows a walker's pets in a sticky-header list with two sections: pets with an open entry on the
 * current walk, and all other pets. The constructor splits mPetsAll against the walk's PetOnWalk
 * entries and sorts both lists. getView, getHeaderId and selectPosition all map a position into
 * the walking list first and the other list after it. A tap either opens a per-pet menu or goes
 * straight to an add or remove confirmation, and PetListCallback makes the actual walk change. The
 * filter narrows both sections by pet name, rebuilding them from the walk state each time.
 */
package com.jalveria.android.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.jalveria.android.R;
import com.jalveria.android.activity.MapActivity;
import com.jalveria.android.activity.WalkSummaryActivity;
import com.jalveria.android.background.WalkNotificationData;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.model.PetOnWalkWithPet;
import com.jalveria.android.model.WalkWithPetsOnWalk;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.entity.PetOnWalk;
import com.jalveria.android.model.entity.Walk;
import com.jalveria.android.service.PetMessageService;
import com.jalveria.android.service.WalkHttpService;
import com.jalveria.android.util.DateFormatter;
import com.jalveria.android.util.Log;
import com.jalveria.android.util.NotificationUtil;
import com.jalveria.android.util.PetComparator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Positions run through mPetsWalking first, then mPetsNotWalking. For example, with 2 pets walking
 * and 3 not walking, getCount is 5 and position 3 resolves to mPetsNotWalking.get(1).
 */
public class WalkPetListAdapter extends BaseAdapter implements StickyListHeadersAdapter, Filterable {

    private static final String TAG = WalkPetListAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * The constructor keeps the caller's list itself. Both section lists and every filter pass are
     * rebuilt from it.
     */
    public List<Pet> mPetsAll;
    /**
     * updateWalkList replaces this list and the next one with new lists on every rebuild, and
     * filterDogLists removes entries from those new lists. Any reference held from before a
     * rebuild goes stale.
     */
    public ArrayList<Pet> mPetsWalking;
    public ArrayList<Pet> mPetsNotWalking;
    /**
     * Its petsOnWalk entries decide which section each pet falls into. The same object is handed
     * to every callback method.
     */
    public WalkWithPetsOnWalk mWalkWithPetsOnWalk;
    private PetListCallback mCallback;
    /**
     * Set by publishResults. filterDogLists keeps only pets this list contains, while a null value
     * keeps every pet.
     */
    public ArrayList<Pet> mDogsSearchResults = new ArrayList<>();

    private Picasso picasso;
    /**
     * A single field reassigned on each getView call, so it always holds the holder of the row
     * that was bound last.
     */
    private DogCellFragmentHolder fragmentHolder;

    /**
     * Caches a row's five child views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    public class DogCellFragmentHolder {
        public TextView dogName;
        public TextView ownerName;
        public ImageView imageIcon;
        public ImageView petImage;
        public TextView textTimer;

        public DogCellFragmentHolder(View v) {
            dogName = v.findViewById(R.id.textLine1);
            ownerName = v.findViewById(R.id.textLine2);
            imageIcon = v.findViewById(R.id.imageIcon);
            petImage = v.findViewById(R.id.pet_image);
            textTimer = v.findViewById(R.id.textTimer);
        }
    }

    private DogHeaderFragmentHolder headerFragmentHolder;

    public class DogHeaderFragmentHolder {
        public TextView dogHeader;

        public DogHeaderFragmentHolder(View v) {
            dogHeader = v.findViewById(R.id.cell_header);
        }
    }

    /**
     * The adapter never edits the walk itself; these methods make the changes. When addPet returns
     * false and the pin-pets-page setting is off, the user is sent to the map.
     */
    public interface PetListCallback {
        boolean addPet(Pet pet, WalkWithPetsOnWalk walkWithPetsOnWalk);
        void endWalk(WalkWithPetsOnWalk walkWithPetsOnWalk);
        void removePet(Pet pet, WalkWithPetsOnWalk walkWithPetsOnWalk);
    }

    /**
     * updateWalkList has to run before getCount or getView can be called, because both section
     * lists start as null.
     */
    public WalkPetListAdapter(Context context, List<Pet> pets, WalkWithPetsOnWalk walkWithPetsOnWalk, PetListCallback callback) {

        // The app's one shared Picasso instance, not a new loader for each list.
        picasso = Picasso.get();

        mPetsAll = pets;
        mContext = context;
        mWalkWithPetsOnWalk = walkWithPetsOnWalk;
        mCallback = callback;

        updateWalkList();
        sortLists();
    }

    /**
     * After a search this counts only the matching pets, because filterDogLists trims both lists.
     */
    public int getCount() {
        return mPetsWalking.size() + mPetsNotWalking.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        String ownerDesc = "";

        Context context = parent.getContext();

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pet_list_cell, parent, false);
            fragmentHolder = new DogCellFragmentHolder(convertView);
            convertView.setTag(fragmentHolder);
        } else {
            fragmentHolder = (DogCellFragmentHolder) convertView.getTag();
        }

        Pet pet;

        // Walking rows come first. A position at or past the walking count is shifted down by that
        // count into the not-walking list.
        if (mPetsWalking != null && mPetsWalking.size() > 0 && position < mPetsWalking.size()) {
            pet = mPetsWalking.get(position);
        } else {
            pet = mPetsNotWalking.get(position - (mPetsWalking.size()));
        }

        // Clears any timer left over from the row this recycled view last showed.
        fragmentHolder.textTimer.setText("");

        if (pet != null) {

            // Set timer & icon.
            if (mPetsWalking.contains(pet)) {

                // Walking rows get the highlight color. Non-walking rows are set back to white
                // below, because a recycled view can carry either color.
                convertView.setBackgroundColor(context.getResources().getColor(R.color.dl_row_highlight));

                // The lookup with true finds this pet's walk entry. If none is found, the row
                // keeps its highlight but hides both the icon and the timer.
                Optional<PetOnWalkWithPet> match =  mWalkWithPetsOnWalk.findPetOnWalkStatus(pet, true);
                if (match.isPresent()) {

                    PetOnWalk pow = match.get().pow;

                    // Elapsed milliseconds since the pet started. For example, a start 90,000 ms
                    // ago passes 90000 to the formatter.
                    String timerString = DateFormatter.getTimerString(new Date().getTime() - pow.startDateTime.getTime());
                    fragmentHolder.textTimer.setVisibility(View.VISIBLE);
                    fragmentHolder.textTimer.setText(timerString);
                    fragmentHolder.imageIcon.setVisibility(View.VISIBLE);
                    fragmentHolder.imageIcon.setImageResource(R.drawable.stop);
                } else {
                    fragmentHolder.imageIcon.setVisibility(View.INVISIBLE);
                    fragmentHolder.textTimer.setVisibility(View.INVISIBLE);

                }

            } else {
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                fragmentHolder.imageIcon.setVisibility(View.INVISIBLE);
                fragmentHolder.textTimer.setVisibility(View.INVISIBLE);
            }

            fragmentHolder.dogName.setText(pet.name);

            ownerDesc = pet.ownerName;
            // The address is appended only when it is non-null, not blank after trimming, and not
            // the literal text "null". For example, an owner name with address "Main St" shows as
            // "name (Main St)".
            if (pet.address != null && !"".equals(pet.address.trim()) && !"null".equals(pet.address.trim())) {
                ownerDesc = ownerDesc + " (" + pet.address + ")";
            }

            fragmentHolder.ownerName.setText(ownerDesc);

            // The name color marks sex: dark blue when male is true, light coral otherwise.
            if (pet.male) {
                fragmentHolder.dogName.setTextColor(context.getResources().getColor(R.color.dl_blue_dark));
            } else {
                fragmentHolder.dogName.setTextColor(context.getResources().getColor(R.color.dl_coral_light));
            }

            // A picture path ending in "Pets.svg" loads the bundled default drawable instead of
            // the URL. Both branches resize to the same square dimension and use the same
            // placeholder.
            if (pet.pic.endsWith("Pets.svg")) {
                picasso.load(R.drawable.ic_default_pet).resizeDimen(R.dimen.pet_list_detail_image_size, R.dimen.pet_list_detail_image_size).centerInside().placeholder(R.drawable.ic_default_pet).into(fragmentHolder.petImage);
            } else {
                picasso.load(pet.pic).resizeDimen(R.dimen.pet_list_detail_image_size, R.dimen.pet_list_detail_image_size).centerInside().placeholder(R.drawable.ic_default_pet).into(fragmentHolder.petImage);
            }

        }

        // Applied on every bind, including when the resolved pet is null.
        fragmentHolder.ownerName.setTextColor(context.getResources().getColor(R.color.abc_secondary_text_material_light));

        return convertView;
    }

    /**
     * Builds a four-button menu. The start/end button runs the same toggle as a direct tap,
     * pick-up and drop-off send a message after a confirmation, and cancel only closes the menu.
     */
    public void showPetMenu(final Pet pet, final StickyListHeadersListView listView) {

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
        dialog.setTitle(pet.name);
        dialog.setContentView(R.layout.dog_menu);
        TextView headTextView = dialog.findViewById(R.id.dog_menu_header);
        headTextView.setText(pet.name);
        headTextView.setTextColor(mContext.getResources().getColor(R.color.dl_coral_light));

        Button startEndButton = dialog.findViewById(R.id.start_end_walk_button);
        startEndButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Log.d(TAG, "Tapped start/end walk");
                addOrRemovePetFromWalk(pet, listView);
                dialog.dismiss();
            }
        });

        Optional<PetOnWalkWithPet> match =  mWalkWithPetsOnWalk.findPetOnWalkStatus(pet, true);
        // The label depends on two things: whether the pet has a walk entry from the lookup with
        // true, and the check-in mode setting. That gives four strings, and each one gets a
        // trailing space.
        startEndButton.setText( match.isPresent() ?
                (UserDataStore.getCheckInMode(mContext) ? mContext.getString(R.string.end_visit) + " " : mContext.getString(R.string.end_walk) + " ")
                :
                (UserDataStore.getCheckInMode(mContext) ? mContext.getString(R.string.start_visit) + " " : mContext.getString(R.string.start_walk) + " "));

        Button pickupButton = dialog.findViewById(R.id.pick_up_button);
        pickupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Log.d(TAG, "Tapped pick-up");

                // Pick-up needs a connection. When offline, a toast is shown and no confirmation
                // dialog appears.
                if (!WalkHttpService.isOnline(mContext)) {

                    String msg = mContext.getString(R.string.msg_butPickUp);
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.pick_up);
                    builder.setMessage(Html.fromHtml(String.format(mContext.getResources().getString(R.string.pick_up_confirm), pet.name)));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "Confirmed pick-up.");
                            PetMessageService.sendPickUpNotification(pet, mContext);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "Cancel pick-up.");
                        }
                    });
                    builder.show();
                }

                // The menu closes in both branches. A confirmation dialog, if one was shown, stays
                // open on its own.
                dialog.dismiss();
            }
        });

        Button dropoffButton = dialog.findViewById(R.id.drop_off_button);
        dropoffButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Log.d(TAG, "Tapped drop-off");

                // Works like pick-up: offline shows a toast, online shows a confirmation before
                // the drop-off message is sent.
                if (!WalkHttpService.isOnline(mContext)) {

                    String msg = mContext.getString(R.string.msg_butDropOff);
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.drop_off);
                    builder.setMessage(Html.fromHtml(String.format(mContext.getResources().getString(R.string.drop_off_confirm), pet.name)));
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "Confirmed drop-off.");
                            PetMessageService.sendDropOffNotification(pet, mContext);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d(TAG, "Cancel drop-off.");
                        }
                    });
                    builder.show();
                }

                dialog.dismiss();
            }
        });

        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "Tapped cancel");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Resolves the position the same way getView does, then chooses between the menu and the
     * direct toggle. For example, with no walking pets, position 2 is mPetsNotWalking.get(2).
     */
    public void selectPosition(int position, final StickyListHeadersListView listView) {

        Pet pet;

        if (mPetsWalking.size() > 0) {
            if (position < mPetsWalking.size()) {
                pet = mPetsWalking.get(position);
            } else {
                pet = mPetsNotWalking.get(position - (mPetsWalking.size()));
            }
        } else {
            pet = mPetsNotWalking.get(position);
        }

        Log.d(TAG, "Tapped on dog at position: " + position + "Dog name: " + pet.name);

        // The use-dog-menu setting decides whether a tap opens the menu or goes straight to the
        // add/remove confirmation.
        if (UserDataStore.getUseDogMenu(mContext)) {
            showPetMenu(pet, listView);
        } else {
            addOrRemovePetFromWalk(pet, listView);
        }

    }

    private void showCantAddPetMsg(final Pet pet) {

        new AlertDialog.Builder(mContext)
                .setTitle("")
                .setMessage(mContext.getString(R.string.msg_show_can_add_pet))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .show();
    }

    /**
     * Takes one of three paths. A match from the lookup with false blocks both adding and
     * removing. A pet not in mPetsWalking gets an add confirmation. A pet in mPetsWalking gets an
     * end or remove confirmation.
     */
    private void addOrRemovePetFromWalk(final Pet pet, final StickyListHeadersListView listView) {

        boolean isPetWalking = mPetsWalking.contains(pet);

        // This check runs before the walking check, so a match here shows only the message,
        // whichever section the pet is in.
        Optional<PetOnWalkWithPet> match =  mWalkWithPetsOnWalk.findPetOnWalkStatus(pet, false);
        if (match.isPresent()) {

            Log.d(TAG, "Attempted to add " + pet + " to walk again.  Not allowed. ");
            showCantAddPetMsg(pet);

        } else if (!isPetWalking) {  // Adding to a walk.

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.add_dog_to_walk);

            // The message depends on the walk state: a started walk gets the add-to-walk text, and
            // an unstarted walk gets the new-visit or new-walk text, chosen by check-in mode.
            if (mWalkWithPetsOnWalk.walk.isStarted()) { // Adding to an existing walk.
                builder.setMessage(Html.fromHtml(String.format(mContext.getResources().getString(R.string.add_dog_to_walk_alert), pet.name)));
            } else { // Starting a new walk.
                if (UserDataStore.getCheckInMode(mContext)) {
                    builder.setMessage(Html.fromHtml(String.format(mContext.getResources().getString(R.string.add_dog_to_new_visit_alert), pet.name)));
                } else {
                    builder.setMessage(Html.fromHtml(String.format(mContext.getResources().getString(R.string.add_dog_to_new_walk_alert), pet.name)));
                }
            }

            builder.setIcon(R.drawable.badge_walk);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Log.d(TAG, "Ok dog added.");
                    // The callback changes the walk first. The list is then scrolled back to its
                    // first row.
                    boolean shouldGoToMap = mCallback.addPet(pet, mWalkWithPetsOnWalk);

                    listView.setSelectionAfterHeaderView();

                    // Goes to the map only when the callback returns false and the pin-pets-page
                    // setting is off.
                    if (!shouldGoToMap && !UserDataStore.getPinPetsPage(mContext)) {
                        goToMapActivity();
                    }

                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "Cancel dog not added.");

                }
            });
            builder.show();

        } else { // Removing from a walk.

            Log.d(TAG, "Confirm removing dog: " + pet.name + " from walk. ");

            // Counted before the dialog opens. If exactly one pet is still walking, that pet is
            // this one, so confirming ends the whole walk.
            boolean endingWalk = false;
            Optional<PetOnWalkWithPet> petOnWalk = mWalkWithPetsOnWalk.findPetOnWalkStatus(pet, true);
            if (mWalkWithPetsOnWalk.findPetsStillWalking().size() == 1) {
                endingWalk = true;
            }

            // If the lookup with true finds no entry for this pet, no dialog is shown and nothing
            // changes.
            if (petOnWalk.isPresent()) {

                final PetOnWalk pow = petOnWalk.get().pow;

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                if (UserDataStore.getCheckInMode(mContext)) {
                    builder.setTitle(R.string.end_visit);
                    if (endingWalk) {
                        builder.setMessage(Html.fromHtml(String.format(mContext.getResources().getString(R.string.end_visit_alert))));
                    } else {
                        builder.setMessage(Html.fromHtml(String.format(mContext.getResources().getString(R.string.remove_dog_alert_visit), pet.name)));
                    }
                } else {
                    builder.setTitle(R.string.end_walk);
                    if (endingWalk) { // End walk message
                        builder.setMessage(Html.fromHtml(String.format(mContext.getResources().getString(R.string.end_walk_alert))));
                    } else {  // Remove dog message
                        builder.setMessage(Html.fromHtml(String.format(mContext.getResources().getString(R.string.remove_dog_alert), pet.name)));
                    }
                }

                builder.setIcon(R.drawable.badge_walk);

                // Copied into a final local because the anonymous listener below can only capture
                // final or effectively final locals.
                final boolean endingWalk2 = endingWalk;
                builder.setPositiveButton(R.string.end, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        mCallback.removePet(pet, mWalkWithPetsOnWalk);

                        Log.d(TAG, "Pet " + pet + " stopped walking for walk " + mWalkWithPetsOnWalk.walk.id);

                        // Refresh the lists after the callback has changed the walk, so the
                        // notification and the redraw reflect the removal, keeping a search in
                        // force. The notification counts only pets not ended (walking "at" now
                        // would still count a pet whose end time, just set, falls in the same
                        // millisecond).
                        if (filter != null) {
                            filter.filterDogLists();
                        } else {
                            updateWalkList();
                            sortLists();
                        }
                        notifyDataSetChanged();

                        // Built after the refresh, so the notification is based on the walk after
                        // removePet has changed it.
                        WalkNotificationData data = WalkNotificationData.BuildWalkNotificationData(mWalkWithPetsOnWalk.findPetsStillWalking(), mWalkWithPetsOnWalk.walk.startDateTime);
                        NotificationUtil.updateWalkNotification(mContext, data);

                        // If the last pet was removed, endWalk runs and then the summary opens.
                        // Otherwise the user goes to the map unless the pets page is pinned.
                        if (endingWalk2) {
                            Log.d(TAG, "Removed last dog from the walk.  Ending walk...");
                            mCallback.endWalk(mWalkWithPetsOnWalk);
                            goToSummaryActivity(mWalkWithPetsOnWalk.walk);
                        } else {
                            if (!UserDataStore.getPinPetsPage(mContext)) {
                                goToMapActivity();
                            }
                        }
                    }
                });
                builder.setNegativeButton(R.string.resume, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "Cancel dog not removed.");
                    }
                });

                builder.show();
            }
        }
    }

    /**
     * A pet counts as walking only while its PetOnWalk has no endDateTime. Both lists are rebuilt
     * from mPetsAll, so they follow mPetsAll's order until sortLists is applied.
     */
    private void updateWalkList() {
        // These are the IDs of pets whose walk entry has no end time.
        List<Long> idsWalking = Stream.of(mWalkWithPetsOnWalk.petsOnWalk)
                .filter(p -> p.pow.endDateTime == null)
                .map(p -> p.pow.petId)
                .toList();
        // List.contains is a linear scan, so each rebuild checks every pet against every open
        // entry.
        mPetsWalking = new ArrayList(Stream.of(mPetsAll).filter(p -> idsWalking.contains(p.petId)).toList());
        mPetsNotWalking = new ArrayList(Stream.of(mPetsAll).filter(p -> ! idsWalking.contains(p.petId)).toList());
    }

    private void goToSummaryActivity(Walk walk) {
        Intent intent = new Intent(mContext, WalkSummaryActivity.class);
        // The summary screen gets the walk ID as a string, plus a saving flag set to true.
        intent.putExtra("walkId", walk.id.toString());
        intent.putExtra("saving", true);
        mContext.startActivity(intent);
    }

    private void goToMapActivity() {

        Intent intent = new Intent(mContext, MapActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities stacked above an existing MapActivity in
        // the task, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    /**
     * Each section is sorted on its own, so walking pets stay above the others whatever order
     * PetComparator gives.
     */
    private void sortLists() {

        PetComparator c = new PetComparator();

        Collections.sort(mPetsWalking, c);
        Collections.sort(mPetsNotWalking, c);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        Context context = parent.getContext();

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.add_dogs_listview_header, parent, false);

            headerFragmentHolder = new DogHeaderFragmentHolder(convertView);
            convertView.setTag(headerFragmentHolder);
        } else {
            headerFragmentHolder = (DogHeaderFragmentHolder) convertView.getTag();
        }

        // With no walking pets, every row is in one section, and its header shows the visit or
        // walk prompt depending on check-in mode.
        if (mPetsWalking == null || mPetsWalking.size() == 0) {

            if (UserDataStore.getCheckInMode(mContext)) {
                headerFragmentHolder.dogHeader.setText(R.string.tap_to_start_visit);
            } else {
                headerFragmentHolder.dogHeader.setText(R.string.tap_to_start_walk);
            }

        } else {

            convertView.setVisibility(View.VISIBLE);

            // Header text follows the same position split as the rows: walking or visiting for the
            // first section, the other-dogs text for the second.
            if (mPetsWalking != null && mPetsWalking.size() > 0 && position < mPetsWalking.size()) {
                if (UserDataStore.getCheckInMode(mContext)) {
                    headerFragmentHolder.dogHeader.setText(R.string.visiting);
                } else {
                    headerFragmentHolder.dogHeader.setText(R.string.walking);
                }

            } else {
                headerFragmentHolder.dogHeader.setText(R.string.other_dogs);
            }

        }

        // The colors are set again on each bind, because the header view may have been recycled.
        if (headerFragmentHolder != null && headerFragmentHolder.dogHeader != null) {
            headerFragmentHolder.dogHeader.setTextColor(convertView.getResources().getColor(R.color.abc_secondary_text_material_light));
            headerFragmentHolder.dogHeader.setBackgroundColor(convertView.getResources().getColor(R.color.background_material_light));
        }

        return convertView;
    }

    /**
     * The sticky list puts consecutive rows with the same ID under one header. With 2 walking
     * pets, positions 0 and 1 return 1 and the rest return 2. With none walking, every row returns
     * 2, giving a single header.
     */
    @Override
    public long getHeaderId(int position) {

        if (mPetsWalking == null || mPetsWalking.size() <= 0 || position >= mPetsWalking.size()) {
            return 2;
        } else {
            return 1;
        }

    }

    /**
     * Created on first request and reused after that. Once it exists, the removal path refreshes
     * through it so an active search stays in force.
     */
    private DogFilter filter;

    @Override
    public Filter getFilter() {
        if (filter == null){
            filter = new DogFilter();
        }

        return filter;
    }

    private class DogFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lowercases the query here and each pet name below, so matching ignores case.
            constraint = constraint.toString().toLowerCase();

            FilterResults result = new FilterResults();

            // A non-empty query keeps pets whose name contains it as a substring. For example,
            // "ma" keeps both "Max" and "Emma".
            if (!TextUtils.isEmpty(constraint)) {
                int count = mPetsAll.size();
                ArrayList<Pet> filteredItems = new ArrayList<>();

                Pet p;
                for (int i = 0; i < count; i++) {
                    p = mPetsAll.get(i);
                    if (p.name.toLowerCase().contains(constraint)) {
                        filteredItems.add(p);
                    }
                }

                result.count = filteredItems.size();
                result.values = filteredItems;

            } else {

                // An empty query returns a copy of every pet, so filterDogLists removes nothing
                // and both sections show in full.
                synchronized (this) {
                    result.values = new ArrayList<>(mPetsAll);
                    result.count = mPetsAll.size();
                }
            }

            return result;
        }

        /**
         * Filter calls this on the UI thread after filtering. It stores the results, rebuilds both
         * sections, and refreshes the list.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            try {
                mDogsSearchResults = (ArrayList<Pet>) results.values;

                filterDogLists();

                notifyDataSetChanged();
            } catch (ClassCastException e) {
                Log.e(TAG, "ClassCastException caught!  Ignoring.", e);

            }
        }

        /**
         * Start from the full walk state, then drop every pet absent from the search results.
         * Membership uses Pet.equals. A null result set leaves both lists unfiltered. Both lists
         * end sorted, as the constructor sorts them.
         */
        public void filterDogLists() {

            updateWalkList();
            sortLists();

            if (mDogsSearchResults != null) {

                // Removals are collected first and applied after the loop, because removing from a
                // list during a for-each over it throws ConcurrentModificationException.
                ArrayList<Pet> itemsToRemove = new ArrayList();

                for (Pet p : mPetsWalking) {
                    if (!mDogsSearchResults.contains(p)) {
                        itemsToRemove.add(p);
                    }
                }
                for (Pet p : itemsToRemove) {
                    mPetsWalking.remove(p);
                }

                itemsToRemove = new ArrayList<>();
                for (Pet p : mPetsNotWalking) {
                    if (!mDogsSearchResults.contains(p)) {
                        itemsToRemove.add(p);
                    }
                }
                for (Pet p : itemsToRemove) {
                    mPetsNotWalking.remove(p);
                }
            }
        }
    }

}
