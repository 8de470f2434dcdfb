package com.jalveria.android.service;

import com.jalveria.android.model.NoteWithPets;
import com.jalveria.android.model.PeeWithPets;
import com.jalveria.android.model.PhotoWithPets;
import com.jalveria.android.model.PooWithPets;
import com.jalveria.android.model.Taggable;
import com.jalveria.android.model.VideoWithPets;
import com.jalveria.android.model.WalkWithPetsAndTaggables;
import com.jalveria.android.model.entity.Pet;
import com.jalveria.android.model.timeline.TimelineItem;
import com.jalveria.android.model.timeline.TimelineItemType;
import com.jalveria.android.util.PetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TimelineService {

    /**
     * The walk's start, every tag not deleted with the pets tagged on it, and the end once the
     * walk has ended, oldest first. Start and end carry all pets of the walk. At equal times the
     * start comes first and the end last.
     */
    public static List<TimelineItem> timelineForWalk(WalkWithPetsAndTaggables walkWPT) {
        List<TimelineItem> items = new ArrayList<>();
        List<Pet> pets = PetUtil.petsOnWalkToPets(walkWPT.petsOnWalk);
        if (walkWPT.walk.isStarted()) {
            items.add(item(TimelineItemType.START_OF_WALK, walkWPT.walk.startDateTime, null, pets));
        }
        for (NoteWithPets n : walkWPT.notes) add(items, TimelineItemType.NOTE, n.note, n.pets);
        for (PeeWithPets p : walkWPT.pees) add(items, TimelineItemType.PEE, p.pee, p.pets);
        for (PooWithPets p : walkWPT.poos) add(items, TimelineItemType.POO, p.poo, p.pets);
        for (PhotoWithPets p : walkWPT.photos) add(items, TimelineItemType.PHOTO, p.photo, p.pets);
        for (VideoWithPets v : walkWPT.videos) add(items, TimelineItemType.VIDEO, v.video, v.pets);
        if (walkWPT.walk.isEnded()) {
            items.add(item(TimelineItemType.END_OF_WALK, walkWPT.walk.endDateTime, null, pets));
        }
        // Stable sort, so equal times keep the order added above.
        Collections.sort(items);
        return items;
    }

    private static void add(List<TimelineItem> items, TimelineItemType type, Taggable taggable, List<Pet> pets) {
        if (!taggable.deleted) {
            items.add(item(type, taggable.dateTime, taggable, pets));
        }
    }

    private static TimelineItem item(TimelineItemType type, Date dateTime, Taggable taggable, List<Pet> pets) {
        TimelineItem ti = new TimelineItem(type);
        ti.setDateTime(dateTime);
        ti.setTaggable(taggable);
        ti.setTaggedPets(pets);
        return ti;
    }
}
