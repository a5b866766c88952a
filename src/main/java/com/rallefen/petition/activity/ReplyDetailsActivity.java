/*
 * Shows the details of a Reply passed in the "newInfo" extra, first from the fields the Reply
 * already holds and then updated from a server lookup. onCreate binds the views and hides four
 * detail rows unless the reply's open type is "2". It then starts loadReplyDetails and fills the
 * texts from the Reply. When the lookup returns, the organization name and address parts are
 * copied into that same Reply, and the organization and position views are refreshed.
 */
package com.rallefen.petition.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.petition.api.PetitionApi;
import com.rallefen.petition.api.ServerUrls;
import com.rallefen.petition.enetity.Reply;
import com.rallefen.petition.enetity.ReplyDetails;
import com.xylink.sdk.sample.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReplyDetailsActivity extends AppCompatActivity {
	private TextView titleView;
	private TextView detailsTitleView;
	private LinearLayout line1;
	private TextView createTimeView;
	private LinearLayout line2;
	private TextView releaseView;
	private LinearLayout line3;
	private TextView positionView;
	private LinearLayout line4;
	private TextView contentView;
	private TextView orgView;
	private TextView resultView;

	private Reply reply;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reply_details);

		// The Reply must be present under "newInfo", since its getters are called right away to
		// fill the title.
		reply = (Reply)this.getIntent().getSerializableExtra("newInfo");

		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(reply.getReplyOpenTitle());

		detailsTitleView = (TextView) findViewById(R.id.reply_details_title);
		line1 = (LinearLayout) findViewById(R.id.reply_details_line1);
		createTimeView = (TextView) findViewById(R.id.reply_details_create_time);
		line2 = (LinearLayout) findViewById(R.id.reply_details_line2);
		releaseView = (TextView) findViewById(R.id.reply_details_release);
		line3 = (LinearLayout) findViewById(R.id.reply_details_line3);
		positionView = (TextView) findViewById(R.id.reply_details_position);
		line4 = (LinearLayout) findViewById(R.id.reply_details_line4);
		contentView = (TextView) findViewById(R.id.reply_details_content);
		orgView = (TextView) findViewById(R.id.reply_details_org);
		resultView = (TextView) findViewById(R.id.reply_details_result);

		detailsTitleView.setText(reply.getReplyOpenTitle());
		// The open type is compared as a string. "2" keeps the creation-time, release, position
		// and fourth rows visible, and any other value, such as "1", hides all four.
		if (reply != null && !reply.getReplyOpenType().equals("2")) {
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
		}

		// The request is async and returns at once, so the texts below are set first. The callback
		// later overwrites the organization and fills the position, which gets its text only from
		// the callback.
		loadReplyDetails();
		createTimeView.setText(reply.getComplaintCreateTime());
		releaseView.setText(reply.getCreateTime());
		contentView.setText(reply.getContentHandle());
		orgView.setText(reply.getOrgName());
		resultView.setText(reply.getComplaintResultHandle());
	}
	
	private void loadReplyDetails() {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(ServerUrls.userManageCnUrl)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		PetitionApi petitionApi = retrofit.create(PetitionApi.class);
		// The lookup key is the reply's replyOpenId, and a new Retrofit instance is built for this
		// single call.
		petitionApi.getReplyInfo(reply.getReplyOpenId()).enqueue(new Callback<ReplyDetails>() {

			@Override
			public void onFailure(Call<ReplyDetails> call, Throwable t) {
				Toast.makeText(ReplyDetailsActivity.this, "网络异常",Toast.LENGTH_LONG).show();
				System.out.println("网络异常");
			}

			@Override
			public void onResponse(Call<ReplyDetails> call, Response<ReplyDetails> response) {
				// A missing body goes to onFailure, which shows the network-error toast.
				if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
				// The details object comes from getMsg. Each field is applied only when it is
				// non-null, so missing fields keep the values the passed Reply already had.
				if (response.body().getMsg()!=null) {
					if(response.body().getMsg().getOrgName() != null) {
						reply.setOrgName(response.body().getMsg().getOrgName());
						orgView.setText(reply.getOrgName());
					}
					if(response.body().getMsg().getHappenAddressA() != null) {
						reply.setHappenAddressA(response.body().getMsg().getHappenAddressA());
						// Address part A replaces the position text, and B, C and D are appended
						// with a leading space. A="X", B="Y", D="Z" gives "X Y Z"; with A null and
						// B="Y" the text is " Y".
						positionView.setText(reply.getHappenAddressA());
					}
					// the remaining address parts are appended after the first one
					if(response.body().getMsg().getHappenAddressB() != null) {
						reply.setHappenAddressB(response.body().getMsg().getHappenAddressB());
						positionView.append(" "+reply.getHappenAddressB());
					}
					if(response.body().getMsg().getHappenAddressC() != null) {
						reply.setHappenAddressC(response.body().getMsg().getHappenAddressC());
						positionView.append(" "+reply.getHappenAddressC());
					}
					if(response.body().getMsg().getHappenAddressD() != null) {
						reply.setHappenAddressD(response.body().getMsg().getHappenAddressD());
						positionView.append(" "+reply.getHappenAddressD());
					}
				}
			}
		});
	}
}
