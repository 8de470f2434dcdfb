package com.jalveria.android.util;

import com.jalveria.android.model.entity.Pet;

import java.util.Comparator;

/**
 * Orders pets by name, ignoring case; pets with the same name are ordered by id.
 */
public class PetComparator implements Comparator<Pet> {

    @Override
    public int compare(Pet p1, Pet p2) {
        int byName = String.CASE_INSENSITIVE_ORDER.compare(p1.name, p2.name);
        return byName != 0 ? byName : Long.compare(p1.petId, p2.petId);
    }
}
