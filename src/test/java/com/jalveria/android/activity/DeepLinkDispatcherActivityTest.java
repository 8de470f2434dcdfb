package com.jalveria.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.jalveria.android.AppHarness;
import com.jalveria.android.SignedUpUser;
import com.jalveria.android.model.WalkAll;
import com.jalveria.android.repository.PetRepository;
import com.jalveria.android.repository.WalkRepository;
import com.jalveria.android.service.PetService;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeepLinkDispatcherActivityTest extends AppHarness {

    private static DeepLinkDispatcherActivity open(String link) {
        return Robolectric.buildActivity(DeepLinkDispatcherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void startWalkLinkOpensTheMapWhichAsksAndStartsTheWalk() throws Exception {
        SignedUpUser user = new SignedUpUser("Rex");
        PetService.refreshDogList(app(), null);
        waitFor(() -> onDb(() -> new PetRepository(app()).getAllPets()).size() == 1);

        DeepLinkDispatcherActivity dispatcher = open("jalveria://startwalk?dogs=" + user.dogId);
        assertTrue(dispatcher.isFinishing());
        Intent map = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(Collections.singletonList(user.dogId), map.getSerializableExtra("START_WALK"));

        Robolectric.buildActivity(MapActivity.class, map).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("Rex"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> onDb(() -> new WalkRepository(app()).getCurrentWalkAll()).walk.isStarted());
        WalkAll walk = onDb(() -> new WalkRepository(app()).getCurrentWalkAll());
        assertEquals(user.dogId, walk.petsOnWalk.get(0).pow.petId);
    }

    @Test
    public void unknownLinksCloseTheDispatcherWithoutOpeningAnything() {
        for (String link : new String[] {"jalveria://settings", "jalveria://startwalk", "jalveria://startwalk?dogs=rex"}) {
            DeepLinkDispatcherActivity dispatcher = open(link);
            assertTrue(link, dispatcher.isFinishing());
            assertNull(link, shadowOf(dispatcher).getNextStartedActivity());
        }
    }
}
