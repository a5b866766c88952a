/*
 * Builds a list backed by one shared ArrayList, then asks the server once for the complaints filed
 * with the saved phone and id number. The response is appended to that list and the adapter is
 * refreshed. The list or the empty view is then shown depending on whether anything was received.
 * A tap opens ReceiptActivity with the tapped row's receipt number.
 */
package com.rallefen.petition.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rallefen.petition.api.PetitionApi;
import com.rallefen.petition.api.ServerUrls;
import com.rallefen.petition.enetity.BillComplaintEnty;
import com.rallefen.petition.utils.BillComplaintAdapter;
import com.xylink.sdk.sample.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 回单展示：列出用本机保存的手机号和身份证号（"user" 中的 "iphone"、"idcard"）提交的投诉，
 * 点击一条打开它的回执二维码。
 */
public class BillPresentationActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private BillComplaintAdapter adapter;
    /**
     * The same instance is handed to the adapter, so adding to it here and calling
     * notifyDataSetChanged is what makes new rows appear; replacing the reference would detach the
     * adapter.
     */
    private List<BillComplaintEnty.data> bills;

    /**
     * Builds a fresh Retrofit per call against the main server address, with Gson turning the JSON
     * body into BillComplaintEnty.
     */
    private void loadBills() {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerUrls.userManageCnUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PetitionApi api = retrofit.create(PetitionApi.class);
        // A missing phone or id number is sent as an empty string rather than left out.
        Call<BillComplaintEnty> call = api.selectComplainByPhone(sp.getString("iphone", ""), sp.getString("idcard", ""));
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so views can be touched here directly.
        call.enqueue(new Callback<BillComplaintEnty>() {
            @Override
            public void onResponse(Call<BillComplaintEnty> call, Response<BillComplaintEnty> response) {
                // Rows are appended only when the code string equals "200" and data is present;
                // otherwise the list keeps what it had, and the visibility check below still runs.
                if (response.body().getCode().equals("200") && response.body().getData() != null) {
                    bills.addAll(response.body().getData());
                    adapter.notifyDataSetChanged();
                }
                // 没有回单时显示空页面
                if (bills.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<BillComplaintEnty> call, Throwable t) {
                // On failure neither view's visibility is changed, so the screen stays as the
                // layout first set it.
                System.out.println("连接失败");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_presentation);
        // Must exist before the adapter is created and before loadBills, since both the adapter
        // and the callback use this one list.
        bills = new ArrayList<>();
        recyclerView = findViewById(R.id.rv_bill);
        emptyView = findViewById(R.id.view_empty);
        adapter = new BillComplaintAdapter(this, bills);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BillComplaintAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                Intent intent = new Intent(BillPresentationActivity.this, ReceiptActivity.class);
                // Reads the row from the shared list at tap time, so the position must index the
                // same list the adapter shows.
                intent.putExtra("receipt", bills.get(position).getReceiptNum());
                intent.putExtra("params", "2");
                startActivity(intent);
            }
        });
        // Called last, after the adapter is attached, because the response callback notifies the
        // adapter.
        loadBills();
    }
}
