package com.rallefen.petition.utils;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallefen.petition.StubServerRule;
import com.rallefen.petition.activity.ComplaintActivity;
import com.xylink.sdk.sample.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddressPopupWindowTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    /** Lays the list out and taps the row at position. */
    private static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String text(ComplaintActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void provinceCityCountyFillTheAddressAndItsIds() throws Exception {
        ComplaintActivity activity = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
        long t = SystemClock.uptimeMillis();
        activity.findViewById(R.id.complaint_addressA).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.rv_popup_address);

        RecyclerView.Adapter<?> provinces = list.getAdapter();
        assertEquals(1, provinces.getItemCount());
        tap(list, 0);
        assertTrue(StubServerRule.idleUntil(() -> list.getAdapter() != provinces));
        RecyclerView.Adapter<?> cities = list.getAdapter();
        assertEquals(2, cities.getItemCount());
        tap(list, 0);
        assertTrue(StubServerRule.idleUntil(() -> list.getAdapter() != cities));
        assertEquals(3, list.getAdapter().getItemCount());
        tap(list, 1);

        assertFalse(popup.isShowing());
        assertEquals("河北省 石家庄市 桥西区", text(activity, R.id.complaint_addressA));
        assertEquals("130000", text(activity, R.id.complaint_addressA_Id));
        assertEquals("130100", text(activity, R.id.complaint_addressB_Id));
        assertEquals("130104", text(activity, R.id.complaint_addressC_Id));
    }
}
