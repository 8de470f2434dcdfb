package com.jalveria.android.background;

import com.annimon.stream.Stream;
import com.jalveria.android.model.PetOnWalkWithPet;
import com.jalveria.android.util.PetUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What the ongoing walk notification shows: the names of the dogs walking now and when the walk
 * started. It travels to UpdatePositionService as the "EXTRA_WPOW" intent extra.
 */
public class WalkNotificationData implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<String> dogNames;
    public Date walkStart;

    public static WalkNotificationData BuildWalkNotificationData(List<PetOnWalkWithPet> petsWalkingNow, Date walkStart) {
        WalkNotificationData data = new WalkNotificationData();
        data.dogNames = new ArrayList<>(Stream.of(PetUtil.petsOnWalkToPets(petsWalkingNow)).map(p -> p.name).toList());
        data.walkStart = walkStart;
        return data;
    }
}
