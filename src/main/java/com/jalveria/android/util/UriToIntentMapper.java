package com.jalveria.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jalveria.android.activity.MapActivity;

import java.util.ArrayList;

/**
 * Turns a deep link into the screen it names. jalveria://startwalk?dogs=12,34 opens the map with
 * START_WALK holding the dog ids, which asks to start a walk with them.
 */
public class UriToIntentMapper {
    private static final String TAG = UriToIntentMapper.class.getSimpleName();

    private final Activity mActivity;

    /**
     * Runs in the activity's field initializer, so the activity is only kept here.
     */
    public UriToIntentMapper(Activity activity) {
        mActivity = activity;
    }

    /**
     * @throws IllegalArgumentException for a link this mapper does not know (also for a dog id
     *                                  that is not a number).
     */
    public void dispatchIntent(Intent intent) {
        Uri uri = intent.getData();
        String dogs = uri != null && "jalveria".equals(uri.getScheme()) && "startwalk".equals(uri.getHost())
                ? uri.getQueryParameter("dogs") : null;
        if (dogs == null || dogs.isEmpty()) {
            throw new IllegalArgumentException("Unknown link: " + uri);
        }
        ArrayList<Long> petIds = new ArrayList<>();
        for (String id : dogs.split(",")) {
            petIds.add(Long.valueOf(id.trim()));
        }
        Log.d(TAG, "Start walk from link with pets " + petIds);
        Intent mapIntent = new Intent(mActivity, MapActivity.class);
        mapIntent.putExtra("START_WALK", petIds);
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(mapIntent);
    }
}
