/*
 * Robolectric tests drive the pet list screen as a user would. Each test signs in a fresh server
 * account with named dogs, opens the screen, taps rows and confirms the alerts that follow. It
 * then checks the rows drawn, the walk stored on the device, the walk notification, the next
 * screen started and the rows the server received. The helpers read the list's laid-out child
 * views, so names and timers are checked as drawn. openList sets the account and screen fields
 * that every other helper reads, so it must run first in each test.
 */
package com.jalveria.android.activity;

import static com.jalveria.android.ServerAccount.serverRows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalveria.android.AppHarness;
import com.jalveria.android.R;
import com.jalveria.android.ServerAccount;
import com.jalveria.android.dao.JalveRiaDatabase;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.model.WalkWithPetsOnWalk;
import com.jalveria.android.repository.WalkRepository;
import com.jalveria.android.util.NotificationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PetListActivityTest extends AppHarness {

    /**
     * Kept so tests can compare the account's dog ids with the ids the walk and the server store.
     */
    private ServerAccount account;
    private PetListActivity screen;

    /** Signs in as a new account with these dogs on the server and opens the pet list. */
    private void openList(String... dogs) throws Exception {
        account = new ServerAccount(dogs).signIn();
        // setup() takes the activity through create, start and resume, but the dogs arrive from
        // the server later, so openList waits until one row per dog is drawn.
        screen = Robolectric.buildActivity(PetListActivity.class).setup().get();
        waitFor(() -> shownDogs().size() == dogs.length);
    }

    private ListView rows() {
        // The screen's list is a sticky-header wrapper, and the rows the helpers read are children
        // of the plain ListView inside it.
        return ((StickyListHeadersListView) screen.findViewById(R.id.pet_list_view)).getWrappedList();
    }

    private List<String> shownDogs() {
        // Only child views currently laid out are read, so a row scrolled off screen would be
        // missing from the result.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows().getChildCount(); i++) {
            names.add(((TextView) rows().getChildAt(i).findViewById(R.id.textLine1)).getText().toString());
        }
        return names;
    }

    private boolean timerShown(int row) {
        // isShown is false if the timer or any of its ancestors is not visible, so a dog without a
        // running timer reads false.
        return rows().getChildAt(row).findViewById(R.id.textTimer).isShown();
    }

    private void tapDog(String name) {
        // A name that is not drawn gives index -1, so callers must tap only names already shown.
        int i = shownDogs().indexOf(name);
        // The child index is turned into an adapter position by adding the first visible position,
        // as performItemClick expects.
        rows().performItemClick(rows().getChildAt(i), rows().getFirstVisiblePosition() + i, i);
        // Idling the main looper runs the work the click posted, such as showing the confirm
        // alert, before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the latest alert's positive button (OK, End). */
    private static void confirm() {
        // Acts on whichever alert was shown last, so it must follow the tap whose dialog the test
        // means to confirm.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static WalkWithPetsOnWalk currentWalk() {
        return onDb(() -> new WalkRepository(app()).getCurrentWalkWPOW());
    }

    private static Notification walkNotification() {
        // The walk notification is looked up by its fixed id; null means none is posted.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NotificationUtil.WALK_NOTIFICATION_ID);
    }

    private Intent nextScreen(Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // screen; if none was started, the next line fails with a NullPointerException.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void listsTheAccountsDogsFromTheServerAndSearchFiltersThem() throws Exception {
        openList("Rex", "Bella", "Max");
        // The dogs were created as Rex, Bella, Max but are drawn in alphabetical order.
        assertEquals(List.of("Bella", "Max", "Rex"), shownDogs());
        EditText search = screen.findViewById(R.id.search_dogs_edittext);
        // "E" keeps Bella and Rex, whose names hold a lowercase e, and drops Max, so the search
        // must ignore case.
        search.setText("E");
        waitFor(() -> shownDogs().equals(List.of("Bella", "Rex")));
        search.setText("");
        waitFor(() -> shownDogs().equals(List.of("Bella", "Max", "Rex")));
    }

    @Test
    public void removingADogWhileSearchingThePinnedListKeepsTheSearch() throws Exception {
        openList("Rex", "Bella", "Max");
        WalkTestBase.setOnline(false); // nothing read back from the server rebuilds the list meanwhile
        // With the page pinned the list stays open after a dog is added, so the test can keep
        // tapping rows.
        UserDataStore.setPinPetsPage(true, app());
        tapDog("Rex");
        confirm();
        tapDog("Bella");
        confirm();
        ((EditText) screen.findViewById(R.id.search_dogs_edittext)).setText("E");
        // With the search on, Bella is row 0 and Rex row 1; Rex's timer being shown proves the
        // walk has been read back before he is removed.
        waitFor(() -> shownDogs().equals(List.of("Bella", "Rex")) && timerShown(1));
        tapDog("Rex");
        // The list is laid out again before the database has stored the change and the walk is read back.
        CountDownLatch dbBusy = new CountDownLatch(1);
        // Every core thread of the write executor is given a task that waits on the latch, so
        // database work submitted after them cannot run until the latch opens.
        ThreadPoolExecutor db = (ThreadPoolExecutor) JalveRiaDatabase.databaseWriteExecutor;
        for (int i = 0; i < db.getCorePoolSize(); i++) {
            db.execute(() -> { try { dbBusy.await(); } catch (InterruptedException ignored) { } });
        }
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Measuring and laying out at 480 by 800 pixels makes the list rebind its rows now,
            // while the database is still held.
            rows().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rows().layout(0, 0, 480, 800);
            // The search must still hold, and Rex's timer must already be hidden using only what
            // the screen itself knows.
            assertEquals(List.of("Bella", "Rex"), shownDogs());
            assertFalse(timerShown(1));
        } finally {
            // Opening the latch in finally frees the executor threads even when an assertion
            // fails, so later tests can still reach the database.
            dbBusy.countDown();
        }
    }

    @Test
    public void addingADogStartsTheWalkAndOpensTheMap() throws Exception {
        // The loader count is taken before the screen opens so that only the dispatchers added by
        // the rebuild are counted.
        long loaders = picassoDispatchers();
        openList("Rex", "Bella");
        tapDog("Rex");
        confirm();
        // The map must be started with FLAG_ACTIVITY_CLEAR_TOP, tested by masking the intent's
        // flags.
        assertTrue((nextScreen(MapActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        WalkWithPetsOnWalk walk = currentWalk();
        assertTrue(walk.walk.isStarted());
        assertEquals("Rex", walk.findPetsStillWalking().get(0).pet.name);
        // Rex moves ahead of Bella, who comes first alphabetically, so walking dogs are listed
        // first.
        waitFor(() -> shownDogs().get(0).equals("Rex") && timerShown(0));
        // The list is built again for the changed walk, with the app's one image loader.
        assertTrue(picassoDispatchers() - loaders <= 1);
        // The server row is matched on the walk's id; its first dog's petId must equal the
        // account's first dog id, which belongs to Rex.
        waitFor(() -> serverRows("walks", "guid", walk.walk.id).size() == 1);
        JSONObject dogOnWalk = serverRows("walks", "guid", walk.walk.id).get(0).getJSONArray("petsOnWalk").getJSONObject(0);
        assertEquals((long) account.dogIds.get(0), dogOnWalk.getLong("petId"));
    }

    @Test
    public void dogMenuStartsTheDogsWalkAndSendsPickUpAndDropOffNotices() throws Exception {
        openList("Rex");
        // With the dog menu on, a tap opens a dialog holding pick-up, drop-off and start or end
        // buttons, and each button is then confirmed through an alert.
        UserDataStore.setUseDogMenu(true, app());
        UserDataStore.setPinPetsPage(true, app());
        tapDog("Rex");
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_up_button).performClick();
        confirm();
        tapDog("Rex");
        ShadowDialog.getLatestDialog().findViewById(R.id.drop_off_button).performClick();
        confirm();
        Long rex = account.dogIds.get(0);
        // Two notices for Rex are expected, read in the order sent: pick-up first, then drop-off
        // carrying the owner's email.
        waitFor(() -> serverRows("notices", "petId", rex).size() == 2);
        List<JSONObject> notices = serverRows("notices", "petId", rex);
        assertEquals("pickUp", notices.get(0).getString("type"));
        assertEquals("dropOff", notices.get(1).getString("type"));
        assertEquals("olive@example.com", notices.get(1).getString("ownerEmail"));

        tapDog("Rex");
        ShadowDialog.getLatestDialog().findViewById(R.id.start_end_walk_button).performClick();
        confirm();
        // Because the page is pinned, starting the walk from the menu opens no other screen.
        assertNull("pinned: the list stays", shadowOf(screen).getNextStartedActivity());
        assertEquals(1, currentWalk().findPetsStillWalking().size());
        waitFor(() -> timerShown(0));
        tapDog("Rex");
        Button startEnd = ShadowDialog.getLatestDialog().findViewById(R.id.start_end_walk_button);
        // Once Rex is walking, the same button reads the end-walk text followed by a space.
        assertEquals(screen.getString(R.string.end_walk) + " ", startEnd.getText().toString());
    }

    @Test
    public void removingADogEndsItsPartAndRemovingTheLastEndsTheWalkWithItsSummary() throws Exception {
        openList("Rex", "Bella");
        tapDog("Rex");
        confirm();
        waitFor(() -> timerShown(0));
        tapDog("Bella");
        confirm();
        waitFor(() -> timerShown(1));
        // The empty loop drains the intents started by the two adds, so nextScreen below sees only
        // the one started by the removal.
        while (shadowOf(screen).getNextStartedActivity() != null) { }

        tapDog("Rex");
        confirm();
        nextScreen(MapActivity.class);
        WalkWithPetsOnWalk walk = currentWalk();
        // Removing Rex ends only his part; the walk itself stays open.
        assertTrue(!walk.walk.isEnded() && walk.findPetOnWalk(account.dogIds.get(0)).get().pow.isEnded());
        assertEquals("Bella", walk.findPetsStillWalking().get(0).pet.name);
        assertEquals(1, walk.findPetsStillWalking().size());
        // Bella, still walking, moves to row 0 and Rex drops to row 1 with no timer.
        waitFor(() -> shownDogs().get(0).equals("Bella") && !timerShown(1));
        // The notification text names only the dogs still walking.
        assertEquals("Bella", walkNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A dog whose part has ended is not added to the same walk again.
        tapDog("Rex");
        // Tapping a dog whose part has ended shows this message instead of adding him again.
        assertEquals(screen.getString(R.string.msg_show_can_add_pet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals(2, currentWalk().petsOnWalk.size());
        assertEquals(1, currentWalk().findPetsStillWalking().size());

        tapDog("Bella");
        confirm();
        // Removing the last walking dog ends the walk and opens its summary with the walk id and
        // the saving flag set to true.
        Intent summary = nextScreen(WalkSummaryActivity.class);
        assertEquals(walk.walk.id.toString(), summary.getStringExtra("walkId"));
        assertTrue(summary.getBooleanExtra("saving", false));
        assertTrue(onDb(() -> new WalkRepository(app()).getWalkAll(walk.walk.id)).walk.isEnded());
        assertNull(walkNotification());
        // The server copy counts as ended only once its endDateTime is no longer null.
        waitFor(() -> !serverRows("walks", "guid", walk.walk.id).get(0).isNull("endDateTime"));
    }
}
