package com.jalveria.android.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jalveria.android.R;
import com.jalveria.android.activity.MapActivity;
import com.jalveria.android.background.WalkNotificationData;
import com.jalveria.android.datastore.UserDataStore;

import java.util.UUID;

public class NotificationUtil {

    private static final String TAG = NotificationUtil.class.getSimpleName();

    public static final String WALK_CHANNEL_ID = "walk_channel";
    // The same id is used by UpdatePositionService.startForeground, so an update replaces the
    // service's notification.
    public static final int WALK_NOTIFICATION_ID = 1;

    public static void createNotificationChannels(Context context) {
        NotificationManagerCompat.from(context).createNotificationChannel(
                new NotificationChannelCompat.Builder(WALK_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                        .setName(context.getString(R.string.walk_notification_channel))
                        .build());
    }

    /**
     * The ongoing walk notification: "Walking" (or "Visiting" in check-in mode), the dogs' names and
     * a timer counting from the walk start. Tapping it opens the map.
     */
    public static Notification buildWalkNotification(Context context, WalkNotificationData data) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(context, WALK_CHANNEL_ID)
                .setSmallIcon(R.drawable.badge_walk)
                .setContentTitle(context.getString(UserDataStore.getCheckInMode(context) ? R.string.visiting : R.string.walking))
                .setContentText(TextUtils.join(", ", data.dogNames))
                .setContentIntent(pendingIntent)
                .setWhen(data.walkStart.getTime())
                .setShowWhen(true)
                .setUsesChronometer(true)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    /**
     * Shows the walk notification for the dogs in data, or removes it when no dog is walking.
     */
    public static void updateWalkNotification(Context context, WalkNotificationData data) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (data.dogNames.isEmpty()) {
            Log.d(TAG, "No dogs walking. Removing the walk notification.");
            manager.cancel(WALK_NOTIFICATION_ID);
        } else {
            manager.notify(WALK_NOTIFICATION_ID, buildWalkNotification(context, data));
        }
    }

    /**
     * There is no push service here, so the token is a new random id, stored for the login calls.
     */
    public static void generateNewFCMToken(Context context) {
        String token = UUID.randomUUID().toString();
        Log.d(TAG, "New FCM token generated.");
        UserDataStore.setFCMToken(token, context);
    }
}
