package com.rallefen.petition.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.utils.PrivateCloudUtils;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rallefen.petition.StubServerRule;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The meeting reminder of the home screen: prompt, room lookup, sign-in, dial, call screen. */
@RunWith(RobolectricTestRunner.class)
public class MeetingReminderTest {

    private static final String PHONE = "13903150002";
    private static final String ID = "13020319920728462X";

    @Rule
    public StubServerRule rule = new StubServerRule();

    private String date;
    private String time;

    @Before
    public void pointTheVideoServiceAtTheStubServer() {
        PrivateCloudUtils.setPrivateCloudAddress(RuntimeEnvironment.getApplication(), rule.server.hostAndPort());
    }

    @Test
    public void confirmingJoinsTheRoomAndTheCallScreenHangsUp() throws Exception {
        MainActivity main = confirmReminder(true);
        Intent intent = StubServerRule.nextStarted(main);
        assertEquals(XyCallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("9001", intent.getStringExtra("number"));
        assertTrue(rule.server.data.getAsJsonObject("videoAccounts").has(ID));

        CallModule calls = ReflectionHelpers.getField(NemoSDK.getInstance(), "callModule");
        assertEquals(true, calls.getCallStates().get("inCall"));
        XyCallActivity call = Robolectric.buildActivity(XyCallActivity.class, intent).setup().get();
        assertEquals("9001", ((TextView) call.findViewById(R.id.tv_call_number)).getText().toString());
        call.findViewById(R.id.bt_hangup).performClick();
        assertTrue(call.isFinishing());
        assertTrue(StubServerRule.idleUntil(() -> calls.getCallStates().get("inCall").equals(false)));
    }

    @Test
    public void noBookingOnTheServerJoinsNothing() throws Exception {
        MainActivity main = confirmReminder(false);
        for (int i = 0; i < 100; i++) { // a second for the lookup's answer
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, rule.server.data.getAsJsonObject("videoAccounts").size());
    }

    @Test
    public void everyRoomTakenAtThatTimeShowsTheNoRoomDialog() throws Exception {
        for (String room : new String[]{"9001", "9002"}) {
            JsonObject other = booking("1380000" + room, "1301", date(), time());
            other.addProperty("roomNumber", room);
            rule.server.data.getAsJsonArray("bookings").add(other);
        }
        MainActivity main = confirmReminder(true);
        assertTrue(StubServerRule.idleUntil(() -> "会议室暂无空缺，请稍等......".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnreachableVideoServiceFailsTheLogin() throws Exception {
        PrivateCloudUtils.setPrivateCloudAddress(RuntimeEnvironment.getApplication(), "127.0.0.1:1");
        MainActivity main = confirmReminder(true);
        assertTrue(StubServerRule.idleUntil(() -> "登录失败，错误码：-1".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Saves a booking that starts 5 minutes ahead as the timer counts them (whole minutes to HH:mm), and on the
     * server too when asked; starts the home screen and confirms its prompt.
     */
    private MainActivity confirmReminder(boolean onServer) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putString("iphone", PHONE)
                .putString("idcard", ID).putString("date", date()).putString("time", time()).commit();
        if (onServer) {
            rule.server.data.getAsJsonArray("bookings").add(booking(PHONE, ID, date(), time()));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the permission request
        assertTrue(StubServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否进入视频会议", shadowOf(prompt).getMessage());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return main;
    }

    private String date() throws InterruptedException {
        if (date == null) {
            // Away from a minute's turn, so that the timer's first run counts the same 5 minutes.
            while (LocalTime.now().getSecond() == 0 || LocalTime.now().getSecond() > 56) {
                Thread.sleep(200);
            }
            LocalDateTime start = LocalDateTime.now().plusMinutes(6);
            date = start.toLocalDate().toString();
            time = start.format(DateTimeFormatter.ofPattern("HH:mm"));
        }
        return date;
    }

    private String time() throws InterruptedException {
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
