/*
 * Runs the video booking screen against the rule's server from start to submit. The main test
 * waits for the captcha, the OCR token and the place list to load, then feeds an image through the
 * gallery pick so the OCR lines fill in the identity. It accepts the refill question, picks a
 * place, a date and a slot, and submits first with a wrong captcha and then with the issued one.
 * Private fields of the activity are read by reflection to know when each load has finished, and
 * helpers at the end drive the date dialog, alert buttons and touch-opened fields. Other tests
 * cover slots on a later date, one dialog per tap, and screens whose slots or places never arrive.
 */
package com.rallefen.petition.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rallefen.petition.StubServerRule;
import com.xylink.sdk.sample.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video booking: ID card photo, OCR, refill of an unhandled complaint, place, date, slot, captcha, submit. */
@RunWith(RobolectricTestRunner.class)
public class VideoBookingTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void idCardPhotoRefillAndSubmitSaveTheBookingUnderTheIdNumber() throws Exception {
        // The OCR answer the server gives for the photo, one text line per entry; the ID number
        // that is later saved is taken from these lines.
        rule.server.ocrLines = Arrays.asList("号码13020319920728462X", "性别女民族汉", "出生1992年7月28日",
                "住址河北省唐山市路南区", "新华道2号", "公民身份姓名王秀兰");
        // The storage permission is granted before the screen is built, so the image pick below
        // can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoBookingActivity booking = Robolectric.buildActivity(VideoBookingActivity.class).setup().get();
        // Setup starts three loads. Submitting needs the captcha code the server issued, reading
        // the photo needs the token, and the place dialog needs the names, so all three are
        // awaited.
        assertTrue(StubServerRule.idleUntil(() -> rule.server.captchaCode != null
                && ReflectionHelpers.getField(booking, "baiduToken") != null
                && ReflectionHelpers.getField(booking, "placeNames") != null));

