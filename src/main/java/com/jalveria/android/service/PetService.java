package com.jalveria.android.service;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentManager;

import com.jalveria.android.async.ApiAsyncTask;
import com.jalveria.android.callback.ICallback;
import com.jalveria.android.fragment.TagPetDialogFragment;
import com.jalveria.android.model.Taggable;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.repository.PetRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's dogs from the server, and choosing which dogs a tag is for.
 */
public class PetService {

    /**
     * Fetches the account's dogs and makes the local pet table match. The callback hears
     * onSuccess or onFailure.
     */
    public static void refreshDogList(Context context, ICallback callback) {
        new ApiAsyncTask(context, "api/pets", new JSONObject(), callback) {
            @Override
            protected void onAnswer(JSONObject answer) throws Exception {
                JSONArray array = answer.getJSONArray("pets");
                List<Pet> pets = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    pets.add(petFromJSON(array.getJSONObject(i)));
                }
                new PetRepository((Application) mContext.getApplicationContext()).syncRemotePets(pets);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static Pet petFromJSON(JSONObject json) throws JSONException {
        Pet pet = new Pet();
        pet.petId = json.getLong("petId");
        pet.name = json.getString("name");
        pet.breed = json.optString("breed", null);
        pet.male = json.getBoolean("male");
        pet.ownerName = json.optString("ownerName", null);
        pet.address = json.optString("address", null);
        pet.checklist = json.optString("checklist", null);
        pet.pic = json.getString("pic");
        return pet;
    }

    /**
     * Asks which dogs the items are for only when there is a choice: with more than one taggable
     * dog the dog chooser opens, otherwise the host gets the single dog (or none) at once.
     */
    public static void tagPetsIfNeeded(FragmentManager fragmentManager, TagPetDialogFragment.Callbacks host,
                                       List<Pet> taggablePets, ArrayList<Taggable> items) {
        if (taggablePets.size() > 1) {
            TagPetDialogFragment.Companion.newInstance(items, new ArrayList<>(taggablePets))
                    .show(fragmentManager, TagPetDialogFragment.TAG);
        } else {
            host.onTaggingComplete(items, new ArrayList<>(taggablePets));
        }
    }

    /**
     * Re-tags an item from the timeline: the chooser always opens, with the dogs already tagged
     * selected. The result goes to the activity hosting the dialog.
     */
    public static void tagPetsTimeline(FragmentManager fragmentManager, TagPetDialogFragment.Callbacks host,
                                       List<Pet> taggablePets, List<Pet> alreadyTaggedPets, ArrayList<Taggable> items) {
        TagPetDialogFragment.Companion.newInstance(items, new ArrayList<>(taggablePets), new ArrayList<>(alreadyTaggedPets))
                .show(fragmentManager, TagPetDialogFragment.TAG);
    }
}
