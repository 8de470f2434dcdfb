package com.jalveria.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.arch.core.executor.ArchTaskExecutor;

import com.jalveria.android.dao.JalveRiaDatabase;
import com.jalveria.android.datastore.UserDataStore;

import com.jalveria.android.util.DefaultExceptionHandler;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared test plumbing: lets background work settle and resets the app's per-process singletons between tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static JalveRiaApplication app() {
        return (JalveRiaApplication) RuntimeEnvironment.getApplication();
    }

    /** Signs in as the given account without the login screen (stores what LoginAsyncTask stores). */
    protected static void storeUser(String email, String password) {
        UserDataStore.setUserEmail(email, app());
        UserDataStore.setUserPassword(password, app());
    }

    /** Runs the main looper and waits until it, the database executor, Room's query threads and the server calls are all quiet. */
    protected static void settle() {
        List<ThreadPoolExecutor> pools = Arrays.asList((ThreadPoolExecutor) JalveRiaDatabase.databaseWriteExecutor,
                (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR, roomQueryThreads());
        for (int quiet = 0, i = 0; quiet < 3 && i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pools.stream().anyMatch(p -> p.getActiveCount() > 0 || !p.getQueue().isEmpty());
            quiet = busy ? 0 : quiet + 1;
            sleep(busy ? 20 : 10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** LiveData queries and invalidation checks run on the architecture components' disk threads. */
    private static ThreadPoolExecutor roomQueryThreads() {
        try {
            Field delegate = ArchTaskExecutor.class.getDeclaredField("mDelegate");
            delegate.setAccessible(true);
            Object executor = delegate.get(ArchTaskExecutor.getInstance());
            Field diskIO = executor.getClass().getDeclaredField("mDiskIO");
            diskIO.setAccessible(true);
            return (ThreadPoolExecutor) diskIO.get(executor);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Settles, then goes on settling until the condition holds (network calls and LiveData refreshes run on real threads). */
    protected static void waitFor(BooleanSupplier condition) {
        settle();
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            settle();
            sleep(20);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    private static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Image loaders started in this process (each has one dispatcher thread). */
    protected static long picassoDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    private static final List<Throwable> sUncaught = Collections.synchronizedList(new ArrayList<>());

    /** A device creates the manifest's content providers as the app starts; Robolectric leaves that to the test. */
    @Before
    public void createContentProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The app's handler exits the process after the previous one; this previous one records the throwable and stops the exit. */
    @Before
    public void failTestOnUncaughtException() {
        sUncaught.clear();
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler((thread, e) -> {
            sUncaught.add(e);
            throw new Error("uncaught exception kept from exiting the test JVM");
        }));
    }

    /** Runs database work on the database executor (Room refuses the main thread) and returns its result. */
    protected static <T> T onDb(Callable<T> work) {
        try {
            return JalveRiaDatabase.databaseWriteExecutor.submit(work).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the new database file has its first current walk, which the creation callback makes on the executor. */
    protected static void awaitDatabase() {
        waitFor(() -> onDb(() -> JalveRiaDatabase.getDatabase(app()).walkDao().getCurrentWalk()) != null);
    }

    @After
    public void checkUncaughtAndResetProcessState() throws Exception {
        try {
            settle();
            if (!sUncaught.isEmpty()) throw new AssertionError("uncaught exception on a background thread", sUncaught.get(0));
        } finally {
            resetProcessState();
        }
    }

    /** Closes the open database and forgets it, so the next getDatabase opens the file again. */
    protected static void closeDatabase() throws Exception {
        JalveRiaDatabase instance = (JalveRiaDatabase) staticField(JalveRiaDatabase.class, "sDatabaseInstance");
        if (instance != null) instance.close();
        resetStatic(JalveRiaDatabase.class, "sDatabaseInstance");
    }

    private static void resetProcessState() throws Exception {
        GlobalContext.stop();
        closeDatabase();
        resetStatic(com.jalveria.android.util.DbMigrationUtil.class, "mInstance");
        resetStatic(com.jalveria.android.service.WalkHttpService.class, "sInstance");
        ((Map<?, ?>) staticField(com.jalveria.android.service.WalkHttpService.class, "sSyncWalkAsyncTasks")).clear();
        // Library singletons that would hand the next test this test's Application (view models) or receivers.
        resetStatic(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        resetStatic(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance");
        // FileProvider caches each authority's roots, which hold this test's file directories.
        ((Map<?, ?>) staticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    private static Object staticField(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void resetStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
