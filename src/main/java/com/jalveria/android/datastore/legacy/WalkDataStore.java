/*
 * Keeps walk objects as individual serialized files in two app-private directories, one for walks
 * still in progress and one for finished walks. It loads them back by file name or by listing a
 * directory. Saving and loading go through SerializationUtil with the walk's own file name, while
 * most deletes build File paths directly from Context.getDir. The synchronized methods share the
 * class lock, so they do not interleave with one another. The current walk is found through the
 * walk number kept in UserDataStore.
 */
package com.jalveria.android.datastore.legacy;

import android.content.Context;

import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.model.DLWalk;
import com.jalveria.android.util.Log;
import com.jalveria.android.util.SerializationUtil;

import java.io.File;
import java.util.ArrayList;

public class WalkDataStore {
    private static String TAG = WalkDataStore.class.getSimpleName();
    private static final String WALK_LIST_FILE_NAME = "list.txt";
    private static final String WALK_LIST_DIR = "walk_list";
    private static final String UNFINISHED_WALKS_DIR = "unsaved_walks";
    private static final String FINISHED_WALKS_DIR = "walks";

    public static DLWalk getCurrentWalk(Context context) {
        // The stored walk number minus one names the current walk. For example, a stored 5 gives 4
        // and the file walk_4.txt, and with nothing stored the default 1 gives walk_0.txt.
        Integer currentWalkNumber = UserDataStore.getWalkNumber(context) - 1;
        if (currentWalkNumber != null) {
            String fileName = getFileNameForWalkNumber(currentWalkNumber);
            // A missing or unreadable file makes loadUnfinishedWalk return null, and an unreadable
            // file is also deleted there.
            return loadUnfinishedWalk(context, fileName);
        }

        return null;
    }

    public static synchronized void deleteUnsavedWalk(Context context, DLWalk walk) {
        File walkDir = context.getDir(UNFINISHED_WALKS_DIR, Context.MODE_PRIVATE);
        File file = new File(walkDir, walk.getFileName());
        // Only a regular file is deleted; a directory with the same name is left in place.
        if (file.exists() && !file.isDirectory()) {
            file.delete();
        }
    }

    public static synchronized void saveUnfinishedWalk(Context context, DLWalk newWalk) throws Exception {
        SerializationUtil.serialize(newWalk, newWalk.getFileName(), UNFINISHED_WALKS_DIR, context);
    }

    public static synchronized void saveFinishedWalk(Context context, DLWalk newWalk) throws Exception {
        SerializationUtil.serialize(newWalk, newWalk.getFileName(), FINISHED_WALKS_DIR, context);
    }

    public static synchronized DLWalk loadFinishedWalk(Context context, String walkFileName) {
        DLWalk inWalk = null;
        try {
            inWalk = (DLWalk) SerializationUtil.deserialize(walkFileName, FINISHED_WALKS_DIR, context);
        } catch (Exception e) {
            Log.e(TAG, "Couldn't load finished walk from disk.", e);
        }

        return inWalk;
    }

    public static synchronized DLWalk loadUnfinishedWalk(Context context, String walkFileName) {
        DLWalk inWalk = null;
        try {
            inWalk = (DLWalk) SerializationUtil.deserialize(walkFileName, UNFINISHED_WALKS_DIR, context);
        } catch (Exception e) {
            // Deleting the file after a failed read keeps the same unreadable walk from failing
            // again on every later load; the method then returns null.
            Log.e(TAG, "Caught exception while deserializing walk.  Deleting: " + walkFileName, e);
            try {
                File f = SerializationUtil.getFile(walkFileName, UNFINISHED_WALKS_DIR, context);
                f.delete();
            } catch (Exception e2) {
                Log.e(TAG, "Caught exception while trying to delete a walk that we failed to deserialize.", e2);
            }
        }

        return inWalk;
    }

    public static synchronized void deleteUnfinishedWalk(Context context, String walkFileName) {
        File walkDir = context.getDir(UNFINISHED_WALKS_DIR, Context.MODE_PRIVATE);
        File file = new File(walkDir, walkFileName);

        Log.d(TAG, "Deleting unsaved walk file: " + file.getAbsolutePath());
        try {
            file.delete();
        } catch (Exception e) {
            Log.e(TAG, "Failed to delete unsaved walk file that was selected to be ignored: " + file.getAbsolutePath(), e);
        }
    }

