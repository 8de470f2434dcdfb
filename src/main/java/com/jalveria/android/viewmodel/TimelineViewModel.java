/*
 * Adds timeline edits on top of MapViewModel: deleting a taggable, editing a note's text and
 * retagging one taggable with pets. Deleting removes a photo's or video's local files first, then
 * the database record, then tries to save the changed walk. Retagging picks pets by the same rule
 * as saveTaggable in MapViewModel (the user's choice, else the pets walking at the taggable's
 * time, else every pet on the walk) and calls the update method for the taggable's type.
 */
package com.jalveria.android.viewmodel;

import android.app.Application;

import com.jalveria.android.model.Taggable;
import com.jalveria.android.model.WalkWithPetsAndTaggables;
import com.jalveria.android.model.entity.Note;
import com.jalveria.android.model.entity.Pee;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.entity.Photo;
import com.jalveria.android.model.entity.Poo;
import com.jalveria.android.model.entity.Video;
import com.jalveria.android.service.ImageService;
import com.jalveria.android.util.Log;
import com.jalveria.android.util.PetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TimelineViewModel extends MapViewModel {
    private static String TAG = TimelineViewModel.class.getSimpleName();

    public TimelineViewModel(Application application) {
        super(application);
    }

    public void deleteTaggable(Taggable taggable) {
        // first, delete file associated with photo & video
        if (taggable instanceof Photo) {
            ImageService.deleteLocalResourcesForPhoto((Photo) taggable);
        } else if (taggable instanceof Video) {
            ImageService.deleteLocalResourcesForVideo((Video) taggable);
        }
        // The files are removed before the record, while the Photo or Video object still holds
        // their details. Other types go straight to removing the record.
        mWalkRepository.deleteTaggable(taggable);

        // try to save the changed walk
        mWalkRepository.trySaveWalkOnMainThread(taggable.walkId);
    }

    public void updateNote(UUID noteId, String text) {
        mWalkRepository.updateNote(noteId, text);
    }

    public void updateTags(Taggable taggable, ArrayList<Pet> petsTaggedByUser,
                           WalkWithPetsAndTaggables walkWithPetsAndTaggables) {
        ArrayList<Pet> petsTagged = new ArrayList<>();
        // For example, with no pets picked and none reported walking at the taggable's time, every
        // pet on the walk is tagged.
        if (petsTaggedByUser.size() == 0) {
            Log.d(TAG, "Tagging all pets that were on the walk at the time:");
            List<Pet> petsByTime = PetUtil.petsOnWalkToPets(walkWithPetsAndTaggables.findPetsWalkingAtTime(taggable.dateTime));
            if (petsByTime.size() != 0) {
                petsTagged.addAll(petsByTime);
            } else {
                // if there aren't any pets walking at the time a poo/pee was done,
                // find all walking pets anyway.
                List<Pet> petsOnWalk = PetUtil.petsOnWalkToPets(walkWithPetsAndTaggables.petsOnWalk);
                petsTagged.addAll(petsOnWalk);
            }
        } else {
            // The caller's own list object is passed on, not a copy.
            petsTagged = petsTaggedByUser;
        }

        String tagLog = null;
        for (Pet pet: petsTagged) {
            if (tagLog == null) {
                tagLog = pet.toString();
            } else {
                tagLog += ", " + pet.toString();
            }
        }
        Log.d(TAG, tagLog);

        // A taggable of none of these five types keeps its old tags.
        if (taggable instanceof Photo) {
            mWalkRepository.updateTagsPhoto((Photo) taggable,
                    petsTagged);
        } else if (taggable instanceof Video) {
            mWalkRepository.updateTagsVideo((Video) taggable,
                    petsTagged);
        } else if (taggable instanceof Poo) {
            mWalkRepository.updateTagsPoo((Poo) taggable, petsTagged);
        } else if (taggable instanceof Pee) {
            mWalkRepository.updateTagsPee((Pee) taggable, petsTagged);
        } else if (taggable instanceof Note) {
            mWalkRepository.updateTagsNote((Note) taggable, petsTagged);
        }
    }
}
