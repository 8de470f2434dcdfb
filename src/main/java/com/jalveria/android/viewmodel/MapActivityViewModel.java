package com.jalveria.android.viewmodel;

import android.app.Application;

import com.jalveria.android.model.WalkAll;

/**
 * MapViewModel plus the last walk the screen observed, so a recreated activity can show it at
 * once.
 */
public class MapActivityViewModel extends MapViewModel {
    private WalkAll mObservedCurrentWalkAll;

    public MapActivityViewModel(Application application) {
        super(application);
    }

    public WalkAll getObservedCurrentWalkAll() {
        return mObservedCurrentWalkAll;
    }

    public void setObservedCurrentWalkAll(WalkAll walkAll) {
        mObservedCurrentWalkAll = walkAll;
    }
}
