/*
 * Shows the consultation history of one complaint, chosen by the complaintId intent extra, in a
 * vertical RecyclerView. onCreate creates the backing list and the adapter before starting the
 * load, because the asynchronous callback appends to that same list and then notifies the adapter.
 * Nothing appears until the response arrives, and failures only print to standard output.
 */
package com.rallefen.petition.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.rallefen.petition.api.PetitionApi;
import com.rallefen.petition.api.ServerUrls;
import com.rallefen.petition.enetity.ConsultationEnty;
import com.rallefen.petition.utils.ConsultationAdapter;
import com.xylink.sdk.sample.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConsulrationsActivity extends AppCompatActivity {

    /**
     * Read from the intent before loadConsultations, which sends it to getComplainConsultResult.
     */
    private String complaintId;
    private RecyclerView recyclerView;
    private ConsultationAdapter adapter;
    /**
     * Owned here and shared by reference with the adapter, so appended items show up after
     * notifyDataSetChanged.
     */
    private List<ConsultationEnty.data> consultations;

    private void loadConsultations() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerUrls.userManageCnUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        PetitionApi loader = retrofit.create(PetitionApi.class);

        Call<ConsultationEnty> call = loader.getComplainConsultResult(complaintId);
        call.enqueue(new Callback<ConsultationEnty>() {
            @Override
            public void onResponse(Call<ConsultationEnty> call, Response<ConsultationEnty> response) {
                // A null body is passed to onFailure with the HTTP code, which only logs.
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                // The body's own code is compared as the string "200", apart from the HTTP status.
                if (response.body().getCode().equals("200")) {
                    if (response.body().getData().size() > 0) {
                        int listSize = response.body().getData().size();
                        for (int x = 0; x < listSize; x++) {
                            ConsultationEnty.data source =
                                    response.body().getData().get(x);
                            // Only content, consultation time, reply time and reply content are
                            // copied into a fresh object per item.
                            ConsultationEnty.data copy = new ConsultationEnty.data();
                            copy.setConsultationContent(source.getConsultationContent());
                            copy.setConsultationTime(source.getConsultationTime());
                            copy.setReplyTime(source.getReplyTime());
                            copy.setReplyContent(source.getReplyContent());
                            consultations.add(copy);
                            // The adapter is notified once, after the last item: with 3 items that
                            // happens at x = 2. Empty data skips notification entirely.
                            if (x == listSize - 1) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    System.out.println("获取历史咨询内容失败");
                }
            }

            @Override
            public void onFailure(Call<ConsultationEnty> call, Throwable t) {
                System.out.println("连接失败");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_consulrations);
        this.consultations = new ArrayList<>();
        this.recyclerView = findViewById(R.id.consultation_grid);
        this.adapter = new ConsultationAdapter(this, consultations);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(adapter);

        complaintId = getIntent().getStringExtra("complaintId");

        this.loadConsultations();

    }
}
