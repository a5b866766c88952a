/*
 * Lets a user read and add consultations for one complaint. loadConsultations fetches the history
 * into a list shared with a RecyclerView adapter. The save button validates the typed content and
 * posts it with complainConsult. On a "200" reply it clears the input, empties the list and
 * reloads, so the new entry appears together with the server's history. The reset button only
 * clears the input; complaintId comes from the intent and is read by both the loader and the save
 * handler.
 */
package com.rallefen.petition.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.petition.api.PetitionApi;
import com.rallefen.petition.api.ServerUrls;
import com.rallefen.petition.enetity.Consultation;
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

public class ConsultationActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ConsultationAdapter adapter;
    /**
     * The backing list is passed by reference to the adapter; it is cleared and refilled after
     * each successful submission.
     */
    private List<ConsultationEnty.data> consultations;

    TextView contentView;
    LinearLayout saveButton;
    LinearLayout resetButton;

    /**
     * Set from the intent extra just before the first load; the save handler reads it at click
     * time.
     */
    private String complaintId;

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
                // The body's code string "200" decides success, independent of the HTTP status.
                if (response.body().getCode().equals("200")) {
                    if (response.body().getData().size() > 0) {
                        int listSize = response.body().getData().size();
                        for (int x = 0; x < listSize; x++) {
                            ConsultationEnty.data source =
                                    response.body().getData().get(x);
                            // Each item's four displayed fields are copied into a new object
                            // before it is appended.
                            ConsultationEnty.data copy = new ConsultationEnty.data();
                            copy.setConsultationContent(source.getConsultationContent());
                            copy.setConsultationTime(source.getConsultationTime());
                            copy.setReplyTime(source.getReplyTime());
                            copy.setReplyContent(source.getReplyContent());
                            consultations.add(copy);
                            // There is one notification after the last item, for example at x = 3
                            // for 4 items; empty data leaves the list unchanged.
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
        this.setContentView(R.layout.activity_consultation);

        this.consultations = new ArrayList<>();
        this.contentView = findViewById(R.id.consultation_content);
        this.recyclerView = findViewById(R.id.consultation_grid);
        this.adapter = new ConsultationAdapter(this, consultations);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(adapter);

        this.saveButton = (LinearLayout) findViewById(R.id.save_btn);
        this.resetButton = (LinearLayout) findViewById(R.id.reset_btn);

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming is used for this check only: whitespace-only input is rejected, but the
                // untrimmed text is what gets sent.
                if (TextUtils.isEmpty(contentView.getText().toString().trim())) {
                    new AlertDialog.Builder(ConsultationActivity.this).setTitle("提示")
                            .setMessage("咨询内容不能为空").setIcon(R.drawable.remind)
                            .create().show();
                    return;
                }

                // A new Retrofit instance is built for each submission.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(ServerUrls.userManageCnUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                PetitionApi loader = retrofit.create(PetitionApi.class);

                Call<Consultation> call =
                        loader.complainConsult(complaintId, contentView.getText().toString());
                call.enqueue(new Callback<Consultation>() {
                    @Override
                    public void onResponse(Call<Consultation> call, Response<Consultation> response) {
                        // A null body goes to this callback's onFailure, which logs and shows the
                        // connection-failure dialog.
                        if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                        if (response.body().getCode().equals("200")) {
                            // Order matters here. Clearing the list and notifying first empties
                            // the screen, then loadConsultations appends the full history again;
                            // without the clear, earlier entries would appear twice.
                            contentView.setText("");
                            Toast.makeText(ConsultationActivity.this, "咨询成功", Toast.LENGTH_LONG).show();
                            consultations.clear();
                            adapter.notifyDataSetChanged();
                            loadConsultations();
                        } else {
                            // A code other than "200" shows a server-error dialog and leaves the
                            // typed content in place, so it can be sent again.
                            new AlertDialog.Builder(ConsultationActivity.this).setTitle("提示")
                                    .setMessage("服务器异常").setIcon(R.drawable.remind)
                                    .create().show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Consultation> call, Throwable t) {
                        System.out.println("连接失败");
                        new AlertDialog.Builder(ConsultationActivity.this).setTitle("提示")
                                .setMessage("连接失败").setIcon(R.drawable.remind)
                                .create().show();
                    }
                });
            }
        });

        this.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the input is cleared; the history list is untouched.
                contentView.setText("");
            }
        });

        this.complaintId = getIntent().getStringExtra("complaintId");

        this.loadConsultations();
    }
}
