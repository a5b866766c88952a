/*
 * Checks the home menu grid under Robolectric: it must hold nine entries whose titles, target
 * screens and type extras match three arrays indexed by grid position. Each entry is clicked in
 * turn and the intent it started is taken from the shadow activity.
 */
package com.rallefen.petition.activity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.xylink.sdk.sample.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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
        // A 0 also matches an intent with no type extra, since getIntExtra returns its default 0;
        // the shared screens tell their content apart by types 1 to 5.
        int[] types = {0, 0, 0, 0, 1, 2, 4, 5, 3};
        assertEquals(9, grid.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            // getView with a null convertView builds a fresh row, so the title can be read without
            // laying the grid out.
            TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.index_menu_item_text);
            assertEquals(titles[i], title.getText().toString());
            grid.performItemClick(null, i, i);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getIntExtra("type", 0));
        }
    }
}
