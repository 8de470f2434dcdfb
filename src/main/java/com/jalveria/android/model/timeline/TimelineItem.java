/*
 * Entry for a timeline: a type tag and a timestamp, plus optional payloads for a whole walk, one
 * pet-on-walk, a taggable and a list of tagged pets. Items order themselves by dateTime, so a list
 * of them can be sorted into time order.
 */
package com.jalveria.android.model.timeline;

import com.jalveria.android.model.PetOnWalkWithPet;
import com.jalveria.android.model.Taggable;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.model.entity.Pet;

import java.util.Date;
import java.util.List;

public class TimelineItem implements Comparable<TimelineItem> {

    public TimelineItem(TimelineItemType timelineItemType) {
        this.timelineItemType = timelineItemType;
    }
    /**
     * Set only through the constructor or the setter; nothing here checks which payload fields
     * match the type.
     */
    TimelineItemType timelineItemType;
    Date dateTime;

    /**
     * These three payloads are independent nullable references, and any or all may be left unset.
     */
    WalkAll walkAll;
    PetOnWalkWithPet pow;
    Taggable taggable;

    public TimelineItemType getTimelineItemType() {
        return timelineItemType;
    }
    public void setTimelineItemType(TimelineItemType timelineItemType) {
        this.timelineItemType = timelineItemType;
    }
    public Date getDateTime() {
        return dateTime;
    }
    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }
    public WalkAll getWalkAll () {
        return walkAll;
    }
    public void setWalkAll(WalkAll walkAll) {
        this.walkAll = walkAll;
    }
    public PetOnWalkWithPet getPow() {
        return pow;
    }
    public void setPow(PetOnWalkWithPet pow) {
        this.pow = pow;
    }
    public Taggable getTaggable() {
        return taggable;
    }
    public void setTaggable(Taggable taggable) {
        this.taggable = taggable;
    }
    List<Pet> taggedPets;
    public List<Pet> getTaggedPets () {
        return taggedPets;
    }
    public void setTaggedPets(List<Pet> taggedPets) {
        this.taggedPets = taggedPets;
    }

    /**
     * Sorts in ascending dateTime, so the earliest item comes first. A null dateTime on either
     * item throws NullPointerException, so set it before sorting.
     */
    @Override
    public int compareTo(TimelineItem ti) {
        return this.getDateTime().compareTo(ti.getDateTime());
    }
}
