package com.rallefen.petition.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.rallefen.petition.enetity.NewInfo;
import com.rallefen.petition.enetity.Reply;
import com.rallefen.videopetition.HomeActivity;
import com.rallefen.videopetition.LoginActivity;
import com.rallefen.videopetition.SetServerActivity;
import com.rallefen.videopetition.XyCallActivity;
import com.xylink.sdk.sample.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeGridShowsNineEntriesAndEachOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.menu_grid);
        String[] titles = {"信访查询", "信访投诉", "回单展示", "视频预约", "法律法规", "政务公开", "案例公开", "回复选登", "信访指南"};
        Class<?>[] screens = {QueryActivity.class, ComplaintActivity.class, BillPresentationActivity.class,
                VideoBookingActivity.class, NewsActivity.class, NewsActivity.class, ReplyListActivity.class,
                ReplyListActivity.class, NewsActivity.class};
        int[] types = {0, 0, 0, 0, 1, 2, 4, 5, 3};
        assertEquals(9, grid.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.index_menu_item_text);
            assertEquals(titles[i], title.getText().toString());
            grid.performItemClick(null, i, i);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getIntExtra("type", 0));
        }
    }

    @Test
    public void everyScreenInflates() {
        NewInfo.NewEnetity news = new NewInfo.NewEnetity();
        Reply reply = new Reply();
        reply.setReplyOpenType("2");
        Intent result = new Intent().putExtra("accepedRemind", "0").putExtra("complaintId", "1").putExtra("evaluateType", "0");
        Intent receipt = new Intent().putExtra("receipt", "R1").putExtra("params", "2");
        Object[][] screens = {
                {HomeActivity.class, new Intent()}, {LoginActivity.class, new Intent()},
                {SetServerActivity.class, new Intent()}, {XyCallActivity.class, new Intent().putExtra("number", "9001")},
                {QueryActivity.class, new Intent()}, {ResultActivity.class, result},
                {ReceiptActivity.class, receipt}, {ConsultationActivity.class, result},
                {ConsulrationsActivity.class, result}, {EvaluateActivity.class, result},
                {ComplaintActivity.class, new Intent()}, {ComplaintNextActivity.class, new Intent()},
                {BillPresentationActivity.class, new Intent()}, {VideoBookingActivity.class, new Intent()},
                {NewsActivity.class, new Intent().putExtra("type", 1)}, {NewDetailsActivity.class, new Intent().putExtra("newInfo", news)},
                {ReplyListActivity.class, new Intent().putExtra("type", 4)}, {ReplyDetailsActivity.class, new Intent().putExtra("newInfo", reply)},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen[0], (Intent) screen[1]).setup().get();
            assertNotNull(screen[0] + " has no content", activity.findViewById(android.R.id.content));
        }
    }
}
