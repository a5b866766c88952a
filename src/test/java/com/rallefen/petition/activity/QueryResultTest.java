/*
 * Drives the complaint query screen through its receipt and password fields, then follows the
 * answer into the result, consultation, evaluation and receipt screens, with the rule's server
 * answering every request. The static query helper fills both fields, clicks the query button and
 * waits until either an activity start or a new alert dialog appears. The result helper builds a
 * ResultActivity from the intent that query answers, so each test walks the same path a user
 * would. Reminder changes are checked by reading the complaint record back from the rule's server,
 * and failures are forced by registering handlers that throw.
 */
package com.rallefen.petition.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.petition.StubServerRule;
import com.xylink.sdk.sample.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueryResultTest {

    /**
     * JUnit makes a new test instance for every test, so this field builds a new rule each time;
     * its server answers the activities' requests, and stored reads its complaint data.
     */
    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Queries as the user does; answers the intent started, or null when a dialog came instead. */
    static Intent query(String receipt, String password) throws InterruptedException {
        // setup takes the activity through create, start and resume, so its views exist before the
        // fields are filled.
        QueryActivity activity = Robolectric.buildActivity(QueryActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.receipt_unit)).setText(receipt);
        ((EditText) activity.findViewById(R.id.select_password)).setText(password);
        // The dialog shown before the click is kept so the wait can tell a newly shown dialog from
        // one left by an earlier query; checking for null alone would end the second query of a
        // test at once.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.btn_select).performClick();
        // The answer does not arrive within the click, so idleUntil keeps waiting until one of the
        // two outcomes shows; peek leaves the started intent in place for the call below.
        StubServerRule.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowAlertDialog.getLatestAlertDialog() != before);
        // getNextStartedActivity takes the intent off the queue and answers null when only a
        // dialog came, which is the null the callers assert on.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Queries by receipt with an empty password and starts ResultActivity with the intent that
     * query started; a receipt that brings a dialog gives a null intent here.
     */
    private ResultActivity result(String receipt) throws InterruptedException {
        return Robolectric.buildActivity(ResultActivity.class, query(receipt, "")).setup().get();
    }

    /**
     * Finds the complaint record on the rule's server by its complaintId and reads one field as a
     * string, so a test can see what the reminder switch sent.
     */
    private String stored(String complaintId, String field) {
        return rule.complaint("complaintId", complaintId).get(field).getAsString();
    }

    /**
     * Message of the most recent alert dialog; it fails if no alert dialog has been shown yet.
     */
    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void queryByNumberOrNumberAndPasswordOpensResultElseShowsServerMessage() throws Exception {
        // A receipt alone opens ResultActivity with the complaint id, dataFlag 1 and the reminder
        // and evaluation values as extras, and the query also saves the phone and ID number in the
        // user preferences.
        Intent byNumber = query("HB20240001", "");
        assertEquals(ResultActivity.class.getName(), byNumber.getComponent().getClassName());
        assertEquals("C1", byNumber.getStringExtra("complaintId"));
        assertEquals(1, byNumber.getIntExtra("dataFlag", -1));
        assertEquals("1", byNumber.getStringExtra("accepedRemind"));
        assertEquals("", byNumber.getStringExtra("evaluateType"));
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
        assertEquals("13803110001", user.getString("iphone", null));
        assertEquals("130102198503122135", user.getString("idcard", null));

        // With a password the same path opens complaint C4 with dataFlag 3, which the result
        // screen shows as not to be handled.
        Intent byPassword = query("HB20240004", "444444");
        assertEquals("C4", byPassword.getStringExtra("complaintId"));
        assertEquals(3, byPassword.getIntExtra("dataFlag", -1));
        ResultActivity refused = Robolectric.buildActivity(ResultActivity.class, byPassword).setup().get();
        assertEquals("不予处理", ((TextView) refused.findViewById(R.id.complaint_result)).getText().toString());

        // A wrong password or an unknown receipt starts nothing and shows the server's own message
        // in a dialog.
        assertNull(query("HB20240004", "000000"));
        assertEquals("查询密码错误", dialogMessage());
        assertNull(query("HB99999999", ""));
        assertEquals("回执号不存在，请核对后重新输入", dialogMessage());
    }

    @Test
    public void aServerErrorOnEitherQueryShowsTheConnectionDialog() throws Exception {
        // Both query endpoints are made to throw, so whichever one the activity calls fails.
        rule.server.register("/complain/selectComplain", request -> { throw new Exception("down"); });
        rule.server.register("/complain/selectComplainByPassword", request -> { throw new Exception("down"); });
        assertNull(query("HB20240001", ""));
        assertEquals("连接失败！", dialogMessage());
        // Kept so the second failure can be shown to open a new dialog rather than leave the first
        // as the latest.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(query("HB20240004", "444444"));
        assertTrue(first != ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("连接失败！", dialogMessage());
    }

    @Test
    public void aReminderTheServerFailsToSwitchOnIsUntickedAgain() throws Exception {
        ResultActivity result = result("HB20240002");
        // The update handler is made to throw only after the screen has opened, so loading the
        // result is not affected.
        rule.server.register("/complain/updateAcceptRemind", request -> { throw new Exception("down"); });
        CheckBox box = result.findViewById(R.id.evaluate_is_send_email);
        // The box ticks at once on click, before the server answers; only the failure toast
        // unticks it again.
        box.performClick();
        assertTrue(box.isChecked());
        assertTrue(StubServerRule.idleUntil(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(box.isChecked());
    }

    @Test
    public void reminderSwitchesOnServerAndIsCancelledWithoutEmail() throws Exception {
        // The complaint behind HB20240002 has no email, so switching the reminder on is refused
        // with a dialog, the box goes back to unticked, and the server's acceptRemind ends at 0.
        ResultActivity noEmail = result("HB20240002");
        CheckBox box = noEmail.findViewById(R.id.evaluate_is_send_email);
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(StubServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("由于您在信访投诉时未添加邮箱，所以此处不能接受邮件提醒。", dialogMessage());
        assertFalse(box.isChecked());
        assertTrue(StubServerRule.idleUntil(() -> "0".equals(stored("C2", "acceptRemind"))));

        // HB20240001 starts ticked. Unticking shows its toast at once, while ticking waits for the
        // server before its toast; both changes reach the stored acceptRemind.
        ResultActivity withEmail = result("HB20240001");
        box = withEmail.findViewById(R.id.evaluate_is_send_email);
        assertTrue(box.isChecked());
        box.performClick();
        assertEquals("已取消邮件提醒！", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServerRule.idleUntil(() -> "0".equals(stored("C1", "acceptRemind"))));
        box.performClick();
        assertTrue(StubServerRule.idleUntil(() -> "已添加邮件提醒！".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(box.isChecked());
        assertEquals("1", stored("C1", "acceptRemind"));
    }

    @Test
    public void consultAndEvaluateFollowTheStateAndTheReceiptShowsItsQr() throws Exception {
        // An in-progress complaint: consulting opens ConsultationActivity for C1, while evaluating
        // is refused with a toast and starts nothing.
        ResultActivity inProgress = result("HB20240001");
        inProgress.findViewById(R.id.complaint_consulting).performClick();
        Intent consult = shadowOf(inProgress).getNextStartedActivity();
        assertEquals(ConsultationActivity.class.getName(), consult.getComponent().getClassName());
        assertEquals("C1", consult.getStringExtra("complaintId"));
        inProgress.findViewById(R.id.complaint_evaluate).performClick();
        assertEquals("信访处理完成，方可进行评价！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(inProgress).getNextStartedActivity());

        // The receipt number opens ReceiptActivity with the receipt as an extra; that screen shows
        // it in its text and draws a QR bitmap into the image view.
        inProgress.findViewById(R.id.select_receiptNum).performClick();
        Intent receipt = shadowOf(inProgress).getNextStartedActivity();
        assertEquals("HB20240001", receipt.getStringExtra("receipt"));
        ReceiptActivity qr = Robolectric.buildActivity(ReceiptActivity.class, receipt).setup().get();
        assertEquals("HB20240001，请妥善保管。", ((TextView) qr.findViewById(R.id.backCode)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcodeImg)).getDrawable()).getBitmap());

        // An evaluated complaint shows the evaluated label and refuses a second evaluation with a
        // toast.
        ResultActivity evaluated = result("HB20240003");
        assertEquals("已评价", ((TextView) evaluated.findViewById(R.id.complaint_evaluate_content)).getText().toString());
        evaluated.findViewById(R.id.complaint_evaluate).performClick();
        assertEquals("已评价！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(evaluated).getNextStartedActivity());

        // A handled complaint that is not yet evaluated sends consulting to ConsulrationsActivity
        // and evaluating to EvaluateActivity with its complaintId.
        ResultActivity handled = result("HB20240002");
        handled.findViewById(R.id.complaint_consulting).performClick();
        assertEquals(ConsulrationsActivity.class.getName(), shadowOf(handled).getNextStartedActivity().getComponent().getClassName());
        handled.findViewById(R.id.complaint_evaluate).performClick();
        Intent evaluate = shadowOf(handled).getNextStartedActivity();
        assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals("C2", evaluate.getStringExtra("complaintId"));
    }
}
