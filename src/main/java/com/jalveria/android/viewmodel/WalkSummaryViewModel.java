package com.jalveria.android.viewmodel;

import android.app.Application;

/**
 * The walk summary's view model: the same as the map's.
 */
public class WalkSummaryViewModel extends MapActivityViewModel {

    public WalkSummaryViewModel(Application application) {
        super(application);
    }
}
