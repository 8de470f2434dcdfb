/*
 * A checklist row for one named item that belongs to a pet. It starts unchecked, keeps its own
 * check state, and takes its pet id from the pet it holds.
 */
package com.jalveria.android.model;

import com.jalveria.android.interfaces.CheckListItem;
import com.jalveria.android.model.entity.Pet;

public class CheckListChild implements CheckListItem {
    private String item;
    private boolean isChecked;
    private Pet pet;

    public CheckListChild(String item, Pet pet) {
        this.item = item;
        this.isChecked = false;
        this.pet = pet;
    }

    public String getName() {
        return item;
    }

    @Override
    public long getPetId() {
        // Reads the id straight from the stored pet, so a row built with a null pet throws
        // NullPointerException here.
        return pet.petId;
    }

    public Pet getPet() {
        return pet;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean IsChecked() {
        return this.isChecked;
    }

    /**
     * Returning false is what tells this row apart from CheckListHeader rows.
     */
    public boolean isHeader() {
        return false;
    }

}
