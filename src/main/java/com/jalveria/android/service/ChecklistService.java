package com.jalveria.android.service;

import android.content.Context;

import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.model.entity.Pet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Checklists are newline-separated strings: a pet's own list, else the account's list.
 */
public class ChecklistService {

    /**
     * Gives every pet an entry (empty when neither list has items), keyed by pet id.
     */
    public static HashMap<Long, List<String>> generateChecklist(Context context, List<Pet> pets) {
        HashMap<Long, List<String>> checklists = new HashMap<>();
        String userChecklist = UserDataStore.getChecklist(context);
        for (Pet pet : pets) {
            boolean hasOwn = pet.checklist != null && !pet.checklist.trim().isEmpty();
            checklists.put(pet.petId, split(hasOwn ? pet.checklist : userChecklist));
        }
        return checklists;
    }

    public static boolean isItemInList(String item, String checklist) {
        return split(checklist).contains(item);
    }

    private static List<String> split(String checklist) {
        List<String> items = new ArrayList<>();
        if (checklist == null) return items;
        for (String line : checklist.split("\n")) {
            if (!line.trim().isEmpty()) items.add(line.trim());
        }
        return items;
    }
}
