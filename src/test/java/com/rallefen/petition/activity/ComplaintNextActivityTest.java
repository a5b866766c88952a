/*
 * Tests step two of a complaint, where the text, photos, appointment and captcha are entered, end
 * to end against the stub server. open() starts the activity with the extras step one sends and
 * waits for its three background loads. fill then sets the region fields as the picker would, plus
 * the text and captcha, and save and the other helpers click and read back dialogs. The tests
 * follow a save into the receipt, query and receipt-list screens, and cover validation order,
 * double taps, server errors, appointment dates and slots, photo uploads and text read from a
 * photo.
 */
package com.rallefen.petition.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rallefen.petition.StubServerRule;
import com.rallefen.petition.utils.FileAdapter;
import com.rallefen.videopetition.utils.ListBaseAdapter;
import com.rallefen.videopetition.utils.TakePhotosActivity;
import com.xylink.sdk.sample.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import stubserver.StubServer;

import static com.rallefen.petition.StubServerRule.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComplaintNextActivityTest {

    /**
     * 43 characters, inside the 30 to 2000 limit, for tests whose saves must pass the text check.
     */
    private static final String TEXT = "2024年5月3日起，中山路1号门前道路塌陷一米见方，至今无人修补，夜间已有行人摔伤。";
    private static final String LIMIT = "文字限制为30至2000字，建议包含事件发生时间、地点、人物和简要介绍，如内容过多请以附件形式上传。";

    @Rule
    public StubServerRule rule = new StubServerRule();

    private ComplaintNextActivity step2;

    @Test
    public void completeComplaintWithPhotoGetsReceiptThatQueryAndReceiptListFind() throws Exception {
        open();
        // the photo dialog, opened and cancelled, leaves the gallery pick below a grid pick
        step2.findViewById(R.id.tackPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // the first tap asks; the user allows and the photo source sheet shows; a photo picked is uploaded at once
        RecyclerView grid = step2.findViewById(R.id.rv_selectImage);
        // Position 0 is the add cell while no photo is chosen.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_imageSelect_item_img).performClick();
        // Kept so the grant can be fed back by hand with the same request code; Robolectric does
        // not answer the request itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(step2).getLastRequestedPermission();
        // Consumes the system's permission activity so the next read returns the gallery intent.
        shadowOf(step2).getNextStartedActivity(); // the system's permission request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Invoked directly, as the system would after the user allows.
        step2.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(ShadowToast.showedToast("拒绝"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(step2).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = photo("street.png");
        // The result carries the photo's file URI as its data, as a single gallery pick does.
        shadowOf(step2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload finishes in the background; the id list grows only after the stub has stored
        // the file.
        assertTrue(idleUntil(() -> ((List<?>) field("uploadedImageIds")).size() == 1));
        assertEquals(2, grid.getAdapter().getItemCount()); // the photo and the add cell

        // The stub exposes the answer of the captcha it served last, so the right code can be
        // typed.
        fill(TEXT, rule.server.captchaCode);
        type(R.id.complaint_password, "123456");
        step2.findViewById(R.id.btn_save).performClick();
        // Saving is asynchronous, so the receipt intent is awaited rather than read at once.
        Intent receipt = StubServerRule.nextStarted(step2);
        assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
        String number = receipt.getStringExtra("backCode");
        // The receipt opens with params "1" here and with "2" from the receipt list below.
        assertEquals("1", receipt.getStringExtra("params"));
        ReceiptActivity shown = Robolectric.buildActivity(ReceiptActivity.class, receipt).setup().get();
        // The receipt screen appends "，请妥善保管。" to the number and also draws a QR code.
        assertEquals(number + "，请妥善保管。", ((TextView) shown.findViewById(R.id.backCode)).getText().toString());
        assertNotNull(((ImageView) shown.findViewById(R.id.qrcodeImg)).getDrawable());
        // The save stores the phone and ID number under "user", the pair the receipt list below is
        // built from.
        SharedPreferences user = step2.getSharedPreferences("user", Activity.MODE_PRIVATE);
        assertEquals("13812345678", user.getString("iphone", null));
        assertEquals("130102199001011234", user.getString("idcard", null));
        // Looked up on the server by receipt number; the copy can be read after the lock is
        // released.
        JsonObject saved = rule.complaint("receiptNum", number);
        assertEquals("123456", saved.get("password").getAsString());
        // happenAddressB holds the city name from the region text, not its id 130100.
        assertEquals("石家庄市", saved.get("happenAddressB").getAsString());
        String fileId = saved.getAsJsonArray("uploadedImageIds").get(0).getAsString();
        // The stub keeps uploads base64-encoded; decoding and comparing proves the bytes arrived
        // unchanged.
        byte[] stored = Base64.getDecoder().decode(rule.server.data.getAsJsonObject("uploadedFiles")
                .getAsJsonObject(fileId).get("content").getAsString());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), stored);

        // the query finds it by receipt number and password
        Intent result = QueryResultTest.query(number, "123456");
        // The query result carries the receipt number and the full text, not a shortened one.
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(number, result.getStringExtra("receiptNum"));
        assertEquals(TEXT, result.getStringExtra("complaintContent"));

        // the receipt list of the saved phone and ID number shows it and opens its receipt
        BillPresentationActivity bills = Robolectric.buildActivity(BillPresentationActivity.class).setup().get();
        RecyclerView rows = bills.findViewById(R.id.rv_bill);
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1));
        // Titles keep the first 10 characters plus "...", here "2024年5月3日起...".
        assertEquals(TEXT.substring(0, 10) + "...", ((TextView) rows.getChildAt(0).findViewById(R.id.news_item_title)).getText().toString());
        rows.getChildAt(0).performClick();
        Intent opened = shadowOf(bills).getNextStartedActivity();
        assertEquals(ReceiptActivity.class.getName(), opened.getComponent().getClassName());
        // The list names the extra "receipt", where the save used "backCode".
        assertEquals(number, opened.getStringExtra("receipt"));
        assertEquals("2", opened.getStringExtra("params"));
    }

    @Test
    public void photosPickedTogetherAreEachUploaded() throws Exception {
        open();
        // Granted up front, so the grid tap skips the request and opens the source sheet at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView grid = step2.findViewById(R.id.rv_selectImage);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_imageSelect_item_img).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_album).performClick();
        // A multi-select pick returns its URIs as ClipData items, here two.
        ClipData picked = ClipData.newRawUri("photos", Uri.fromFile(photo("front.png")));
        picked.addItem(new ClipData.Item(Uri.fromFile(photo("back.png"))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(step2).receiveResult(shadowOf(step2).getNextStartedActivity(), Activity.RESULT_OK, result);
        assertTrue(idleUntil(() -> ((List<?>) field("uploadedImageIds")).size() == 2));
        List<String> names = new ArrayList<>();
        for (Object id : (List<?>) field("uploadedImageIds")) {
            names.add(rule.server.data.getAsJsonObject("uploadedFiles").getAsJsonObject((String) id).get("fileName").getAsString());
        }
        // Sorted because the two uploads may finish in either order.
        names.sort(null);
        assertEquals(Arrays.asList("back.png", "front.png"), names);
        assertEquals(3, grid.getAdapter().getItemCount()); // two photos and the add cell
    }

    @Test
    public void refusesShortOrLongTextIncompleteAppointmentAndEmptyOrWrongCaptcha() throws Exception {
        open();
        // 8 characters, under 30; the empty captcha shows that the text is checked before it.
        fill("道路塌陷无人修补", "");
        assertEquals(LIMIT, save());
        // A 1951-character run of one character, built from a zero-filled array; it is refused
        // too.
        type(R.id.complaint_content, new String(new char[1951]).replace('\0', '路'));
        assertEquals(LIMIT, save());
        type(R.id.complaint_content, TEXT);
        step2.findViewById(R.id.radio0).performClick(); // 是: an appointment, but none chosen
        assertEquals("请完善预约信息", save());
        // With no appointment, the empty captcha is the last local check to fail.
        step2.findViewById(R.id.radio1).performClick();
        assertEquals("请填写验证码！", save());

        String shown = rule.server.captchaCode;
        // Always wrong: 0000, or 1111 when 0000 happens to be the answer.
        type(R.id.complaint_verification, shown.equals("0000") ? "1111" : "0000");
        // The code is judged by the server, so its dialog arrives later and is awaited below.
        save();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("保存失败,验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(idleUntil(() -> rule.server.captchaCode != null)); // a new image was fetched
        assertEquals("", ((TextView) step2.findViewById(R.id.complaint_verification)).getText().toString());
        // Still the stub's 5 seeded complaints; a successful save in the other tests makes 6.
        assertEquals(5, rule.server.data.getAsJsonArray("complaints").size());
    }

    @Test
    public void twoQuickTapsOnSaveFileOneComplaint() throws Exception {
        open();
        fill(TEXT, rule.server.captchaCode);
        step2.findViewById(R.id.btn_save).performClick();
        // Issued back to back, before the first request can be answered.
        step2.findViewById(R.id.btn_save).performClick();
        assertEquals(ReceiptActivity.class.getName(), StubServerRule.nextStarted(step2).getComponent().getClassName());
        // A fixed wait of about 300 ms; the result of idleUntil is ignored.
        long answered = System.currentTimeMillis() + 300;
        idleUntil(() -> System.currentTimeMillis() > answered); // a second save would be answered by now
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // no "保存失败" of a second save
        assertEquals(6, rule.server.data.getAsJsonArray("complaints").size());
    }

    @Test
    public void serverErrorOnSaveLetsTheUserSaveAgain() throws Exception {
        AtomicInteger saves = new AtomicInteger();
        // A throwing handler makes the stub answer with a server error.
        rule.server.register("/complain/saveNewComplain", request -> {
            saves.incrementAndGet();
            throw new Exception("down");
        });
        open();
        fill(TEXT, rule.server.captchaCode);
        // null: the local checks pass and the request goes out.
        assertNull(save());
        // submitting back at 0 means the failed save released its guard against repeat saves.
        assertTrue(idleUntil(() -> saves.get() == 1 && (int) field("submitting") == 0));
        rule.server.register("/complain/saveNewComplain", request -> StubServer.answer("200", "提交成功", "HB20240099"));
        assertNull(save());
        // The repeated save went through, so the failure did not leave the guard set.
        assertEquals("HB20240099", StubServerRule.nextStarted(step2).getStringExtra("backCode"));
    }

    @Test
    public void appointmentWithinLatestDateOffersTodayOnlyLaterSlotsAndIsSaved() throws Exception {
        open();
        step2.findViewById(R.id.radio0).performClick();
        touch(R.id.appointment_place);
        // The first place, P1 in the saved record below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // endTime is filled by the load that follows picking a place; the date check needs it.
        assertTrue(idleUntil(() -> field("endTime") != null));
        touch(R.id.complaint_date);

        pickDate(15); // latest bookable date is 14 days from today
        assertEquals("预约日期不能超出最晚预约日期", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", ((TextView) step2.findViewById(R.id.complaint_date)).getText().toString());
        pickDate(0);
        List<String> later = new ArrayList<>();
        // Today's expected slots are those starting after the current hour: at 10:30 only
        // 14:00-15:00 and 15:00-16:00 remain, since 10 > 10 fails.
        for (String slot : new String[]{"09:00-10:00", "10:00-11:00", "14:00-15:00", "15:00-16:00"}) {
            if (Integer.parseInt(slot.substring(0, 2)) > new Date().getHours()) {
                later.add(slot);
            }
        }
        assertEquals(later, slots());

        String tomorrow = pickDate(1);
        assertEquals(4, slots().size());
        // Item 2 is 14:00-15:00, saved below as placeTimeId T13.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        fill(TEXT, rule.server.captchaCode);
        save();
        assertTrue(idleUntil(() -> rule.server.data.getAsJsonArray("complaints").size() == 6));
        JsonObject saved = rule.server.data.getAsJsonArray("complaints").get(5).getAsJsonObject();
        assertEquals("P1", saved.get("placeId").getAsString());
        assertEquals("T13", saved.get("placeTimeId").getAsString());
        // Only the day is stored in the time, at midnight; the slot travels as placeTimeId.
        assertEquals(tomorrow + " 00:00:00", saved.get("appointmentTime").getAsString());
    }

    @Test
    public void missingSlotsOrPlacesLeaveTheAppointmentUsable() throws Exception {
        // The first place gets an empty slot list before the activity loads the places.
        rule.server.data.getAsJsonArray("places").get(0).getAsJsonObject().add("placeTimes", new JsonArray());
        open();
        step2.findViewById(R.id.radio0).performClick();
        touch(R.id.appointment_place);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // a place with no slots
        // placeTimes being non-null shows the slot load finished, even though the list is empty.
        assertTrue(idleUntil(() -> field("placeTimes") != null));
        touch(R.id.complaint_date);
        assertEquals(pickDate(1), text(R.id.complaint_date)); // no latest date to check against

        // The place list now fails for the activity built next.
        rule.server.register("/place/selectComplainOrg", request -> {
            throw new Exception("down");
        });
        step2 = Robolectric.buildActivity(ComplaintNextActivity.class, new Intent()).setup().get();
        step2.findViewById(R.id.radio0).performClick();
        touch(R.id.appointment_place); // before (or without) the place list
        assertEquals(0, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }

    @Test
    public void oneTapOnAPickerFieldOpensOnePicker() throws Exception {
        open();
        step2.findViewById(R.id.radio0).performClick();
        // The region picker of the matter's place is a popup; the two appointment fields open
        // dialogs.
        tapOpensOne(step2.findViewById(R.id.complaint_place), () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        tapOpensOne(step2.findViewById(R.id.appointment_place), ShadowAlertDialog::getLatestAlertDialog);
        tapOpensOne(step2.findViewById(R.id.appointment_time), ShadowAlertDialog::getLatestAlertDialog); // "请先选择预约场所"
    }

    @Test
    public void photoTakenForTheTextIsReadIntoTheComplaint() throws Exception {
        // The stub's OCR will return these lines; the content field should hold them joined with
        // nothing between.
        rule.server.ocrLines = Arrays.asList("2024年5月3日，", "中山路道路塌陷。");
        open();
        step2.findViewById(R.id.tackPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        Intent take = shadowOf(step2).getNextStartedActivity();
        assertEquals(1, take.getIntExtra("TakePhoto_type", 0));
        // Built from that intent, the camera screen starts the system capture during setup.
        TakePhotosActivity camera = Robolectric.buildActivity(TakePhotosActivity.class, take).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT names where the capture must write; its last segment is the file name in
        // the app's Pictures dir.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes the photo into the file that the FileProvider URI names
        Files.copy(photo("text.png").toPath(), new File(camera.getExternalFilesDir("Pictures"), output.getLastPathSegment()).toPath());
        // Null data, as a camera returns when it wrote to EXTRA_OUTPUT.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        shadowOf(step2).receiveResult(take, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        // The text recognition runs in the background, so the joined lines are awaited.
        assertTrue(idleUntil(() -> "2024年5月3日，中山路道路塌陷。".equals(text(R.id.complaint_content))));
    }

    /** Taps view (down, then up) and checks that the down opened a new window, and the up none. */
    static void tapOpensOne(View view, Supplier<Object> latest) {
        // May be null when nothing has opened yet; only the down must change it.
        Object before = latest.get();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Object opened = latest.get();
        assertNotNull(opened);
        // Not the same object, so an earlier window still on record cannot pass as the new one.
        assertNotSame(before, opened);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // An up that opened a second window would change what latest answers.
        assertSame(opened, latest.get());
    }

    /** Opens step 2 with what step 1 hands on, and waits for places, OCR token and captcha. */
    private void open() throws Exception {
        // The extras step one sends, as ComplaintActivityTest checks; e-mail and zip code are
        // empty.
        Intent intent = new Intent().putExtra("address", "河北省 石家庄市 长安区中山路1号").putExtra("complaintPerson", "李华")
                .putExtra("idnumber", "130102199001011234").putExtra("email", "").putExtra("zipCode", "")
                .putExtra("company", "市第一中学").putExtra("phone", "13812345678").putExtra("complaintAddressAId", "130000")
                .putExtra("complaintAddressBId", "130100").putExtra("complaintAddressCId", "130102")
                .putExtra("complaintAddressDId", "中山路1号").putExtra("birthday", "1990-01-01").putExtra("sex", 1);
        step2 = Robolectric.buildActivity(ComplaintNextActivity.class, intent).setup().get();
        // All three loads land asynchronously after setup; waiting keeps the later steps from
        // racing them.
        assertTrue(idleUntil(() -> field("placeNames") != null && field("baiduToken") != null && rule.server.captchaCode != null));
    }

    /** The place of the matter (as the region picker sets it), the text and the captcha. */
    private void fill(String content, String captcha) {
        // Set straight into the fields, bypassing the region popup.
        type(R.id.complaint_place, "河北省 石家庄市 长安区");
        type(R.id.complaint_placeA_Id, "130000");
        type(R.id.complaint_placeB_Id, "130100");
        type(R.id.complaint_placeC_Id, "130102");
        type(R.id.complaint_placeDes, "中山路1号门前");
        type(R.id.complaint_content, content);
        type(R.id.complaint_verification, captcha);
    }

    /** Clicks "submit" and answers the message of the dialog it showed, or null. */
    private String save() {
        // Cleared first so an earlier dialog is not read as this click's answer.
        ShadowAlertDialog.reset();
        step2.findViewById(R.id.btn_save).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Picks the date days from today in the date dialog and answers it as yyyy-MM-dd. */
    private String pickDate(int days) {
        // Calendar.add rolls over month and year ends, so any day offset yields a valid date.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        step2.findViewById(R.id.complaint_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the confirm before the caller reads the field.
        shadowOf(Looper.getMainLooper()).idle();
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /** Touches the time field and answers the slots that the time dialog offers. */
    private List<String> slots() throws Exception {
        // Cleared so the await below only accepts the time dialog this touch opens.
        ShadowAlertDialog.reset();
        touch(R.id.appointment_time);
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        List<String> slots = new ArrayList<>();
        for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            slots.add(item.toString());
        }
        return slots;
    }

    private File photo(String name) throws Exception {
        File file = new File(step2.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank 64×48 bitmap saved as PNG; the quality 100 is ignored, as PNG is lossless.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A field of step 2 that a background load fills (read to wait for the load, not to check it). */
    private Object field(String name) {
        try {
            // getDeclaredField with setAccessible reaches private fields; a wrong name fails the
            // test as an AssertionError.
            Field field = ComplaintNextActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(step2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void touch(int id) {
        // Only a touch-down, which alone opens these pickers, as tapOpensOne checks.
        step2.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private void type(int id, String text) {
        ((TextView) step2.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) step2.findViewById(id)).getText().toString();
    }

    @Test
    public void fileGridShowsEachFileWithTheAddCellAfterThem() throws Exception {
        open();
        FileAdapter files = new FileAdapter(step2);
        int[] adds = {0};
        files.setOnAddClickListener(() -> adds[0]++);
        // The list is set by reflection so the test chooses the cells exactly.
        Field list = ListBaseAdapter.class.getDeclaredField("mDataList");
        list.setAccessible(true);
        list.set(files, new ArrayList<File>());
        RecyclerView grid = step2.findViewById(R.id.rv_selectImage);
        grid.setAdapter(files);
        assertEquals(1, files.getItemCount()); // an empty list still offers the add cell
        shadowOf(Looper.getMainLooper()).idle();
        // Two files, so the add cell moves to position 2.
        list.set(files, Arrays.asList(photo("a.png"), photo("b.png")));
        files.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            ImageView cell = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_imageSelect_item_img);
            // Files show an image; the add cell at index 2 has none.
            assertEquals(i < 2, cell.getDrawable() != null);
            // Every cell is clicked, so only the listener count tells the add cell apart.
            cell.performClick();
        }
        assertEquals(1, adds[0]); // only the add cell after the files adds
    }
}