        // the photo dialog, opened and cancelled, leaves the gallery pick below the ID card's
        booking.findViewById(R.id.tackPhoto).performClick();
        // Cancelling closes the photo dialog without taking a picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // the ID card photo, picked from the gallery
        File photo = new File(booking.getFilesDir(), "idcard.png");
        // A blank 40 by 25 PNG written to app storage is enough, since this test sets the OCR
        // lines itself.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView images = booking.findViewById(R.id.rv_selectImage);
        // Tapping the first image slot opens a popup; its album entry starts an ACTION_GET_CONTENT
        // pick, whose result is fed back with the photo's file URI.
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_imageSelect_item_img).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album).performClick();
        Intent gallery = shadowOf(booking).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(booking).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // After the photo is read the screen asks whether to refill the unhandled information;
        // accepting copies that complaint's content and phone into the form.
        assertTrue(StubServerRule.idleUntil(() -> "是否回填未处理信息".equals(latestMessage())));
        click(AlertDialog.BUTTON_POSITIVE);
        EditText content = booking.findViewById(R.id.complaint_content);
        assertEquals("房屋拆迁补偿款至今未到位。", content.getText().toString());
        assertEquals("13903150002", ((TextView) booking.findViewById(R.id.complaint_phone)).getText().toString());

        // The place field opens on touch, not on click. Choosing the second place loads its slots
        // and sets latestTime, which the date pick needs.
        touch(booking, R.id.appointment_place);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(StubServerRule.idleUntil(() -> ReflectionHelpers.getField(booking, "latestTime") != null));
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // The date dialog is kept so the wait below can tell the slot dialog apart from it.
        AlertDialog datePicker = pickDate(booking, tomorrow);
        touch(booking, R.id.appointment_time);
        assertTrue(StubServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != datePicker));
        // The first slot is the one that is later stored as 09:30-10:30.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        content.setText("房屋拆迁补偿款至今未到位，已多次找拆迁办协商无果，请求视频接访时说明情况。");
        EditText captcha = booking.findViewById(R.id.complaint_verification);
        captcha.setText("abcd");
        // A wrong captcha is refused, and the date is only written to preferences by a successful
        // booking, so its absence shows nothing was saved.
        booking.findViewById(R.id.btn_save).performClick();
        assertTrue(StubServerRule.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        SharedPreferences user = booking.getSharedPreferences("user", 0);
        assertFalse(user.contains("date"));

        assertTrue(StubServerRule.idleUntil(() -> rule.server.captchaCode != null)); // the new captcha image
        // The code typed must be the one the server issued most recently.
        captcha.setText(rule.server.captchaCode);
        booking.findViewById(R.id.btn_save).performClick();
        // Success saves phone, ID number, date and slot in the user preferences, returns to
        // MainActivity, and leaves one booking on the server tied to the refilled complaint C5 and
        // to place P2.
        assertTrue(StubServerRule.idleUntil(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("13903150002", user.getString("iphone", null));
        assertEquals("13020319920728462X", user.getString("idcard", null));
        assertEquals(tomorrow.toString(), user.getString("date", null));
        assertEquals("09:30-10:30", user.getString("time", null));
        assertEquals(MainActivity.class.getName(), shadowOf(booking).getNextStartedActivity().getComponent().getClassName());
        JsonObject stored = rule.server.data.getAsJsonArray("bookings").get(0).getAsJsonObject();
        assertEquals("C5", stored.get("complaintId").getAsString());
        assertEquals("P2", stored.get("placeId").getAsString());

        // deleting the ID card photo clears the identity: saving asks for it again
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_del).performClick();
        // Deleting shows its toast. Any sticky String event on the default EventBus is also
        // cleared, so the save below runs without it.
        assertEquals("图片已删除", ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().removeStickyEvent(String.class);
        // With the photo gone, saving is refused with a toast and the server still holds only the
        // one booking.
        booking.findViewById(R.id.btn_save).performClick();
        assertEquals("请上传身份证照片或者填写预约信息！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rule.server.data.getAsJsonArray("bookings").size());
    }

    @Test
    public void aLaterMonthOnTodaysDayOffersEverySlot() throws Exception {
        // A 100-day window allows a date a month or more ahead. The added slot ends at 08:00,
        // which a same-day check against the clock could drop, so all three slots must still be
        // offered on a later month with today's day number.
        rule.server.data.addProperty("latestBookableDays", 100);
        JsonObject early = new JsonObject();
        early.addProperty("placeTimeId", "T20");
        early.addProperty("placeTimes", "00:00-08:00");
        rule.server.data.getAsJsonArray("places").get(1).getAsJsonObject().getAsJsonArray("placeTimes").add(early);
        VideoBookingActivity booking = Robolectric.buildActivity(VideoBookingActivity.class).setup().get();
        assertTrue(StubServerRule.idleUntil(() -> ReflectionHelpers.getField(booking, "placeNames") != null));
        touch(booking, R.id.appointment_place);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(StubServerRule.idleUntil(() -> ReflectionHelpers.getField(booking, "latestTime") != null));
        LocalDate later = LocalDate.now().plusMonths(1);
        // Looks for a date in a later month with today's day of month, which a check on the day
        // number alone would take for today; from January 31, plusMonths(1) gives a date in
        // February, so the loop moves on to March 31.
        for (int months = 2; later.getDayOfMonth() != LocalDate.now().getDayOfMonth(); months++) {
            later = LocalDate.now().plusMonths(months); // from the 31st, the next month with a 31st
        }
        AlertDialog datePicker = pickDate(booking, later);
        assertEquals(later.toString(), ((TextView) booking.findViewById(R.id.complaint_date)).getText().toString());
        touch(booking, R.id.appointment_time);
        assertTrue(StubServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != datePicker));
        // Two slots from the server's place data plus the one added above.
        assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }

    @Test
    public void oneTapOnThePlaceOrTimeFieldOpensOneDialog() {
        // Each field must open exactly one dialog per tap, and the time field still shows a single
        // dialog when no place has been chosen.
        VideoBookingActivity booking = Robolectric.buildActivity(VideoBookingActivity.class).setup().get();
        ComplaintNextActivityTest.tapOpensOne(booking.findViewById(R.id.appointment_place), ShadowAlertDialog::getLatestAlertDialog);
        ComplaintNextActivityTest.tapOpensOne(booking.findViewById(R.id.appointment_time), ShadowAlertDialog::getLatestAlertDialog); // "请先选择预约场所"
    }

    @Test
    public void missingSlotsOrPlacesLeaveTheBookingUsable() throws Exception {
        // The second place gets an empty slot list; picking it still sets timeList, and the date
        // can then be chosen with no latest date known.
        rule.server.data.getAsJsonArray("places").get(1).getAsJsonObject().add("placeTimes", new JsonArray());
        VideoBookingActivity booking = Robolectric.buildActivity(VideoBookingActivity.class).setup().get();
        assertTrue(StubServerRule.idleUntil(() -> ReflectionHelpers.getField(booking, "placeNames") != null));
        touch(booking, R.id.appointment_place);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // a place with no slots
        assertTrue(StubServerRule.idleUntil(() -> ReflectionHelpers.getField(booking, "timeList") != null));
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        pickDate(booking, tomorrow); // no latest date to check against
        assertEquals(tomorrow.toString(), ((TextView) booking.findViewById(R.id.complaint_date)).getText().toString());

        // With the place list failing, a new screen's place dialog opens with no items instead of
        // failing.
        rule.server.register("/place/getPlaces", request -> {
            throw new Exception("down");
        });
        VideoBookingActivity early = Robolectric.buildActivity(VideoBookingActivity.class).setup().get();
        touch(early, R.id.appointment_place); // before (or without) the place list
        assertEquals(0, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }

    /** Opens the date dialog of the date field, sets day in it and confirms; answers the dialog. */
    private static AlertDialog pickDate(Activity booking, LocalDate day) {
        // The field is sent both a touch and a click, and the latest alert dialog afterwards is
        // taken as the date dialog.
        touch(booking, R.id.complaint_date);
        booking.findViewById(R.id.complaint_date).performClick();
        AlertDialog datePicker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((android.app.DatePickerDialog) datePicker).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        click(AlertDialog.BUTTON_POSITIVE);
        return datePicker;
    }

    /**
     * Answers null while no alert dialog exists, so it can be polled before the refill question
     * appears.
     */
    private static String latestMessage() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Clicks a button of the latest alert dialog, then runs the main looper so the work the click
     * posts finishes before the next assertion.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Only a bare ACTION_DOWN at 0,0 is dispatched, with no click, because these fields open
        // their dialogs on touch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }
}
