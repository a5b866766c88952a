/*
 * Exercises the home screen's video-meeting reminder under Robolectric: a booking saved in the
 * "user" preferences, and on the stub server when asked, makes MainActivity prompt, and confirming
 * looks up a room, signs into the video service and dials. remind stores the booking and waits for
 * the prompt, confirmReminder also confirms it, and date and time fix one start per test so
 * preferences and server booking agree. The video service points at the stub server before each
 * test; single tests swap in an unreachable address or a throwing handler to force each failure.
 * The helpers wait out the seconds near a minute's turn so the timer's whole-minute count is
 * predictable.
 */
package com.rallefen.petition.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.utils.PrivateCloudUtils;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rallefen.petition.StubServerRule;
import com.rallefen.petition.api.ServerUrls;
import com.rallefen.videopetition.XyCallActivity;
import com.valvirex.sdk.module.CallModule;
import com.valvirex.sdk.otf.NemoSDK;
import com.xylink.sdk.sample.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The meeting reminder of the home screen: prompt, room lookup, sign-in, dial, call screen. */
@RunWith(RobolectricTestRunner.class)
public class MeetingReminderTest {

    /**
     * The same phone and ID go into the preferences and into the server booking, so the room
     * lookup finds the user's own booking; ID is also the key of the video account made on
     * sign-in.
     */
    private static final String PHONE = "13903150002";
    private static final String ID = "13020319920728462X";

    @Rule
    public StubServerRule rule = new StubServerRule();

    /**
     * Filled once per test by date(); JUnit makes a fresh instance for each test, so each test
     * gets its own start time.
     */
    private String date;
    private String time;

    @Before
    public void pointTheVideoServiceAtTheStubServer() {
        // Given host and port only, with no scheme.
        PrivateCloudUtils.setPrivateCloudAddress(RuntimeEnvironment.getApplication(), rule.server.hostAndPort());
    }

    @Test
    public void confirmingJoinsTheRoomAndTheCallScreenHangsUp() throws Exception {
        MainActivity main = confirmReminder(true);
        Intent intent = StubServerRule.nextStarted(main);
        assertEquals(XyCallActivity.class.getName(), intent.getComponent().getClassName());
        // The dialed number is the room that the stub server assigned to the booking.
        assertEquals("9001", intent.getStringExtra("number"));
        assertTrue(rule.server.data.getAsJsonObject("videoAccounts").has(ID));

        // Reads the SDK's call module by reflection to check that dialing put it in a call.
        CallModule calls = ReflectionHelpers.getField(NemoSDK.getInstance(), "callModule");
        assertEquals(true, calls.getCallStates().get("inCall"));
        XyCallActivity call = Robolectric.buildActivity(XyCallActivity.class, intent).setup().get();
        assertEquals("9001", ((TextView) call.findViewById(R.id.tv_call_number)).getText().toString());
        // Hanging up finishes the screen at once, while the SDK's inCall flag clears later, hence
        // the wait below.
        call.findViewById(R.id.bt_hangup).performClick();
        assertTrue(call.isFinishing());
        assertTrue(StubServerRule.idleUntil(() -> calls.getCallStates().get("inCall").equals(false)));
    }

    @Test
    public void noBookingOnTheServerJoinsNothing() throws Exception {
        MainActivity main = confirmReminder(false);
        // With no server booking there is nothing to wait on, so a fixed second of idling lets the
        // lookup answer before checking that no call started and no video account was made.
        for (int i = 0; i < 100; i++) { // a second for the lookup's answer
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, rule.server.data.getAsJsonObject("videoAccounts").size());
    }