    public static synchronized ArrayList<DLWalk> loadUnfinishedWalks(Context context) {
        ArrayList<DLWalk> unfinishedWalks = new ArrayList<>();

        File walkDir = context.getDir(UNFINISHED_WALKS_DIR, Context.MODE_PRIVATE);

        File[] fileList = walkDir.listFiles();
        // Walks that fail to load are added as null entries, unlike in loadFinishedWalks, so
        // callers of this list must handle null elements. Files named current_walk.obj are
        // skipped.
        for (File file : fileList) {
            if (!file.getName().equals("current_walk.obj")) {
                Log.d(TAG, file.getAbsolutePath().toString());
                unfinishedWalks.add(loadUnfinishedWalk(context, file.getName()));
            }
        }
        Log.d(TAG, "Found " + unfinishedWalks.size() + " unfinished walk files in " + walkDir.getAbsolutePath());
        return unfinishedWalks;
    }

    public static synchronized ArrayList<DLWalk> loadFinishedWalks(Context context) {
        ArrayList<DLWalk> finishedWalks = new ArrayList<>();

        File walkDir = context.getDir(FINISHED_WALKS_DIR, Context.MODE_PRIVATE);

        File[] fileList = walkDir.listFiles();
        for (File file : fileList) {
            if (!file.getName().equals("current_walk.obj")) {
                Log.d(TAG, file.getAbsolutePath().toString());
                DLWalk w = loadFinishedWalk(context, file.getName());

                // Unreadable finished walks are left out of the result and logged, so this list
                // holds no nulls.
                if (w != null) {
                    finishedWalks.add(w);
                } else {
                    Log.w(TAG, "Skipping " + file.getName() + " because it generated a null walk.");
                }
            }
        }
        Log.d(TAG, "Found " + finishedWalks.size() + " finished walk files in " + walkDir.getAbsolutePath());
        return finishedWalks;
    }

    public static String getFileNameForWalkNumber(Integer walkNumber) {
        if (walkNumber != null) {
            // For example, 3 gives walk_3.txt; a null number gives a null name.
            return "walk_" + walkNumber + ".txt";
        }
        return null;
    }

    public static void clearAllWalks(Context context) {
        // Finished walks are cleared before unfinished ones. Both directories remain, and only the
        // files inside them are deleted.
        deleteFinishedWalks(context);
        deleteUnfinishedWalks(context);
    }

    public static void deleteFinishedWalk(Context context, DLWalk walk) {
        File walkFile = SerializationUtil.getFile(walk.getFileName(), FINISHED_WALKS_DIR, context);
        if (walkFile.exists())
            walkFile.delete();
    }

    private static void deleteFinishedWalks(Context context) {
        // The literal "walks" names the same directory as FINISHED_WALKS_DIR.
        File dir = context.getDir("walks", Context.MODE_PRIVATE);
        File[] files = dir.listFiles();
        int deleted = 0;
        int deleteFailed = 0;
        for (File file : files) {
            // Each delete result is counted, so the log reports how many files were removed and
            // how many remained.
            boolean success = file.delete();
            if (success) deleted++;
            else deleteFailed++;
        }
        Log.d(TAG, "Found " + files.length + "in walks. Deleted " + deleted + ". Failed to delete " + deleteFailed);
    }

    private static void deleteUnfinishedWalks(Context context) {
        // The literal "unsaved_walks" names the same directory as UNFINISHED_WALKS_DIR, which
        // holds the in-progress walks.
        File dir = context.getDir("unsaved_walks", Context.MODE_PRIVATE);
        File[] files = dir.listFiles();
        int deleted = 0;
        int deleteFailed = 0;
        for (File file : files) {
            boolean success = file.delete();
            if (success) deleted++;
            else deleteFailed++;
        }
        Log.d(TAG, "Found " + files.length + "in unsaved_walks. Deleted " + deleted + ". Failed to delete " + deleteFailed);
    }
}
