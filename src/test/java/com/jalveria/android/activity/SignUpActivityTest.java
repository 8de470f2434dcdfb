/*
 * Robolectric tests of sign-up reached from the login screen's sign-up button. They reuse
 * LoginActivityTest's helpers to open screens, type into fields and read view visibility. The
 * tests cover required-field and format errors, an email already taken on the server, and a new
 * account that is stored on the device, lands on the map and sees the welcome alert only once.
 */
package com.jalveria.android.activity;

import static com.jalveria.android.activity.LoginActivityTest.clickAndAwaitNext;
import static com.jalveria.android.activity.LoginActivityTest.open;
import static com.jalveria.android.activity.LoginActivityTest.start;
import static com.jalveria.android.activity.LoginActivityTest.type;
import static com.jalveria.android.activity.LoginActivityTest.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.jalveria.android.AppHarness;
import com.jalveria.android.R;
import com.jalveria.android.ServerAccount;
import com.jalveria.android.datastore.UserDataStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignUpActivityTest extends AppHarness {

    private SignUpActivity signUpFromLogin() throws Exception {
        // The intent started by the login screen's sign-up button is built into the sign-up
        // activity.
        Intent next = clickAndAwaitNext(start(), R.id.sign_up_button_layout);
        return open(SignUpActivity.class, next);
    }

    private void fill(SignUpActivity s, String first, String last, String email, String password) {
        type(s, R.id.firstname_edittext, first);
        type(s, R.id.lastname_edittext, last);
        type(s, R.id.email_edittext, email);
        type(s, R.id.password_edittext, password);
    }

    @Test
    public void emptyFieldsMalformedEmailAndShortPasswordShowTheirErrors() throws Exception {
        SignUpActivity s = signUpFromLogin();
        // Saving with every field empty must show all four required-field errors.
        s.findViewById(R.id.save_button_layout).performClick();
        for (int id : new int[] {R.id.firstname_error, R.id.lastname_error, R.id.email_error, R.id.password_error}) {
            assertEquals(View.VISIBLE, visibility(s, id));
        }
        // Once all fields are filled the required errors hide, but the malformed email and the
        // five-character password still show their own format errors.
        fill(s, "Tess", "Five", "not-an-email", "12345");
        s.findViewById(R.id.save_button_layout).performClick();
        settle();
        for (int id : new int[] {R.id.firstname_error, R.id.lastname_error, R.id.email_error, R.id.password_error}) {
            assertEquals(View.GONE, visibility(s, id));
        }
        assertEquals(View.VISIBLE, visibility(s, R.id.email_invalid));
        assertEquals(View.VISIBLE, visibility(s, R.id.password_invalid));
        // The save button stays enabled and no screen opens, so the user can correct the fields.
        assertTrue(s.findViewById(R.id.save_button_layout).isEnabled());
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void takenEmailShowsUserExists() throws Exception {
        // Creating the account claims its email on the server, and sign-up then tries the same
        // address.
        String email = new ServerAccount().email;
        SignUpActivity s = signUpFromLogin();
        fill(s, "Other", "User", email, "secret2");
        s.findViewById(R.id.save_button_layout).performClick();
        // The taken-email error must show instead of the general sign-up error, with no user
        // stored and no screen opened.
        waitFor(() -> visibility(s, R.id.user_exits_error) == View.VISIBLE);
        assertEquals(View.GONE, visibility(s, R.id.signUpError));
        assertEquals("", UserDataStore.getUserEmail(app()));
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void newAccountOpensMapWithTheWelcomeMessageOnce() throws Exception {
        // nanoTime gives each run an address not used before.
        String email = "new-" + System.nanoTime() + "@example.com";
        SignUpActivity s = signUpFromLogin();
        fill(s, "Nina", "New", email, "secret1");
        // Saving must start the map and store the new user's email and first name.
        Intent map = clickAndAwaitNext(s, R.id.save_button_layout);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(email, UserDataStore.getUserEmail(app()));
        assertEquals("Nina", UserDataStore.getUserFirstName(app()));

        open(MapActivity.class, map);
        settle();
        // The map's first opening for this user shows the welcome alert naming the email; tapping
        // OK records that it was shown.
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.getString(R.string.welcome_title), shadowOf(welcome).getTitle().toString());
        assertTrue(shadowOf(welcome).getMessage().toString().contains(email));
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(UserDataStore.getShowedWelcomeMsg(app()));

        // Resetting the alert record makes a later alert detectable; the map opened again must
        // show none, since the flag is stored.
        ShadowAlertDialog.reset();
        open(MapActivity.class, map);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the user stored, start() now yields the map instead of the login screen.
        assertEquals(MapActivity.class, start().getClass());
    }
}