    @Test
    public void everyRoomTakenAtThatTimeShowsTheNoRoomDialog() throws Exception {
        // Two other bookings at the same date and time take both rooms, so the lookup finds none
        // free.
        for (String room : new String[]{"9001", "9002"}) {
            JsonObject other = booking("1380000" + room, "1301", date(), time());
            other.addProperty("roomNumber", room);
            rule.server.data.getAsJsonArray("bookings").add(other);
        }
        MainActivity main = confirmReminder(true);
        assertTrue(StubServerRule.idleUntil(() -> "会议室暂无空缺，请稍等......".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's confirm run, which goes back to the home screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnreachableVideoServiceFailsTheLogin() throws Exception {
        // Port 1 refuses connections, so the SDK login fails with code -1, as the toast reports.
        PrivateCloudUtils.setPrivateCloudAddress(RuntimeEnvironment.getApplication(), "127.0.0.1:1");
        MainActivity main = confirmReminder(true);
        assertTrue(StubServerRule.idleUntil(() -> "登录失败，错误码：-1".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aFailedRoomLookupSaysSo() throws Exception {
        // Only the room lookup throws here, so the login path ends in the connection-failure
        // toast.
        rule.server.register("/xylink/getAddressBook", request -> { throw new Exception("down"); });
        MainActivity main = confirmReminder(true);
        assertTrue(StubServerRule.idleUntil(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast())));
        // The static URL is changed so the rerun of loginTask below fails to connect at all,
        // giving the second toast with the same text.
        ServerUrls.xyLinkUrl = "http://127.0.0.1:1/";
        main.loginTask.run(); // as the prompt's confirm button does, now with the server unreachable
        assertTrue(StubServerRule.idleUntil(() -> ShadowToast.shownToastCount() == 2));
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aDeclinedReminderComesAgainAtThreeMinutesButNotOnceTheHomeScreenIsGone() throws Exception {
        // remind leaves the prompt open; declining it must make the timer ask again once the
        // booking is three minutes away.
        ActivityController<MainActivity> home = remind(false);
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The timer's next run counts three minutes to the new start, which brings the prompt back
        // as a new dialog.
        rebook(3);
        assertTrue(idleATick(() -> ShadowAlertDialog.getLatestAlertDialog() != first));
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否进入视频会议", shadowOf(second).getMessage());
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // After the home screen is destroyed, a booking one minute away must raise no prompt: the
        // second dialog stays the latest for a whole tick.
        home.pause().stop().destroy();
        rebook(1);
        assertFalse(idleATick(() -> ShadowAlertDialog.getLatestAlertDialog() != second));
    }

    /** Idles the main looper for one timer period and a second more, or until done holds. */
    private static boolean idleATick(BooleanSupplier done) throws InterruptedException {
        // 1100 rounds of at least 10 ms give about eleven seconds, stopping early as soon as done
        // holds.
        for (int i = 0; i < 1100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    /** Moves the saved booking so that the timer's next run counts these minutes to its start. */
    private static void rebook(int minutes) throws InterruptedException {
        // Skips second 0 and seconds past 47 so the write and the timer's next run fall inside the
        // same minute and the count comes out as asked.
        while (LocalTime.now().getSecond() == 0 || LocalTime.now().getSecond() > 47) {
            Thread.sleep(200);
        }
        // One extra minute makes up for truncation: at 10:15:30 with minutes 3 the start is 10:19,
        // 3 min 30 s away, which counts as 3 whole minutes.
        LocalDateTime start = LocalDateTime.now().plusMinutes(minutes + 1);
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("date",
                start.toLocalDate().toString()).putString("time", start.format(DateTimeFormatter.ofPattern("HH:mm"))).commit();
    }

    /**
     * Saves a booking that starts 5 minutes ahead as the timer counts them (whole minutes to HH:mm), and on the
     * server too when asked; starts the home screen and confirms its prompt.
     */
    private MainActivity confirmReminder(boolean onServer) throws Exception {
        MainActivity main = remind(onServer).get();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return main;
    }

    /** As confirmReminder, up to the prompt, which it leaves open. */
    private ActivityController<MainActivity> remind(boolean onServer) throws Exception {
        // The reminder's booking lives in these preferences; commit writes them synchronously,
        // before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("iphone", PHONE)
                .putString("idcard", ID).putString("date", date()).putString("time", time()).commit();
        if (onServer) {
            rule.server.data.getAsJsonArray("bookings").add(booking(PHONE, ID, date(), time()));
        }
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(home.get()).getNextStartedActivity(); // the permission request
        // The prompt appears only after the activity's timer runs, so it is waited for.
        assertTrue(StubServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("是否进入视频会议", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        return home;
    }

    private String date() throws InterruptedException {
        if (date == null) {
            // Away from a minute's turn, so that the timer's first run counts the same 5 minutes.
            while (LocalTime.now().getSecond() == 0 || LocalTime.now().getSecond() > 56) {
                Thread.sleep(200);
            }
            // Six minutes ahead truncated to HH:mm: at 10:15:20 the start is 10:21, 5 min 40 s
            // away, which counts as 5 whole minutes.
            LocalDateTime start = LocalDateTime.now().plusMinutes(6);
            date = start.toLocalDate().toString();
            time = start.format(DateTimeFormatter.ofPattern("HH:mm"));
        }
        return date;
    }

    private String time() throws InterruptedException {
        // Called for its side effect, so time is set even when time() is asked for before date().
        date();
        return time;
    }

    private static JsonObject booking(String phone, String idNumber, String date, String time) {
        JsonObject booking = new JsonObject();
        booking.addProperty("phone", phone);
        booking.addProperty("idNumber", idNumber);
        booking.addProperty("appointmentDate", date);
        booking.addProperty("appointmentTime", time);
        return booking;
    }
}
