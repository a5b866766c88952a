/*
 * Shows a paged, searchable list of news entries of one of three kinds, chosen by the "type"
 * intent extra and fetched from the server through Retrofit. onCreate sets the title from type,
 * binds the adapter to the shared newsList, and wires pull-to-refresh, load-more and the keyboard
 * search action to loadNews. loadNews sends the current pageNum, pageSize and search text. Its
 * async callback appends the returned rows to newsList, switches between the list and the empty
 * view, and turns load-more off once a page comes back short. Refresh and search reset pageNum to
 * 1 and clear the list before loading; tapping an entry opens NewDetailsActivity with that entry.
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
import com.rallefen.petition.enetity.NewInfo;
import com.rallefen.petition.utils.NewsAdapter;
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

public class NewsActivity extends AppCompatActivity {
	
	private EditText searchEdit;
	private TextView titleView;

	private RecyclerView recyclerView;
	
	private NewsAdapter adapter;
	
	private MaterialRefreshLayout refreshLayout;
	
	private TextView emptyView;
	
	/**
	 * Backing list shared with the adapter. loadNews appends to it and refresh or search clear it,
	 * and each change is followed by notifyDataSetChanged so the view matches.
	 */
	private List<NewInfo.NewEnetity> newsList;
	
	/**
	 * Read from the "type" extra, defaulting to 0. Only 1, 2 and 3 pick a title and an API call;
	 * any other value leaves the layout's title and makes loadNews show a toast and send nothing.
	 */
	private int type;
	
	/**
	 * 1-based page number for the next request. pageSize doubles as the threshold that decides
	 * whether more pages may exist.
	 */
	private int pageNum;
	private int pageSize;
	
	private MyApplication application; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		
		application = (MyApplication) getApplicationContext();
		
		titleView = (TextView) findViewById(R.id.tv_title);
		
		type = getIntent().getIntExtra("type", 0);

		switch (type) {
			case 1:
				titleView.setText(R.string.string_news_type1_title);
				break;
			case 2:
				titleView.setText(R.string.string_news_type2_title);
				break;
			case 3:
				titleView.setText(R.string.string_news_type3_title);
				break;
		}
		
		newsList = new ArrayList<NewInfo.NewEnetity>();
		
		pageNum = 1;
		pageSize = 20;
		
		searchEdit = (EditText) findViewById(R.id.news_search);
		
		adapter = new NewsAdapter(this, newsList);
		
		recyclerView = (RecyclerView) findViewById(com.luck.picture.lib.R.id.recyclerView);
		emptyView = (TextView) findViewById(R.id.view_empty);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		
		adapter.setListener(new NewsAdapter.OnNewsClickListener() {
			@Override
			public void onItemClick(int position, View view) {
				// position indexes newsList directly, so the adapter must show items in the same
				// order as the list.
				NewInfo.NewEnetity item = newsList.get(position);
				Intent intent = new Intent(NewsActivity.this,NewDetailsActivity.class);
				Bundle bundle=new Bundle();
				// The entry travels as a Serializable extra under the key "newInfo".
				bundle.putSerializable("newInfo", item);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		refreshLayout = (MaterialRefreshLayout) findViewById(R.id.maRefreshLayout);
		
		refreshLayout.setProgressColors(new int[]{ getResources().getColor(R.color.mainColour1) });
		refreshLayout.setLoadMore(true);
		
		refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				pageNum = 1;
				newsList.clear();
				adapter.notifyDataSetChanged();

				// An earlier short page may have switched load-more off, so a refresh switches it
				// back on.
				refreshLayout.setLoadMore(true);
				loadNews();
			}
			
			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				super.onRefreshLoadMore(materialRefreshLayout);
				// The page number is raised before the request; onFailure lowers it again so the
				// next load-more asks for the same page.
				pageNum++;
				loadNews();
			}
		});
		
		// First load: page 1 with whatever the search field holds, normally empty.
		loadNews();
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// A search restarts at page 1 and turns load-more back on. loadNews reads the
				// search text on every call, so the term also applies to later load-more pages.
				// Returning false lets the editor's default handling run too.
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					pageNum = 1;
					newsList.clear();
					adapter.notifyDataSetChanged();
					refreshLayout.setLoadMore(true);
					loadNews();
					System.out.println("查询****************************");
				}
				return false;
			}
		});
	}
	
	private void loadNews() {
		// A new Retrofit instance and service proxy are built on every call, against the
		// user-management base URL.
		Retrofit retrofit = new Retrofit.Builder()
								.baseUrl(ServerUrls.userManageCnUrl)
								.addConverterFactory(GsonConverterFactory.create())
								.build();
		PetitionApi petitionApi = retrofit.create(PetitionApi.class);
		Call<NewInfo> queryCall;
		switch (type) {
			case 1:
				queryCall = petitionApi.getLawList(searchEdit.getText().toString(), pageNum, pageSize);
				break;
			case 2:
				queryCall = petitionApi.getPublicAffairsList(searchEdit.getText().toString(), pageNum, pageSize);
				break;
			case 3:
				queryCall = petitionApi.getComplainListGuide(searchEdit.getText().toString(), pageNum, pageSize);
				break;
			default:
				Toast.makeText(this, "不被支持的类型", Toast.LENGTH_LONG).show();
				return;
		}
		if (queryCall == null) {
			return;
		}
		queryCall.enqueue(new Callback<NewInfo>() {
			@Override
			public void onFailure(Call<NewInfo> call, Throwable t) {
				// Both spinners are stopped because the callback can't tell whether a refresh or a
				// load-more started the request.
				refreshLayout.finishRefresh();
				refreshLayout.finishRefreshLoadMore();
				Toast.makeText(NewsActivity.this, "网络异常",Toast.LENGTH_LONG).show();
				System.out.println("网络异常");
				// The page that failed is asked for again by the next load-more.
				if (pageNum > 1) {
					pageNum--;
				}
			}
			
			@Override
			public void onResponse(Call<NewInfo> call, Response<NewInfo> response) {
				// A missing body, such as from a non-2xx status, is routed to onFailure with the
				// status code, so spinners stop and the page counter rolls back.
				if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
				refreshLayout.finishRefresh();
				refreshLayout.finishRefreshLoadMore();
				if (response.body().getPageInfo().getRows().size() > 0) {
					recyclerView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
					int size = response.body().getPageInfo().getRows().size();
					for (int i = 0; i < size; i++) {
						NewInfo.NewEnetity row = response.body().getPageInfo().getRows().get(i);
						// Five fields of each row are copied into a fresh entity, and that copy is
						// what goes into the list.
						NewInfo.NewEnetity news = new NewInfo.NewEnetity();
						news.setNewsId(row.getNewsId());
						news.setNewsTitle(row.getNewsTitle());
						news.setNewsContent(row.getNewsContent());
						news.setCreateTime(row.getCreateTime());
						news.setFileUrl(row.getFileUrl());
						newsList.add(news);
						// The adapter is notified once, after the last row, rather than once per
						// row.
						if (i == size-1) {
							adapter.notifyDataSetChanged();
						}
					}
				} else if (newsList.isEmpty()) {
					recyclerView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				
				// With pageSize 20, a page of 7 rows is short, so load-more turns off. A full page
				// of 20 keeps it on, and an empty next page then falls into the branch above.
				if (response.body().getPageInfo().getRows().size() < pageSize) {
					refreshLayout.setLoadMore(false);
				}
			}
		});
	}
}
