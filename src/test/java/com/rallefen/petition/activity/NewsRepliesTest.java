/*
 * Tests the news and reply list screens and their detail screens against the stub server: paging
 * by pull-up, searching, pull-down refresh, tapping rows, the attachment download and the error
 * toasts. The helpers work each list with touch events sent to the refresh layout and explicit
 * measure and layout passes so scroll positions and view holders resolve. Every check waits with
 * StubServerRule.idleUntil because pages arrive asynchronously. Pages hold 20 rows, so counts such
 * as 20, 40 and 45 trace how many pages have loaded.
 */
package com.rallefen.petition.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallefen.petition.StubServerRule;
import com.rallefen.petition.api.ServerUrls;
import com.rallefen.petition.enetity.NewInfo;
import com.rallefen.petition.enetity.Reply;
import com.xylink.sdk.sample.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsRepliesTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    private static RecyclerView list(Activity activity) {
        // The list is found by an id from com.luck.picture.lib.R.
        return activity.findViewById(com.luck.picture.lib.R.id.recyclerView);
    }

    private static boolean rows(Activity activity, int count) throws InterruptedException {
        // True once the adapter holds exactly count rows, false if the wait ends first.
        return StubServerRule.idleUntil(() -> list(activity).getAdapter().getItemCount() == count);
    }

    /** Drags a finger over the refresh layout: down at fromY, up at toY. */
    private static void drag(Activity activity, float fromY, float toY) {
        View layout = activity.findViewById(R.id.maRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // A down, a midpoint move and an up 50 ms apart at x 50; a drag down (fromY below toY)
        // pulls to refresh and a drag up pulls to load more.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** Scrolls the list to its end and pulls up there. */
    private static void loadMore(Activity activity) {
        RecyclerView list = list(activity);
        // Laying the list out at its last row puts it at the end, so the pull-up asks for the next
        // page rather than scrolling the list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layOut(list);
        drag(activity, 300, 100);
    }

    private static void layOut(RecyclerView list) {
        // Exact 480 by 400 specs give the list a real size for the layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
    }

    /** Pulls up for a page that has no rows, and waits until no spinner shows: the rows stay. */
    private static void emptyPageKeepsRows(Activity activity, int count) throws InterruptedException {
        loadMore(activity);
        ViewGroup layout = activity.findViewById(R.id.maRefreshLayout);
        assertTrue(StubServerRule.idleUntil(() -> {
            // Done once no ProgressBar child of the refresh layout is shown, meaning the load-more
            // attempt has ended.
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (layout.getChildAt(i) instanceof ProgressBar && layout.getChildAt(i).isShown()) {
                    return false;
                }
            }
            return true;
        }));
        assertEquals(View.VISIBLE, list(activity).getVisibility());
        assertEquals(count, list(activity).getAdapter().getItemCount());
    }

    /** Searches once the last page turned load-more off, and pages on to all the rows found. */
    private static void searchPagesAgain(Activity activity, String text, int found) throws InterruptedException {
        EditText search = activity.findViewById(R.id.news_search);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search restarts at a first page of 20, and one more pull-up must load the rest,
        // showing that load-more works again after the search.
        assertTrue(rows(activity, 20));
        loadMore(activity);
        assertTrue(rows(activity, found));
    }

    /** Pulls down to refresh from the top of the list, and scrolls it at once, before the answer comes. */
    private static void refreshAndScroll(Activity activity) {
        RecyclerView list = list(activity);
        list.scrollToPosition(0);
        layOut(list);
        drag(activity, 100, 400);
        // Scrolling before the reply arrives checks that the refresh still replaces the rows,
        // ending at the first page's 20.
        list.scrollBy(0, 300);
    }

    /** Taps the row at position; answers the intent that it started. */
    private static Intent tapRow(Activity activity, int position) {
        RecyclerView list = list(activity);
        list.scrollToPosition(position);
        layOut(list);
        // The scroll and layout come first so the row has a laid-out view holder to click.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The next started intent, or null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newsListPagesSearchesRefreshesAndOpensDetailsWithAttachment() throws Exception {
        // Type 1 opens the law list; it holds 45 rows, so the pages give 20, 40, then 45.
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("type", 1)).setup().get();
        assertTrue(rows(news, 20));
        loadMore(news);
        assertTrue(rows(news, 40));
        loadMore(news);
        assertTrue(rows(news, 45));

        EditText search = news.findViewById(R.id.news_search);
        search.setText("无此标题");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no hits hides the list rather than showing it empty.
        assertTrue(StubServerRule.idleUntil(() -> list(news).getVisibility() == View.GONE));
        search.setText("劳动");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(rows(news, 15));
        assertEquals(View.VISIBLE, list(news).getVisibility());
        // Right after the pull-down the adapter is cleared, then the refreshed page refills it to
        // 15.
        drag(news, 100, 400);
        assertEquals(0, list(news).getAdapter().getItemCount());
        assertTrue(rows(news, 15));

        Intent details = tapRow(news, 0);
        // The tapped row's item is handed on as the serializable newInfo extra.
        NewInfo.NewEnetity item = (NewInfo.NewEnetity) details.getSerializableExtra("newInfo");
        assertEquals("劳动争议调解仲裁法（1）", item.getNewsTitle());
        NewDetailsActivity detailsActivity = Robolectric.buildActivity(NewDetailsActivity.class, details).setup().get();
        // The detail text comes from a further request, so it is waited for.
        assertTrue(StubServerRule.idleUntil(() -> text(detailsActivity, R.id.news_detail_content).startsWith("发生劳动争议")));
        detailsActivity.findViewById(R.id.news_detail_download).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) detailsActivity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The download is taken from the stub server's base URL plus the attachment path and saved
        // under Download, named by the title with the attachment's extension.
        assertEquals(rule.server.url() + "files/law3.doc", shadowOf(downloads.getRequest(0)).getUri().toString());
        assertTrue(shadowOf(downloads.getRequest(0)).getDestination().getPath().endsWith("/Download/劳动争议调解仲裁法（1）.doc"));
    }

    @Test
    public void newsKeepTheirRowsOnAnEmptyLastPageAndPageAgainAfterASearch() throws Exception {
        // After this change the law list has no rows on its third page, which emptyPageKeepsRows
        // below relies on.
        rule.server.data.getAsJsonObject("news").getAsJsonArray("law").get(2).getAsJsonObject().addProperty("copies", 10);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("type", 1)).setup().get();
        assertTrue(rows(news, 20));
        loadMore(news);
        assertTrue(rows(news, 40));
        emptyPageKeepsRows(news, 40); // the third page of 40 rows
        // The search finds 30 rows: a page of 20, then 10 more.
        searchPagesAgain(news, "信访", 30);
        refreshAndScroll(news);
        assertTrue(rows(news, 20));
    }

    @Test
    public void repliesRetryAFailedPageKeepTheirRowsOnAnEmptyLastPageAndPageAgainAfterASearch() throws Exception {
        ReplyListActivity cases = Robolectric.buildActivity(ReplyListActivity.class, new Intent().putExtra("type", 4)).setup().get();
        assertTrue(rows(cases, 20));
        // An unreachable base URL makes the next page fail with the network toast; with the stub
        // URL back, pulling again retries that page and reaches 25 rows.
        ServerUrls.userManageCnUrl = "http://127.0.0.1:1/";
        loadMore(cases);
        assertTrue(StubServerRule.idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast())));
        ServerUrls.userManageCnUrl = rule.server.url();
        loadMore(cases);
        assertTrue(rows(cases, 25));

        searchPagesAgain(cases, "答复", 25);

        // After this change the case list ends with its first 20 rows, so the second page after
        // the refresh is empty.
        rule.server.data.getAsJsonObject("replies").getAsJsonArray("publicCase").get(1).getAsJsonObject().addProperty("copies", 7);
        refreshAndScroll(cases);
        assertTrue(rows(cases, 20));
        emptyPageKeepsRows(cases, 20); // the second page of 20 rows
    }

    @Test
    public void aServerErrorShowsTheNetworkToastOnEachScreen() throws Exception {
        // Each screen's one endpoint throws, so the toast count steps 1, 2, 3 as the screens open
        // in turn.
        for (String path : new String[]{"/news/getLawList", "/reply/getPublicCaseInfo", "/reply/getReplyInfo"}) {
            rule.server.register(path, request -> { throw new Exception("down"); });
        }
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("type", 1)).setup().get();
        assertTrue(StubServerRule.idleUntil(() -> ShadowToast.shownToastCount() == 1));
        ReplyListActivity cases = Robolectric.buildActivity(ReplyListActivity.class, new Intent().putExtra("type", 4)).setup().get();
        assertTrue(StubServerRule.idleUntil(() -> ShadowToast.shownToastCount() == 2));
        // Built by hand because the failed case list has no row to tap.
        Reply reply = new Reply();
        reply.setReplyOpenId("case1-1");
        reply.setReplyOpenTitle("关于拖欠工资问题的答复（1）");
        reply.setReplyOpenType("2");
        Robolectric.buildActivity(ReplyDetailsActivity.class, new Intent().putExtra("newInfo", reply)).setup();
        assertTrue(StubServerRule.idleUntil(() -> ShadowToast.shownToastCount() == 3));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(news).getAdapter().getItemCount());
        assertEquals(0, list(cases).getAdapter().getItemCount());
    }

    @Test
    public void bothReplyListsOpenTheirDetails() throws Exception {
        ReplyListActivity cases = Robolectric.buildActivity(ReplyListActivity.class, new Intent().putExtra("type", 4)).setup().get();
        assertTrue(rows(cases, 20));
        ReplyDetailsActivity caseDetails = Robolectric.buildActivity(ReplyDetailsActivity.class, tapRow(cases, 0)).setup().get();
        assertEquals("关于拖欠工资问题的答复（1）", text(caseDetails, R.id.reply_details_title));
        // A public case shows line1; the answer opened under type 5 hides it.
        assertEquals(View.VISIBLE, caseDetails.findViewById(R.id.reply_details_line1).getVisibility());
        // The position arrives by a separate request after the screen opens, so it is waited for;
        // the result text is set by then.
        assertTrue(StubServerRule.idleUntil(() -> text(caseDetails, R.id.reply_details_position).equals("河北省 石家庄市 长安区 建设北大街")));
        assertEquals("工资已于五月初全部发放。", text(caseDetails, R.id.reply_details_result));

        ReplyListActivity answers = Robolectric.buildActivity(ReplyListActivity.class, new Intent().putExtra("type", 5)).setup().get();
        // Type 5 lists seven answers, all on one page.
        assertTrue(rows(answers, 7));
        Intent answer = tapRow(answers, 4);
        assertEquals("qa2-1", ((Reply) answer.getSerializableExtra("newInfo")).getReplyOpenId());
        ReplyDetailsActivity answerDetails = Robolectric.buildActivity(ReplyDetailsActivity.class, answer).setup().get();
        assertEquals(View.GONE, answerDetails.findViewById(R.id.reply_details_line1).getVisibility());
        assertEquals("可以自收到书面答复之日起三十日内请求复查。", text(answerDetails, R.id.reply_details_content));
    }
}
