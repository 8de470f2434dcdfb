/*
 * Starts background syncs of a started walk with the server and posts notes for ended walks, but
 * only while the device reports a network. A static map keyed by walk id holds the
 * SyncWalkAsyncTask objects created for each walk. trySaveWalk adds tasks to that map and
 * removeCompletedTask takes finished ones out, so the size of a walk's list limits how many syncs
 * pile up for it. Sync tasks go to the serial executor and run one after another, while note
 * uploads go to the thread pool.
 */
package com.jalveria.android.service;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.jalveria.android.async.NoteAsyncTask;
import com.jalveria.android.async.SyncWalkAsyncTask;
import com.jalveria.android.model.NoteWithPets;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.model.entity.Walk;
import com.jalveria.android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WalkHttpService {

    private static String TAG = "WalkHttpService";

    private static WalkHttpService sInstance;
    /**
     * Shared by every instance of this class. Each list grows in trySaveWalk and shrinks only
     * through removeCompletedTask.
     */
    private static ConcurrentHashMap<UUID, ArrayList<SyncWalkAsyncTask>> sSyncWalkAsyncTasks = new ConcurrentHashMap<>();
    /**
     * Only stored and returned through the two static accessors below.
     */
    private static Date sConnectionFailure;

    /**
     * Double-checked creation under the class lock. The constructor is public, so this method only
     * governs the shared instance.
     */
    public static WalkHttpService getInstance(Application application) {
        if (sInstance == null) {
            synchronized (WalkHttpService.class) {
                if (sInstance == null) {
                    sInstance = new WalkHttpService(application);
                }
            }
        }
        return sInstance;
    }

    private Application mApplication;

    public WalkHttpService(Application application) {
        mApplication = application;
    }

    public static Date getConnectionFailure() {
        return sConnectionFailure;
    }

    public static void setConnectionFailure(Date connectionFailure) {
        WalkHttpService.sConnectionFailure = connectionFailure;
    }

    public void trySaveWalk(WalkAll walkAll) {
        trySaveWalk(walkAll, false);
    }
    /**
     * Offline calls and un-started walks return without queuing anything. Exceptions while queuing
     * are logged, not thrown.
     */
    public void trySaveWalk(WalkAll walkAll, boolean overrideMaxTasks) {
        if(walkAll == null) {
            Log.w(TAG, "trySaveWalk got null walkAll.  Not saving.");
            return;
        }

        final Walk walk = walkAll.walk;

        if (isOnline(mApplication)) {
            if (walk.isStarted()) {
                try {

                    ArrayList<SyncWalkAsyncTask> syncWalkAsyncTasks =
                            sSyncWalkAsyncTasks.get(walk.id);

                    if (syncWalkAsyncTasks == null) {
                        syncWalkAsyncTasks = new ArrayList<>();
                        sSyncWalkAsyncTasks.put(walk.id, syncWalkAsyncTasks);
                    }

                    int numTasks = syncWalkAsyncTasks.size();

                    if (numTasks > 0) {
                        Log.d(TAG, "Found " + numTasks + " existing SyncWalkAsyncTask objects.");
                    }

                    // A new task is queued only while the walk has at most one tracked task. With
                    // 0 or 1 entries one more is added; with 2 the call does nothing unless
                    // overrideMaxTasks is true.
                    if (overrideMaxTasks || numTasks <= 1) {

                        for (SyncWalkAsyncTask task : syncWalkAsyncTasks) {
                            Log.d(TAG, "SyncWalkAsyncTask status: " + task.getStatus());
                        }

                        SyncWalkAsyncTask task = new SyncWalkAsyncTask(walk.id, mApplication);
                        syncWalkAsyncTasks.add(task);
                        // SERIAL_EXECUTOR runs the app's serial AsyncTasks one at a time, so this
                        // task waits behind any queued earlier.
                        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Caught exception trying to start SyncWalkAsyncTask.", e);
                }
            } else {
                Log.w(TAG, "trySaveWalk called on un-started walk.");
            }
        }
    }

    public void sendNoteIfAfterWalk(Application application, Walk walk, NoteWithPets noteWithPets) {
        // Nothing is sent while the walk is still running, and the note is tied to the walk
        // through its remoteId.
        if(noteWithPets != null && walk.isEnded()) {
            new NoteAsyncTask(application, walk.remoteId, noteWithPets)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public static void removeCompletedTask(SyncWalkAsyncTask task) {
        // Clean up the finished task
        ArrayList<SyncWalkAsyncTask> tasks = sSyncWalkAsyncTasks.get(task.getWalkId());
        // Removal matches the given task object, so other tasks for the same walk stay tracked.
        if (tasks != null) {
            tasks.remove(task);
        } else {
            Log.w(TAG, "Task list is null.  This seems unexpected.");
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting already counts as online.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
