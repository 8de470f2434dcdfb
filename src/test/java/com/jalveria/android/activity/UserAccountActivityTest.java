/*
 * Tests the account screen's change-user and log-out flows and its forgot-password link.
 * signedInWithAWalkThenAccount sets up both flow tests the same way: a server account with one
 * dog, a started walk for that dog, and the account screen reached by tapping through the map and
 * then settings. Each flow test reads the current walk before acting. Afterwards it calls
 * assertPreviousUsersDataGone to check that no pets remain, that a different unstarted walk is
 * current, and that the old walk can no longer be found. Typing, clicking and opening screens go
 * through static helpers shared with LoginActivityTest.
 */
package com.jalveria.android.activity;

import static com.jalveria.android.activity.LoginActivityTest.assertForgotPasswordOpensBrowser;
import static com.jalveria.android.activity.LoginActivityTest.clickAndAwaitNext;
import static com.jalveria.android.activity.LoginActivityTest.open;
import static com.jalveria.android.activity.LoginActivityTest.start;
import static com.jalveria.android.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;

import com.jalveria.android.AppHarness;
import com.jalveria.android.R;
import com.jalveria.android.ServerAccount;
import com.jalveria.android.activity.flutter.FlutterScheduleActivity;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.model.entity.Walk;
import com.jalveria.android.repository.PetRepository;
import com.jalveria.android.repository.WalkRepository;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import io.flutter.embedding.engine.FlutterEngineCache;

public class UserAccountActivityTest extends AppHarness {

    /** Signs in as a new account with one dog on a started walk, then opens the account screen map → settings → account. */
    private UserAccountActivity signedInWithAWalkThenAccount() throws Exception {
        new ServerAccount("Rex").signIn();
        // Fine location is granted before the app starts; the cast on the next line needs start()
        // to return a MapActivity.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity map = (MapActivity) start();
        PetRepository pets = new PetRepository(app());
        // The dog list arrives after sign-in, so the test waits until exactly one pet is stored;
        // unchecked lets the throwing database read sit inside the condition lambda.
        waitFor(() -> unchecked(() -> onDb(pets::getAllPets).size() == 1));
        awaitDatabase();
        // All stored pets, here the single dog, go on the walk.
        pets.startWalkForPets(onDb(pets::getAllPets), null);
        WalkRepository walks = new WalkRepository(app());
        // Starting the walk is not immediate, so the test waits until the current walk reports
        // started.
        waitFor(() -> unchecked(() -> onDb(walks::getCurrentWalk).isStarted()));
        // Each clickAndAwaitNext returns the intent of the screen that opened, which open then
        // builds: map, then settings, then account.
        SettingsActivity settings = open(SettingsActivity.class, clickAndAwaitNext(map, R.id.settings_button));
        return open(UserAccountActivity.class, clickAndAwaitNext(settings, R.id.settings_user_account));
    }

    /**
     * Returns the callable's boolean and rethrows any checked exception wrapped in a
     * RuntimeException.
     */
    private static boolean unchecked(Callable<Boolean> c) {
        try { return c.call(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    private static void assertPreviousUsersDataGone(Walk oldWalk) throws Exception {
        WalkRepository walks = new WalkRepository(app());
        assertTrue(onDb(new PetRepository(app())::getAllPets).isEmpty());
        Walk current = onDb(walks::getCurrentWalk);
        // Both must be false: the current walk may neither keep the old id nor be started.
        assertFalse(current.id.equals(oldWalk.id) || current.isStarted());
        // A lookup of the old walk's id must return null, so its rows were removed, not just
        // replaced as current.
        assertNull(onDb(() -> walks.getWalkAll(oldWalk.id)));
    }

    @Test
    public void changeUserLeavesTheOtherAccountSignedInWithTheScheduleStillOpening() throws Exception {
        // The second account has no dogs, which the empty array gives; only its email is kept, and
        // its password is typed below.
        String other = new ServerAccount("secret2", new String[0]).email;
        UserAccountActivity account = signedInWithAWalkThenAccount();
        Walk oldWalk = onDb(new WalkRepository(app())::getCurrentWalk);
        type(account, R.id.email_edittext_account, other);
        type(account, R.id.password_edittext_account, "secret2");
        // Tapping change user with valid credentials for the other account must lead to the map.
        // The stored email and password become the second account's.
        Intent map = clickAndAwaitNext(account, R.id.change_user_button_layout);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(other, UserDataStore.getUserEmail(app()));
        assertEquals("secret2", UserDataStore.getUserPassword(app()));
        assertPreviousUsersDataGone(oldWalk);

        open(MapActivity.class, map);
        // The test waits until a nonzero business id has been stored for the new account before it
        // opens the schedule.
        waitFor(() -> UserDataStore.getBusinessId(app()) != 0);
        SettingsActivity settings = open(SettingsActivity.class, null);
        Intent schedule = clickAndAwaitNext(settings, R.id.settings_schedule);
        // The schedule screen is built on the cached engine under this key, so the engine must
        // survive the user change.
        assertFalse(FlutterEngineCache.getInstance().get("doggy_logs_flutter_engine").isDestroyed());
        open(FlutterScheduleActivity.class, schedule);
        // Starting the app again lands on the map, so the second account stays signed in.
        assertEquals(MapActivity.class, start().getClass());
        assertEquals(other, UserDataStore.getUserEmail(app()));
    }

    @Test
    public void forgotPasswordLinkOpensTheServersPageInABrowser() throws Exception {
        // A stored user is enough here; no server account is needed.
        storeUser("walker@example.com", "secret1");
        assertForgotPasswordOpensBrowser(open(UserAccountActivity.class, null));
    }

    @Test
    public void logOutAsksThenClearsTheDataAndTheStartOpensLogin() throws Exception {
        UserAccountActivity account = signedInWithAWalkThenAccount();
        Walk oldWalk = onDb(new WalkRepository(app())::getCurrentWalk);
        // The first tap on logout is cancelled with the negative button. The dialog must carry the
        // logout title, and after cancelling the email is still stored and the walk still started.
        account.findViewById(R.id.logout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(account.getString(R.string.logout_title), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(UserDataStore.getUserEmail(app()).isEmpty());
        assertTrue(onDb(new WalkRepository(app())::getCurrentWalk).isStarted());

        // The second tap confirms with the positive button. The email is cleared to an empty
        // string, the pets and old walk are gone, the screen finishes and StartUpActivity opens,
        // and a fresh start now shows the login screen.
        account.findViewById(R.id.logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("", UserDataStore.getUserEmail(app()));
        assertPreviousUsersDataGone(oldWalk);
        assertTrue(account.isFinishing());
        Intent startUp = shadowOf(app()).getNextStartedActivity();
        assertEquals(StartUpActivity.class.getName(), startUp.getComponent().getClassName());
        assertEquals(LoginActivity.class, start().getClass());
    }
}
