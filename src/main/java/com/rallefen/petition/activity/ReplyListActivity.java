/*
 * Shows a searchable, paged list of replies of one of two kinds chosen by the "type" extra, 4 or
 * 5, and opens a detail screen for a tapped row. onCreate wires the views and calls loadReplies
 * once. Pull-to-refresh and the search key reset pageNo to 1 and clear replies before loading,
 * while load-more raises pageNo first. loadReplies sends one asynchronous request for the current
 * pageNo, pageSize and search text and appends the returned rows to replies, the list the adapter
 * draws from. Its callbacks read refreshLayout, emptyView and recyclerView, so these must be set
 * before the first load.
 */
package com.rallefen.petition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.rallefen.petition.api.PetitionApi;
import com.rallefen.petition.api.ServerUrls;
import com.rallefen.petition.enetity.Reply;
import com.rallefen.petition.enetity.ReplyPage;
import com.rallefen.petition.utils.NewsAdapter;
import com.rallefen.petition.utils.ReplyAdapter;
import com.rallefen.videopetition.MyApplication;
import com.xylink.sdk.sample.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReplyListActivity extends AppCompatActivity {
    private TextView titleView;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private ReplyAdapter adapter;
    private MaterialRefreshLayout refreshLayout;
    private EditText searchEdit;

    private MyApplication application;
    /**
     * The adapter is built with this list and is only notified of changes, so rows reach the
     * screen by being added here and leave it by being cleared here.
     */
    private List<Reply> replies;
    /**
     * Set once from the intent. 4 and 5 are the only values loadReplies accepts; any other,
     * including the default 0, shows a toast and loads nothing.
     */
    private int type;
    /**
     * 1-based number of the page to request next: reset to 1 by refresh and search, raised by
     * load-more, lowered again when a request fails.
     */
    private int pageNo;
    private int pageSize;

    private void loadReplies() {
        // A new client is built on every load, pointed at ServerUrls.userManageCnUrl, with Gson
        // decoding the reply page.
        PetitionApi api = new Retrofit.Builder()
                .baseUrl(ServerUrls.userManageCnUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PetitionApi.class);
        Call<ReplyPage> call;
        // The type picks the endpoint; both endpoints get the same search text, page number and
        // page size.
        switch (type) {
            case 4://公示案例
                call = api.getPublicCaseInfo(searchEdit.getText().toString(),pageNo, pageSize);
                break;
            case 5://答疑解惑
                call = api.getReplyExhibition(searchEdit.getText().toString(), pageNo, pageSize);
                break;
            default:
                Toast.makeText(this, "不被支持的类型", Toast.LENGTH_LONG).show();
                return;
        }
        if (call == null)
            return;

        // The request runs asynchronously. Retrofit on Android delivers these callbacks on the
        // main thread, which lets them touch views directly.
        call.enqueue(new Callback<ReplyPage>() {
            @Override
            public void onFailure(Call<ReplyPage> call, Throwable t) {
                // Both indicators are stopped because either a refresh or a load-more may have
                // started this request.
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
                Toast.makeText(ReplyListActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                System.out.println("网络异常");
                // The page that failed is asked for again by the next load-more.
                if (pageNo > 1) {
                    pageNo--;
                }
            }

            @Override
            public void onResponse(Call<ReplyPage> call, Response<ReplyPage> response) {
                // A response with no body, as Retrofit gives for an error status, goes through
                // onFailure, so the page number is stepped back there as well.
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();

                // An empty first page hides the list and shows emptyView instead; an empty later
                // page keeps the rows already shown.
                if (response.body().getData().getRows().size()>0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    int size = response.body().getData().getRows().size();
                    // Each row is copied field by field into a new Reply before it is appended, so
                    // only the fields set below reach the list and the detail screen.
                    for(int i = 0; i < size ; i ++) {
                        Reply  backReply = response.body().getData().getRows().get(i);
                        Reply reply= new Reply();
                        reply.setReplyOpenId(backReply.getReplyOpenId());
                        reply.setReplyOpenType(backReply.getReplyOpenType());
                        reply.setCreateTime(backReply.getCreateTime());
                        reply.setComplaintCreateTime(backReply.getComplaintCreateTime());
                        reply.setReplyOpenTitle(backReply.getReplyOpenTitle());
                        reply.setIsTop(backReply.getIsTop());
                        reply.setContentHandle(backReply.getContentHandle());
                        reply.setComplaintResultHandle(backReply.getComplaintResultHandle());
                        reply.setHappenAddressA(backReply.getHappenAddressA());
                        reply.setHappenAddressB(backReply.getHappenAddressB());
                        reply.setHappenAddressC(backReply.getHappenAddressC());
                        reply.setHappenAddressD(backReply.getHappenAddressD());
                        reply.setComplaintContent(backReply.getComplaintContent());
                        reply.setComplaintResult(backReply.getComplaintResult());
                        reply.setOrgId(backReply.getOrgId());
                        reply.setOrgName(backReply.getOrgName());
                        replies.add(reply);
                        // The adapter is notified once, after the last row is added, rather than
                        // once per row.
                        if (i ==(size-1)){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }else if (replies.isEmpty()){
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // A page shorter than pageSize, for example 7 rows when pageSize is 20, is treated
                // as the last one. Load-more stays off until a refresh or search turns it back on.
                if (response.body().getData().getRows().size()<pageSize) {
                    refreshLayout.setLoadMore(false);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        application = (MyApplication) getApplicationContext();
        titleView = (TextView) findViewById(R.id.tv_title);
        Intent intent = getIntent();
        // A missing extra gives 0, which leaves the title unset and makes loadReplies show a toast
        // instead of loading.
        type = intent.getIntExtra("type", 0);
        switch (type) {
            case 4://公示案例
                titleView.setText(R.string.string_news_type4_title);
                break;
            case 5://答疑解惑
                titleView.setText(R.string.string_news_type5_title);
                break;
        }
        replies = new ArrayList<>();
        // Paging starts at page 1 with 20 rows per page; pageSize also decides when load-more is
        // turned off.
        pageNo = 1;
        pageSize = 20;
        searchEdit = (EditText) findViewById(R.id.news_search);
        emptyView = (TextView) findViewById(R.id.view_empty);
        adapter = new ReplyAdapter(this, replies);
        recyclerView = (RecyclerView) findViewById(com.luck.picture.lib.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new NewsAdapter.OnNewsClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // position indexes replies directly, which holds the rows in the order the adapter shows
                // them.
                Reply reply = replies.get(position);
                Intent intent = new Intent(ReplyListActivity.this, ReplyDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen receives the whole Reply under the key "newInfo", which
                // requires Reply to be Serializable.
                bundle.putSerializable("newInfo", reply);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.maRefreshLayout);
        refreshLayout.setProgressColors(new int[]{getResources().getColor(R.color.mainColour1)});
        // Load-more starts enabled and stays on until a page comes back shorter than pageSize.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // The list is emptied and redrawn before the request, so old rows do not stay on
                // screen while it loads, and load-more is turned back on in case a short page
                // turned it off.
                pageNo = 1;
                replies.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadMore(true);
                loadReplies();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                // The page number is raised before the request; if the request fails, onFailure
                // lowers it again.
                pageNo++;
                loadReplies();
            }

        });

        // First load of page 1. It runs after refreshLayout, searchEdit and the adapter are set,
        // since loadReplies and its callbacks use all three.
        loadReplies();

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The search restarts at page 1 with the new text and, as a refresh does, turns
                    // load-more back on.
                    pageNo = 1;
                    replies.clear();
                    adapter.notifyDataSetChanged();
                    refreshLayout.setLoadMore(true);
                    loadReplies();
                    System.out.println("查询****************************");
                }
                // Returning false leaves the action to the default handling as well, even after a
                // search has been started.
                return false;
            }
        });
    }
}
