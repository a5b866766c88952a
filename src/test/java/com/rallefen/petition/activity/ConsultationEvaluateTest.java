/*
 * Drives the consultation, consultation-history and evaluation screens under Robolectric against
 * the stub server that StubServerRule runs, each screen started with the complaint extras built by
 * forComplaint. Requests answer off the main thread, so every check first waits with
 * StubServerRule.idleUntil for a list size, dialog or toast to appear. What the app sent is proved
 * by reading the rule's stored complaint back through rule.complaint. Failures are forced by
 * registering handlers that throw for the endpoint paths these screens call.
 */
package com.rallefen.petition.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rallefen.petition.StubServerRule;
import com.xylink.sdk.sample.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsultationEvaluateTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /** The extras that ResultActivity starts these screens with. */
    private static Intent forComplaint(String complaintId, int dataFlag) {
        // Tests always pair C1 with flag 1 and C2 with flag 2; the row counts they wait for come
        // from what the stub server holds for those ids.
        return new Intent().putExtra("complaintId", complaintId).putExtra("dataFlag", dataFlag);
    }

    @Test
    public void consultationIsSentAndListedEmptyTextRefused() throws Exception {
        ConsultationActivity activity = Robolectric.buildActivity(ConsultationActivity.class, forComplaint("C1", 1)).setup().get();
        RecyclerView list = activity.findViewById(R.id.consultation_grid);
        // The list fills only once the history lookup answers, and C1 starts with one
        // consultation, so a count of 1 marks the load as finished before anything is typed.
        assertTrue(StubServerRule.idleUntil(() -> list.getAdapter().getItemCount() == 1));

        TextView content = activity.findViewById(R.id.consultation_content);
        // Whitespace only, so the screen must treat the content as blank and refuse to send it.
        content.setText("  ");
        activity.findViewById(R.id.save_btn).performClick();
        // The alert is read straight after the click with no idling, so the refusal happens in the
        // click itself, before any request goes out.
        assertEquals("咨询内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        content.setText("请问处理到哪一步了？");
        activity.findViewById(R.id.save_btn).performClick();
        // A successful send grows the list from 1 to 2, shows the success toast and clears the
        // input, all checked below.
        assertTrue(StubServerRule.idleUntil(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("咨询成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", content.getText().toString());
        // Index 1 because C1 already holds one consultation at index 0; the new text is appended
        // after it on the server.
        assertEquals("请问处理到哪一步了？", rule.complaint("complaintId", "C1").getAsJsonArray("consultations").get(1)
                .getAsJsonObject().get("consultationContent").getAsString());

        // The history screen for C2 lists the single entry the stub server holds for that
        // complaint.
        ConsulrationsActivity history = Robolectric.buildActivity(ConsulrationsActivity.class, forComplaint("C2", 2)).setup().get();
        RecyclerView replies = history.findViewById(R.id.consultation_grid);
        assertTrue(StubServerRule.idleUntil(() -> replies.getAdapter().getItemCount() == 1));
    }

    @Test
    public void aServerErrorTakesEachScreensFailurePath() throws Exception {
        // All three endpoints throw, so both lookups and both submits take their error branches.
        for (String path : new String[]{"/complain/getComplainConsultResult", "/complain/complainConsult", "/complain/complainEvaluate"}) {
            rule.server.register(path, request -> { throw new Exception("down"); });
        }
        ConsulrationsActivity history = Robolectric.buildActivity(ConsulrationsActivity.class, forComplaint("C2", 2)).setup().get();
        ConsultationActivity consultation = Robolectric.buildActivity(ConsultationActivity.class, forComplaint("C1", 1)).setup().get();
        ((TextView) consultation.findViewById(R.id.consultation_content)).setText("请问处理到哪一步了？");
        consultation.findViewById(R.id.save_btn).performClick();
        // The consultation screen reports the failed send with an alert, which is waited for
        // because the request answers asynchronously.
        assertTrue(StubServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("连接失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class, forComplaint("C2", 2)).setup().get();
        ((TextView) evaluate.findViewById(R.id.evaluate_content)).setText("处理结果不满意。");
        evaluate.findViewById(R.id.evaluate_save).performClick();
        // The evaluation screen reports its failure with a toast instead of an alert.
        assertTrue(StubServerRule.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast())));
        // Half a second of idling lets any late lookup callback run, so the empty lists below show
        // that failed loads add no rows.
        for (int i = 0; i < 50; i++) { // and the history lookups answered long before
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.consultation_grid)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) consultation.findViewById(R.id.consultation_grid)).getAdapter().getItemCount());
    }

    @Test
    public void evaluationIsSentThenHome() throws Exception {
        EvaluateActivity activity = Robolectric.buildActivity(EvaluateActivity.class, forComplaint("C2", 2)).setup().get();
        // The third choice is stored as evaluateType 2, as asserted below.
        activity.findViewById(R.id.evaluate_check3).performClick();
        ((TextView) activity.findViewById(R.id.evaluate_content)).setText("处理结果不满意。");
        activity.findViewById(R.id.evaluate_save).performClick();
        // The evaluation screen moves on to the home screen after a successful submit, and only
        // then are the toast and the stored fields checked.
        assertEquals(MainActivity.class.getName(), StubServerRule.nextStarted(activity).getComponent().getClassName());
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        JsonObject evaluated = rule.complaint("complaintId", "C2");
        assertEquals("2", evaluated.get("evaluateType").getAsString());
        assertEquals("处理结果不满意。", evaluated.get("evaluateContent").getAsString());
    }
}
