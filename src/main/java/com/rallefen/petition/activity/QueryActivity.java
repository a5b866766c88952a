/*
 * Looks up a complaint by the text in the receipt field, optionally together with a password, and
 * opens ResultActivity with the complaint's details. The button click copies both fields into
 * receiptUnit and password. It then starts a new thread running one of two runnables, chosen by
 * whether the password is empty, and each runnable hands those fields to its query method. Both
 * query methods build a Retrofit client, enqueue a call and handle the same response codes. "200"
 * opens ResultActivity, "201" shows the server's message, and "800" shows a fixed database-error
 * dialog. Only the receipt-only path also stores the phone and ID card number in the "user"
 * preferences.
 */
package com.rallefen.petition.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rallefen.petition.api.PetitionApi;
import com.rallefen.petition.api.ServerUrls;
import com.rallefen.petition.enetity.MainComplaint;
import com.rallefen.videopetition.MyApplication;
import com.xylink.sdk.sample.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QueryActivity extends AppCompatActivity  {

	EditText receiptUnitEdit;
	EditText passwordEdit;
	Button selectButton;
	/**
	 * Set on the UI thread just before the worker thread starts, and read by the runnables when
	 * they run rather than passed to them.
	 */
	String receiptUnit;
	String password;

	private MyApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (MyApplication) getApplicationContext();
		
		setContentView(R.layout.activity_query);

		receiptUnitEdit =(EditText)findViewById(R.id.receipt_unit);
		passwordEdit =(EditText)findViewById(R.id.select_password);
		// Masks the typed password characters on screen.
		PasswordTransformationMethod passwordMask = PasswordTransformationMethod.getInstance();
        passwordEdit.setTransformationMethod(passwordMask);
        
		selectButton =(Button)findViewById(R.id.btn_select);
		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					receiptUnit = receiptUnitEdit.getText().toString();
					password = passwordEdit.getText().toString();
					Thread thread;
					// An empty password selects the receipt-only query; any non-empty password,
					// for example "1234", selects the combined query.
					if (password.length() == 0) {
						thread = new Thread(queryByReceiptRunnable);
					} else {
						thread = new Thread(queryByReceiptAndPasswordRunnable);
					}
					// The thread only builds and enqueues the call; enqueue returns at once.
					// Retrofit on Android delivers callbacks on the main thread, which is where
					// the dialogs and startActivity below run.
					thread.start();
				} catch (Exception e) {
				}
			}
		});
		
	}

	/**
	 * Both runnables are fields created once with the activity and reused on every click.
	 */
	Runnable queryByReceiptRunnable = new Runnable() {
		@Override
		public void run() {
			queryByReceipt(receiptUnit);
		}
	};
	
	Runnable queryByReceiptAndPasswordRunnable = new Runnable() {
		@Override
		public void run() {
			queryByReceiptAndPassword(receiptUnit, password);
		}
	};
	
	/**
	 * Queries by receipt alone through selectComplain. On "200" it also saves the complainant's
	 * phone and idcard, which the password variant does not do.
	 */
	private void queryByReceipt(String unit) {
		Retrofit retrofit = new Retrofit.Builder()
								.baseUrl(ServerUrls.userManageCnUrl)
								.addConverterFactory(GsonConverterFactory.create())
								.build();
		PetitionApi api = retrofit.create(PetitionApi.class);
		Call<MainComplaint> call = api.selectComplain(unit);
		call.enqueue(new Callback<MainComplaint>() {
			@Override
			public void onFailure(Call<MainComplaint> queryCall, Throwable t) {
				System.out.println("连接失败");
				new AlertDialog.Builder(QueryActivity.this)
				.setTitle("提示")
				.setMessage("连接失败！")
				.setIcon(R.drawable.remind)
				.create()
				.show();
			}
			@Override
			public void onResponse(Call<MainComplaint> queryCall,
					Response<MainComplaint> response) {
				// A missing body is treated as a failure, so the user sees the connection-failed
				// dialog, and the HTTP code goes into the exception.
				if (response.body() == null) { onFailure(queryCall, new IOException("HTTP " + response.code())); return; }
				// The code is compared as a string. Codes other than "200", "201" and "800" fall
				// through with no feedback to the user.
				if (response.body().getCode().equals("200")) {
					MainComplaint complaint =response.body();
					System.out.println(complaint.getData());
					// commit writes the values synchronously, under the keys "iphone" and
					// "idcard", before ResultActivity is started.
					SharedPreferences sharedPreferences = getSharedPreferences("user",MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					String iphone = complaint.getData().getPhone();
					String idcard = complaint.getData().getIdcard();
                    editor.putString("iphone", iphone);
                    editor.putString("idcard", idcard);
                    editor.commit();
					
					Intent intent = new Intent(QueryActivity.this,ResultActivity.class);
					// Every string extra is turned from null into "", so ResultActivity never gets
					// null for these keys; dataFlag is passed unchanged. The key "accepedRemind"
					// is used exactly as spelled and must be read that way.
					intent.putExtra("receiptNum", complaint.getData().getReceiptNum()==null?"":complaint.getData().getReceiptNum());
					intent.putExtra("happenAddressA", complaint.getData().getHappenAddressA()==null?"":complaint.getData().getHappenAddressA());
					intent.putExtra("happenAddressB", complaint.getData().getHappenAddressB()==null?"":complaint.getData().getHappenAddressB());
					intent.putExtra("happenAddressC", complaint.getData().getHappenAddressC()==null?"":complaint.getData().getHappenAddressC());
					intent.putExtra("happenAddressD", complaint.getData().getHappenAddressD()==null?"":complaint.getData().getHappenAddressD());
					intent.putExtra("dataFlag", complaint.getData().getDataFlag());
					intent.putExtra("createTime", complaint.getData().getCreateTime()==null?"":complaint.getData().getCreateTime());
					intent.putExtra("complaintContent", complaint.getData().getComplaintContent()==null?"":complaint.getData().getComplaintContent());
					intent.putExtra("complaintId", complaint.getData().getComplaintId()==null?"":complaint.getData().getComplaintId());
					intent.putExtra("evaluateType", complaint.getData().getEvaluateType()==null?"":complaint.getData().getEvaluateType());
					intent.putExtra("accepedRemind", complaint.getData().getAcceptRemind()==null?"":complaint.getData().getAcceptRemind());
					intent.putExtra("complaintResult", complaint.getData().getComplaintResult()==null?"":complaint.getData().getComplaintResult());
					startActivity(intent);
				} else if (response.body().getCode().equals("201")) {
					new AlertDialog.Builder(QueryActivity.this)
					.setTitle("提示")
					.setMessage(response.body().getMsg())
					.setIcon(R.drawable.remind)
					.create()
					.show();
				} else if (response.body().getCode().equals("800")) {
					new AlertDialog.Builder(QueryActivity.this)
					.setTitle("提示")
					.setMessage("服务器端数据库异常！")
					.setIcon(R.drawable.remind)
					.create()
					.show();
				}
			}
		});
	}
	
	/**
	 * The same flow through selectComplainByPassword, with receipt and password sent together and
	 * nothing written to preferences.
	 */
	private void queryByReceiptAndPassword(String unit, String password) {
		
		Retrofit retrofit = new Retrofit.Builder()
								.baseUrl(ServerUrls.userManageCnUrl)
								.addConverterFactory(GsonConverterFactory.create())
								.build();
		PetitionApi api = retrofit.create(PetitionApi.class);
		Call<MainComplaint> call = api.selectComplainByPassword(unit, password);
		call.enqueue(new Callback<MainComplaint>() {
			@Override
			public void onFailure(Call<MainComplaint> queryCall, Throwable t) {
				System.out.println("连接失败");
				new AlertDialog.Builder(QueryActivity.this)
				.setTitle("提示")
				.setMessage("连接失败！")
				.setIcon(R.drawable.remind)
				.create()
				.show();
			}
			
			@Override
			public void onResponse(Call<MainComplaint> queryCall,
					Response<MainComplaint> response) {
				if (response.body() == null) { onFailure(queryCall, new IOException("HTTP " + response.code())); return; }
				if (response.body().getCode().equals("200")) {
					MainComplaint complaint =response.body();
					System.out.println(complaint.getData());
					
					// The same keys and null handling as in queryByReceipt. The two lists have to
					// stay in step with what ResultActivity reads.
					Intent intent = new Intent(QueryActivity.this,ResultActivity.class);
					intent.putExtra("receiptNum", complaint.getData().getReceiptNum()==null?"":complaint.getData().getReceiptNum());
					intent.putExtra("happenAddressA", complaint.getData().getHappenAddressA()==null?"":complaint.getData().getHappenAddressA());
					intent.putExtra("happenAddressB", complaint.getData().getHappenAddressB()==null?"":complaint.getData().getHappenAddressB());
					intent.putExtra("happenAddressC", complaint.getData().getHappenAddressC()==null?"":complaint.getData().getHappenAddressC());
					intent.putExtra("happenAddressD", complaint.getData().getHappenAddressD()==null?"":complaint.getData().getHappenAddressD());
					intent.putExtra("dataFlag", complaint.getData().getDataFlag());
					intent.putExtra("createTime", complaint.getData().getCreateTime()==null?"":complaint.getData().getCreateTime());
					intent.putExtra("complaintContent", complaint.getData().getComplaintContent()==null?"":complaint.getData().getComplaintContent());
					intent.putExtra("complaintId", complaint.getData().getComplaintId()==null?"":complaint.getData().getComplaintId());
					intent.putExtra("evaluateType", complaint.getData().getEvaluateType()==null?"":complaint.getData().getEvaluateType());
					intent.putExtra("accepedRemind", complaint.getData().getAcceptRemind()==null?"":complaint.getData().getAcceptRemind());
					intent.putExtra("complaintResult", complaint.getData().getComplaintResult()==null?"":complaint.getData().getComplaintResult());
					startActivity(intent);
				} else if (response.body().getCode().equals("201")) {
					new AlertDialog.Builder(QueryActivity.this)
					.setTitle("提示")
					.setMessage(response.body().getMsg())
					.setIcon(R.drawable.remind)
					.create()
					.show();
				} else if (response.body().getCode().equals("800")) {
					new AlertDialog.Builder(QueryActivity.this)
					.setTitle("提示")
					.setMessage("服务器端数据库异常！")
					.setIcon(R.drawable.remind)
					.create()
					.show();
				}
			}
		});
	}
}
