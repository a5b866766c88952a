/*
 * Builds the custom tool bar from an attribute set and checks that each attribute reaches its
 * child view: the title and right texts, one size for both texts, the right text's visibility, and
 * the divider's height and colour. The back view must finish the hosting activity.
 */
package com.rallefen.petition.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.xylink.sdk.sample.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomToolBarTest {

    @Test
    public void attributesAreShownAndBackFinishesTheActivity() {
        // A plain Activity hosts the bar, so its back action has an activity to finish.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomToolBar toolBar = new CustomToolBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "信访查询")
                .addAttribute(R.attr.titleSize, "20px")
                .addAttribute(R.attr.rightText, "提交")
                .addAttribute(R.attr.rightTextVisibility, "invisible")
                .addAttribute(R.attr.dividerHeight, "3px")
                .addAttribute(R.attr.dividerColor, "#ff0000")
                .build());
        activity.setContentView(toolBar);

        TextView title = toolBar.findViewById(R.id.tv_title);
        TextView right = toolBar.findViewById(R.id.tv_right);
        assertEquals("信访查询", title.getText().toString());
        // titleSize 20px sets both texts; px units keep the size at 20 whatever the screen
        // density.
        assertEquals(20f, title.getTextSize(), 0f);
        assertEquals("提交", right.getText().toString());
        assertEquals(20f, right.getTextSize(), 0f);
        assertEquals(View.INVISIBLE, right.getVisibility());
        View divider = toolBar.findViewById(R.id.line);
        assertEquals(3, divider.getLayoutParams().height);
        // The value #ff0000 parses to opaque red, 0xffff0000.
        assertEquals(0xffff0000, ((ColorDrawable) divider.getBackground()).getColor());

        toolBar.findViewById(R.id.tv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
