/*
 * Opens the receipt list in a fresh Robolectric app, where no phone or ID number has been saved,
 * and checks that the empty view shows while the list stays hidden.
 */
package com.rallefen.petition.activity;

import android.view.View;

import com.rallefen.petition.StubServerRule;
import com.xylink.sdk.sample.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The receipt list's own branch; the list of a filed complaint is in ComplaintNextActivityTest. */
@RunWith(RobolectricTestRunner.class)
public class BillPresentationActivityTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void withoutComplaintsOfTheSavedPhoneTheEmptyPageShows() throws Exception {
        BillPresentationActivity bills = Robolectric.buildActivity(BillPresentationActivity.class).setup().get();
        View empty = bills.findViewById(R.id.view_empty);
        // The list loads in the background, so the empty view is polled for rather than checked
        // once.
        assertTrue(StubServerRule.idleUntil(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, bills.findViewById(R.id.rv_bill).getVisibility());
    }
}
