package com.jalveria.android.background;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.location.LocationListenerCompat;

import com.jalveria.android.repository.WalkRepository;
import com.jalveria.android.util.Log;
import com.jalveria.android.util.NotificationUtil;

/**
 * Listens for location fixes, records them on the current walk and broadcasts each one as
 * "updatepositions" (lat, lng, time) to this app. Started with "EXTRA_WPOW" it runs in the
 * foreground with the walk notification; started without it (no walk in progress) it only
 * listens.
 */
public class UpdatePositionService extends Service implements LocationListenerCompat {

    private static final String TAG = UpdatePositionService.class.getSimpleName();

    public static final String EXTRA_WPOW = "EXTRA_WPOW";
    public static final String ACTION_UPDATE_POSITIONS = "updatepositions";

    private static final long MIN_TIME_MS = 3000;
    // Fixes less accurate than this (in meters) are not walk points; they can only become the
    // walk's backup point.
    private static final float MAX_ACCURACY_M = 50;

    private LocationManager mLocationManager;
    private WalkRepository mWalkRepository;
    private boolean mListening = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mWalkRepository = new WalkRepository(getApplication());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WalkNotificationData data = intent == null ? null : (WalkNotificationData) intent.getSerializableExtra(EXTRA_WPOW);
        if (data != null) {
            Log.d(TAG, "Starting in the foreground for a walk with " + data.dogNames.size() + " dogs.");
            startForeground(NotificationUtil.WALK_NOTIFICATION_ID, NotificationUtil.buildWalkNotification(this, data));
        }
        if (!mListening) {
            requestLocationUpdates();
        }
        // Redelivered after a kill, so a walk's service comes back in the foreground.
        return START_REDELIVER_INTENT;
    }

    private void requestLocationUpdates() {
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mLocationManager.getAllProviders().contains(provider)) {
                try {
                    mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, this, Looper.getMainLooper());
                    mListening = true;
                } catch (SecurityException e) {
                    Log.e(TAG, "No location permission for provider " + provider, e);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        Log.v(TAG, "New location from " + location.getProvider() + ", accuracy: " + location.getAccuracy());
        if (location.getAccuracy() <= MAX_ACCURACY_M) {
            mWalkRepository.saveLocationToWalkIfNeeded(location);
        } else {
            mWalkRepository.saveBackupPointIfNeeded(location);
        }

        Intent intent = new Intent(ACTION_UPDATE_POSITIONS);
        intent.setPackage(getPackageName());
        intent.putExtra("lat", location.getLatitude());
        intent.putExtra("lng", location.getLongitude());
        intent.putExtra("time", location.getTime());
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy. Stopping location updates.");
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
