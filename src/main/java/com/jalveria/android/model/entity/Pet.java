/*
 * Room entity for pet_table holding one pet's profile, keyed by petId and Serializable so it can
 * be passed whole; toString renders it as name(id) for log lines.
 */
package com.jalveria.android.model.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "pet_table")
public class Pet implements Serializable {

    @PrimaryKey
    public long petId;

    public String name;

    public String breed;

    public Boolean male;

    public String ownerName;

    public String address;

    public String checklist;

    public String pic;

    @Override
    public String toString() {
        return this.name + "(" + petId + ")";
    }

    /**
     * Two pets are equal when their petId matches, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Pet)) return false;
        if (((Pet) obj).petId == this.petId) return true;
        else return false;
    }

}
