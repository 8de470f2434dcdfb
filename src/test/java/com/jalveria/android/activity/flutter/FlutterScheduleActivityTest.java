/*
 * Tests the native side of the Flutter schedule screen and how the start-up screen opens it. call
 * plays the Dart side: it invokes a method on the com.jalveria.native/config channel and returns
 * what the native handler answered. The first test checks the config answer, an unknown method,
 * and startService for an unknown dog and for a known one. The second checks that a start with a
 * date_str extra opens the screens in order and sends the date to Flutter. Both check that the
 * schedule screen runs on the app's own Flutter engine.
 */
package com.jalveria.android.activity.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalveria.android.AppHarness;
import com.jalveria.android.ServerAccount;
import com.jalveria.android.activity.MapActivity;
import com.jalveria.android.activity.SettingsActivity;
import com.jalveria.android.activity.StartUpActivity;
import com.jalveria.android.datastore.UserDataStore;
import com.jalveria.android.service.UserService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

public class FlutterScheduleActivityTest extends AppHarness {

    /** Makes a call on the channel as the schedule would and returns what the native side answered. */
    private static Object call(MethodChannel channel, String method, Object arguments) {
        // A one-element array lets the anonymous Result write the answer. "(none)" stays if no
        // callback ran before invokeMethod returned. Errors become "error " plus the message.
        Object[] answer = {"(none)"};
        channel.invokeMethod(method, arguments, new MethodChannel.Result() {
            public void success(Object result) { answer[0] = result; }
            public void error(String code, String message, Object details) { answer[0] = "error " + message; }
            public void notImplemented() { answer[0] = "notImplemented"; }
        });
        return answer[0];
    }

    @Test
    public void scheduleChannelAnswersConfigAndStartsAWalkWithTheDog() throws Exception {
        ServerAccount user = new ServerAccount("Rex").signIn();
        // User info is refreshed so the first name is stored; the test waits until it reads
        // "Tess".
        UserService.refreshUserInfo(app(), null);
        user.dogsOnDevice();
        waitFor(() -> "Tess".equals(UserDataStore.getUserFirstName(app())));
        // The screen is built on the cached engine under this id, the same one the account tests
        // check.
        FlutterScheduleActivity schedule = Robolectric.buildActivity(FlutterScheduleActivity.class,
                FlutterScheduleActivity.withCachedEngine("doggy_logs_flutter_engine").build(app())).setup().get();
        // The screen must run on the very engine instance the app holds.
        assertSame(app().getFlutterEngine(), schedule.getFlutterEngine());
        MethodChannel channel = new MethodChannel(schedule.getFlutterEngine().getDartExecutor().getBinaryMessenger(),
                "com.jalveria.native/config");

        // The config answer is a JSON string carrying the signed-in account's email and first
        // name.
        JSONObject config = new JSONObject((String) call(channel, "getJalveRiaConfig", null));
        assertEquals(user.email, config.getString("email"));
        assertEquals("Tess", config.getString("firstName"));
        // A method the native side does not handle answers notImplemented.
        assertEquals("notImplemented", call(channel, "getWeather", null));

        // A dog this device doesn't know starts nothing; the schedule is still told Ok.
        assertEquals("Ok", call(channel, "startService", Map.of("petID", -5)));
        settle();
        // Nothing was started for the unknown dog.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // A known dog, with appointment 77, service type 3 and gps mode VISIT, is answered "Ok"
        // and opens the map.
        assertEquals("Ok", call(channel, "startService", Map.of("petID", user.dogIds.get(0).intValue(),
                "appointmentID", 77, "serviceTypeID", 3, "gpsMode", "VISIT")));
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(MapActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // The walk started on the device reaches the server with the dog, the visit mode and the appointment.
        waitFor(() -> !ServerAccount.serverRows("walks", "account", user.email).isEmpty());
        JSONObject walk = ServerAccount.serverRows("walks", "account", user.email).get(0), dog = walk.getJSONArray("petsOnWalk").getJSONObject(0);
        // VISIT reaches the server as checkInMode true, and the dog entry carries its petId and
        // appointmentId 77.
        assertTrue(walk.getBoolean("checkInMode"));
        assertEquals((long) user.dogIds.get(0), dog.getLong("petId"));
        assertEquals(77, dog.getInt("appointmentId"));
    }

    @Test
    public void startWithADateBuildsTheScheduleStackAndSendsTheDate() {
        storeUser("walker@example.com", "secret1");
        // A stored user plus a date_str extra makes start-up open the schedule on top of settings
        // and the map.
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class,
                new Intent(app(), StartUpActivity.class).putExtra("date_str", "2024-05-06")).setup().get();
        Intent schedule = shadowOf(start).getNextStartedActivity(); // the top of the stack comes first
        assertSame(app().getFlutterEngine(), Robolectric.buildActivity(FlutterScheduleActivity.class, schedule)
                .setup().get().getFlutterEngine());
        assertEquals(SettingsActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MapActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // The start-up screen finishes itself after starting the three screens.
        assertTrue(start.isFinishing());
        List<BinaryMessenger.SentMessage> sent = app().getFlutterEngine().getDartExecutor().getBinaryMessenger().getSentMessages();
        // Exactly one message reaches the engine: goToDateStr on the flutter config channel, with
        // the date string as given.
        assertEquals(1, sent.size());
        assertEquals("com.jalveria.flutter/config", sent.get(0).channel);
        assertEquals("goToDateStr", sent.get(0).call.method);
        assertEquals("2024-05-06", sent.get(0).call.arguments);
    }
}
