/*
 * Shows one news item handed over as the "newInfo" extra. The title and publish time come from the
 * extra; then the full HTML body and attachment URL are fetched by news id and written into that
 * same object. The download link is hidden when the fetched item has no file URL. Otherwise, a tap
 * hands the file to the system DownloadManager for the public Downloads folder.
 */
package com.rallefen.petition.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.petition.api.PetitionApi;
import com.rallefen.petition.api.ServerUrls;
import com.rallefen.petition.enetity.NewDetails;
import com.rallefen.petition.enetity.NewInfo;
import com.xylink.sdk.sample.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NewDetailsActivity extends AppCompatActivity {

    private TextView titleView;
    private TextView detailTitleView;
    private TextView createTimeView;
    private TextView contentView;
    private TextView downloadView;
    /**
     * Comes from the intent and is mutated by loadDetails. Its fileUrl stays as delivered in the
     * extra until the details response replaces it.
     */
    private NewInfo.NewEnetity newInfo;

    /**
     * Must run after contentView and downloadView are bound, since onResponse writes to both. A
     * missing body or data leaves the screen unchanged, and a network error only shows a toast.
     */
    private void loadDetails(){

        Retrofit retrofit=new Retrofit.Builder()
                .baseUrl(ServerUrls.userManageCnUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        PetitionApi api=retrofit.create(PetitionApi.class);
        Call<NewDetails> call=api.getNewsInfoById(newInfo.getNewsId());

        call.enqueue(new Callback<NewDetails>() {
            @Override
            public void onResponse(Call<NewDetails> call, Response<NewDetails> response) {
                if(response.body()!=null && response.body().getData()!=null) {
                    newInfo.setNewsContent(response.body().getData().getNewsContent());
                    // With a null image getter and tag handler, embedded images are not loaded and
                    // unknown tags get the default handling.
                    contentView.setText(Html.fromHtml(newInfo.getNewsContent(),null,null));
                    newInfo.setFileUrl(response.body().getData().getFileUrl());
                    if(response.body().getData().getFileUrl()==null){
                        downloadView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<NewDetails> call, Throwable t) {
                Toast.makeText(NewDetailsActivity.this,"网络异常",Toast.LENGTH_LONG).show();
                System.out.println("网络异常");
            }
        });
    }
    /**
     * The file name is built from the news title and the URL's last-dot suffix. For example,
     * ".../docs/report.v2.pdf" with the title "Q1/Q2" gives "Q1_Q2.pdf". With no dot, lastIndexOf
     * gives -1, so the whole URL becomes the extension, with its slashes turned into underscores.
     */
    private void downloadFile(){

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(newInfo.getFileUrl()));
        String url = newInfo.getFileUrl();
        String extension = fileNamePart(url.substring(url.lastIndexOf(".") + 1));
        String fileTitle = fileNamePart(newInfo.getNewsTitle());
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileTitle+"."+extension);//参数二：文件名 参数一：文件夹
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    /**
     * Replaces both path separators with '_' so the name stays a single segment inside Downloads.
     * String.valueOf turns null into the text "null".
     */
    private static String fileNamePart(String value) {
        return String.valueOf(value).replace('/', '_').replace('\\', '_');
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_details);

        newInfo = (NewInfo.NewEnetity) getIntent().getSerializableExtra("newInfo");
        titleView = findViewById(R.id.tv_title);
        titleView.setText(newInfo.getNewsTitle());

        detailTitleView = findViewById(R.id.news_detail_title);
        detailTitleView.setText(newInfo.getNewsTitle());

        createTimeView = findViewById(R.id.news_detail_create_time);
        createTimeView.setText("发布日期："+newInfo.getCreateTime());

        contentView = findViewById(R.id.news_detail_content);
        downloadView = findViewById(R.id.news_detail_download);
        loadDetails();

        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time because fileUrl can still be null until the details response
                // arrives.
                if(newInfo==null){
                    return;
                }
                if(newInfo.getFileUrl()==null){
                    return;
                }
                downloadFile();
            }
        });
    }

}
