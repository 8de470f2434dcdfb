/*
 * Robolectric tests of deep links. A start-walk link that names two of three dogs passes their ids
 * to the map screen. The map asks for confirmation and then starts a walk with exactly those dogs.
 * Links the dispatcher cannot map close it without starting anything.
 */
package com.jalveria.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.jalveria.android.AppHarness;
import com.jalveria.android.R;
import com.jalveria.android.ServerAccount;
import com.jalveria.android.model.PetOnWalkWithPet;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.repository.WalkRepository;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeepLinkDispatcherActivityTest extends AppHarness {

    /**
     * Builds the dispatcher with an ACTION_VIEW intent for the link and runs it through create,
     * start and resume.
     */
    private static DeepLinkDispatcherActivity open(String link) {
        return Robolectric.buildActivity(DeepLinkDispatcherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void startWalkLinkOpensTheMapWhichAsksAndStartsTheWalk() throws Exception {
        ServerAccount account = new ServerAccount("Rex", "Bella", "Max").signIn();
        // Puts the dogs in the local database and waits for the first current walk, so the map has
        // pets and a walk to work with.
        account.dogsOnDevice();
        // Only Rex and Bella; Max stays out, which shows that the walk takes only the listed dogs.
        List<Long> ids = account.dogIds.subList(0, 2);

        DeepLinkDispatcherActivity dispatcher = open("jalveria://startwalk?dogs=" + ids.get(0) + "," + ids.get(1));
        assertTrue(dispatcher.isFinishing());
        Intent intent = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        // The ids arrive as a list of Long in the same order as in the link, e.g. "12,34" gives
        // [12, 34].
        assertEquals(ids, intent.getSerializableExtra("START_WALK"));

        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // The question appears only after the map has loaded its data on background threads.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.start_walk_from_link, "walk", "Rex, Bella"), shadowOf(ask).getMessage().toString());
        // The map removes the extra once it has read it.
        assertFalse(map.getIntent().hasExtra("START_WALK"));
        // Nothing starts before the user confirms.
        assertFalse(currentWalk().walk.isStarted());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> currentWalk().findPetsStillWalking().size() == 2);
        List<Long> walking = new ArrayList<>();
        for (PetOnWalkWithPet pow : currentWalk().findPetsStillWalking()) walking.add(pow.pet.petId);
        // The walking dogs must be the same ids in the same order as the link.
        assertEquals(ids, walking);
    }

    private static WalkAll currentWalk() {
        return onDb(() -> new WalkRepository(app()).getCurrentWalkAll());
    }

    @Test
    public void unknownLinksCloseTheDispatcherWithoutOpeningAnything() {
        // Each of these makes UriToIntentMapper.dispatchIntent throw: a different host, a
        // startwalk link without dogs, and an id that Long.valueOf cannot parse.
        for (String link : new String[] {"jalveria://settings", "jalveria://startwalk", "jalveria://startwalk?dogs=rex"}) {
            DeepLinkDispatcherActivity dispatcher = open(link);
            assertTrue(link, dispatcher.isFinishing());
            assertNull(link, shadowOf(dispatcher).getNextStartedActivity());
        }
    }
}
