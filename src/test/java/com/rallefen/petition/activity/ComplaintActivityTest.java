/*
 * Tests step one of a complaint against the stub server. fillDetails types every personal field
 * and leaves only the region empty, so each test starts one choice short of a valid form. The
 * tests check what the ID number derives, walk the three-level region picker, and follow "next"
 * into either a validation dialog or the intent for step two. next reads the dialog a click
 * produced; pick and tapRegion wait through idleUntil for levels loaded from the server.
 */
package com.rallefen.petition.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallefen.petition.StubServerRule;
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

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComplaintActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    private ComplaintActivity step1;

    @Before
    public void fillDetails() {
        step1 = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
        type(R.id.complaint_name, "李华");
        type(R.id.complaint_phone, "13812345678");
        type(R.id.complaint_email, "lihua@example.com");
        type(R.id.complaint_zipcode, "050011");
        type(R.id.complaint_company, "市第一中学");
        type(R.id.complaint_addressB, "中山路1号");
        // the ID number fills birthday and sex when the field is left
        step1.findViewById(R.id.complaint_idcard).requestFocus();
        // Typed while the ID field holds focus, so the focus change below counts as leaving it.
        type(R.id.complaint_idcard, "130102199001011234");
        // Moving focus away is what fires the derivation; without this, birthday and sex would
        // stay empty in the first test.
        step1.findViewById(R.id.complaint_phone).requestFocus();
    }

    @Test
    public void completeDetailsAndRegionOpenStepTwoWithEveryField() throws Exception {
        // The ID's digits 7 to 14 give 19900101, shown as 1990-01-01; the 17th digit, 3, is odd,
        // which yields 男.
        assertEquals("1990-01-01", text(R.id.complaint_birthday));
        assertEquals("男", text(R.id.complaint_sex));
        // The picker must open on the touch-down alone, and the matching up must not open a second
        // popup.
        ComplaintNextActivityTest.tapOpensOne(step1.findViewById(R.id.complaint_addressA), () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView regions = popup.getContentView().findViewById(R.id.rv_popup_address);
        // The counts grow with each level: the stub's province list has 1 entry, that province 2
        // cities, the city 3 districts.
        pick(regions, "河北省", 1);
        pick(regions, "石家庄市", 2);
        pick(regions, "长安区", 3);
        // Picking the last level closes the popup and writes the three names joined by single
        // spaces.
        assertFalse(popup.isShowing());
        assertEquals("河北省 石家庄市 长安区", text(R.id.complaint_addressA));

        assertNull(next());
        Intent started = shadowOf(step1).getNextStartedActivity();
        assertEquals(ComplaintNextActivity.class.getName(), started.getComponent().getClassName());
        // The region text and the street are concatenated with no separator between them.
        assertEquals("河北省 石家庄市 长安区中山路1号", started.getStringExtra("address"));
        assertEquals("李华", started.getStringExtra("complaintPerson"));
        assertEquals("130102199001011234", started.getStringExtra("idnumber"));
        assertEquals("13812345678", started.getStringExtra("phone"));
        assertEquals("lihua@example.com", started.getStringExtra("email"));
        assertEquals("050011", started.getStringExtra("zipCode"));
        assertEquals("市第一中学", started.getStringExtra("company"));
        assertEquals("130000", started.getStringExtra("complaintAddressAId"));
        assertEquals("130100", started.getStringExtra("complaintAddressBId"));
        assertEquals("130102", started.getStringExtra("complaintAddressCId"));
        assertEquals("中山路1号", started.getStringExtra("complaintAddressDId"));
        assertEquals("1990-01-01", started.getStringExtra("birthday"));
        // sex travels as an int; 1 matches the 男 shown above, and the default 0 would mean the
        // extra was absent.
        assertEquals(1, started.getIntExtra("sex", 0));
    }

    @Test
    public void serverErrorOnTheOrganizationsLeavesStepOneWorking() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        rule.server.register("/place/selectComplainOrg", request -> {
            asked.incrementAndGet();
            throw new Exception("down");
        });
        // Rebuilt after registering, so this activity's own start-up request meets the failing
        // handler; its fields start empty.
        step1 = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
        assertTrue(StubServerRule.idleUntil(() -> asked.get() == 1));
        // A fixed wait of about 300 ms: the result of idleUntil is ignored, because the condition
        // is only time.
        long answered = System.currentTimeMillis() + 300;
        StubServerRule.idleUntil(() -> System.currentTimeMillis() > answered); // the 500 reaches the callback
        // The empty form still validates normally after the failure and answers the required-field
        // message.
        assertEquals("请完善必填项", next());
    }

    @Test
    public void refusesBadEmailPhoneNotStartingWithOneAndMissingRequiredField() {
        type(R.id.complaint_email, "lihua@example");
        assertEquals("邮箱格式不对", next());
        // Clearing the e-mail moves the failure on to the phone, so an empty e-mail passes that
        // check.
        type(R.id.complaint_email, "");
        // Eleven digits with a leading 2, so only the leading-digit rule can fail.
        type(R.id.complaint_phone, "23812345678");
        assertEquals("手机号码格式不对", next());
        type(R.id.complaint_phone, "13812345678");
        assertEquals("请完善必填项", next()); // no region chosen
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    /** Clicks "next" and answers the message of the dialog it showed, or null. */
    private String next() {
        // Cleared first so a dialog left from an earlier click is not read as this click's answer.
        ShadowAlertDialog.reset();
        step1.findViewById(R.id.btn_next).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Taps the row of the region picker that shows name, once the server has answered the level before
     * with its count of regions.
     */
    private static void pick(RecyclerView regions, String name, int count) throws Exception {
        // A one-element array lets the lambda record the matched row, since captured locals must
        // be effectively final.
        View[] row = new View[1];
        assertTrue(name, StubServerRule.idleUntil(() -> {
            for (int i = 0; i < regions.getChildCount(); i++) {
                TextView place = regions.getChildAt(i).findViewById(R.id.tv_popup_place);
                if (name.equals(place.getText().toString())) {
                    row[0] = regions.getChildAt(i);
                }
            }
            return row[0] != null;
        }));
        assertEquals(count, regions.getAdapter().getItemCount());
        row[0].performClick();
    }

    private void type(int id, String text) {
        ((TextView) step1.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) step1.findViewById(id)).getText().toString();
    }

    @Test
    public void regionServerDownLeavesThePickerAtItsLevelAndSaysSo() throws Exception {
        RecyclerView regions = tapRegion();
        pick(regions, "河北省", 1);
        // Waits for both cities before the stub is broken, so the failure hits only the next
        // level.
        assertTrue(StubServerRule.idleUntil(() -> regions.getAdapter().getItemCount() == 2));
        rule.server.register("/area/getAdministrativeDivision", request -> { throw new Exception("down"); });
        pick(regions, "石家庄市", 2);
        assertTrue(StubServerRule.idleUntil(() -> ShadowToast.showedToast("连接失败")));
        // The picker stays on the city level rather than clearing or advancing.
        assertEquals(2, regions.getAdapter().getItemCount());

        // Reset so the toast check below can only be met by the second picker's failure.
        ShadowToast.reset();
        RecyclerView again = tapRegion();
        pick(again, "河北省", 1);
        assertTrue(StubServerRule.idleUntil(() -> ShadowToast.showedToast("连接失败")));
        // Its failed city load leaves the single province row, and the popup stays open.
        assertEquals(1, again.getAdapter().getItemCount());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Taps (down and up) the region field and answers the list of the picker it opened. */
    private RecyclerView tapRegion() {
        ComplaintNextActivityTest.tapOpensOne(step1.findViewById(R.id.complaint_addressA), () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_popup_address);
    }
}
