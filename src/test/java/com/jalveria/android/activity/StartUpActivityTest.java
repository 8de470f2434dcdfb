/*
 * Robolectric test that the start-up screen routes on the stored user: it opens login when no user
 * is stored and the map once storeUser has saved an email and password.
 */
package com.jalveria.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalveria.android.AppHarness;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartUpActivityTest extends AppHarness {

    private String screenAfterStart() {
        // Each call builds a new start-up activity and reads the first screen it started.
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void startOpensLoginWithoutStoredUserAndMapWithOne() {
        assertEquals(LoginActivity.class.getName(), screenAfterStart());
        storeUser("walker@example.com", "secret1");
        assertEquals(MapActivity.class.getName(), screenAfterStart());
    }
}
