/*
 * Robolectric tests of the login screen. With the right password, login stores the user, sends the
 * stored FCM token to the server and opens the map, and a later start skips login. A wrong
 * password shows the validation text, and with no network the no-internet text shows; neither
 * stores an email. The forgot-password link opens the server's page in a browser. Each test
 * reaches the login screen through StartUpActivity's own redirect rather than by building it
 * directly.
 */
package com.jalveria.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jalveria.android.AppHarness;
import com.jalveria.android.R;
import com.jalveria.android.ServerAccount;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.util.URLHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppHarness {

    /**
     * A null intent lets Robolectric build the activity with its default intent.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen the start opens, set up from the start's own intent. */
    static Activity start() throws Exception {
        // StartUpActivity only redirects; the intent it records tells which screen the current
        // sign-in state gets.
        Intent next = shadowOf(open(StartUpActivity.class, null)).getNextStartedActivity();
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Clicks the view and waits for the screen to start its next activity. */
    static Intent clickAndAwaitNext(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        // peek leaves the intent recorded, so it can still be returned below. The start comes only
        // after the server answers, hence the wait.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** A finger tap (down, up) rather than performClick, so the buttons' touch listeners take part. */
    static void tap(View view) {
        // Down at 0 ms and up at 10 ms, both at (1, 1) inside the view, so the view sees a
        // complete press and release.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    static void assertForgotPasswordOpensBrowser(Activity screen) {
        screen.findViewById(R.id.forgot_password_link).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The page path is joined straight onto BASE_URL.
        assertEquals(URLHelper.BASE_URL + "forgotPassword", browser.getData().toString());
    }

    @Test
    public void rightPasswordOpensMapAndNextStartOpensMapDirectly() throws Exception {
        // A fresh account with password secret1 that is not signed in on the device, so the start
        // lands on the login screen.
        String email = new ServerAccount().email;
        // Stored before login, so the server's account row should end up holding this token.
        UserDataStore.setFCMToken("token-1", app());
        LoginActivity login = (LoginActivity) start();
        type(login, R.id.email_edittext, email);
        type(login, R.id.password_edittext, "secret1");
        Intent map = clickAndAwaitNext(login, R.id.login_button_layout);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(email, UserDataStore.getUserEmail(app()));
        // Tess is the first name the account was created with, so it came from the server's login
        // reply.
        assertEquals("Tess", UserDataStore.getUserFirstName(app()));
        assertEquals("token-1", ServerAccount.serverRows("accounts", "email", email).get(0).getString("fcmToken"));
        open(MapActivity.class, map);
        // The map finishes its startup work before the next start is checked.
        settle();
        // The stored email now sends the start straight to the map.
        assertEquals(MapActivity.class, start().getClass());
    }

    @Test
    public void wrongPasswordShowsValidationTextAndNoNetworkTheNoInternetText() throws Exception {
        String email = new ServerAccount().email;
        LoginActivity login = (LoginActivity) start();
        type(login, R.id.email_edittext, email);
        type(login, R.id.password_edittext, "wrong1");
        tap(login.findViewById(R.id.login_button_layout));
        waitFor(() -> visibility(login, R.id.loginValidationText) == View.VISIBLE);
        // The progress bar is hidden again once the failed reply arrives.
        assertEquals(View.GONE, visibility(login, R.id.progressBar));
        // A failed login stores nothing, and an unset email reads as "".
        assertEquals("", UserDataStore.getUserEmail(app()));

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, even the right password must not sign in or open another screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, R.id.password_edittext, "secret1");
        login.findViewById(R.id.login_button_layout).performClick();
        settle();
        assertEquals(View.VISIBLE, visibility(login, R.id.noInternetLogin));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", UserDataStore.getUserEmail(app()));
    }

    @Test
    public void forgotPasswordLinkOpensTheServersPageInABrowser() throws Exception {
        assertForgotPasswordOpensBrowser(start());
    }
}
