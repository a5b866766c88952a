/*
 * Shows the result of one complaint from values passed in the starting intent and lets the user
 * switch e-mail reminders, open the receipt, consult and evaluate. onCreate binds the views, fills
 * them from the extras and sets click listeners that use the final locals complaintId, dataFlag
 * and evaluateType taken from the same intent. Turning the reminder on asks the server. If the
 * answer has no e-mail address, the reminder is cancelled through cancelEmailRemind and the box is
 * unchecked; turning it off calls cancelEmailRemind straight away. dataFlag decides the status
 * text, which consultation screen opens and whether evaluation is allowed.
 */
package com.rallefen.petition.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.petition.api.PetitionApi;
import com.rallefen.petition.api.ServerUrls;
import com.rallefen.petition.enetity.Email;
import com.xylink.sdk.sample.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ResultActivity extends AppCompatActivity {
    TextView receiveUnit;//受理单位
    TextView selectTime;//查询时间
    TextView happenAddress;
    TextView complaintContent;//发生事件
    TextView complaintResult;//处理状态
    TextView receiptNum;
    LinearLayout consultingLayout;//咨询
    LinearLayout evaluateLayout;//评价
    TextView evaluateContent;
    TextView resultDetail;
    CheckBox emailCheckBox;

    /**
     * Asks the server to stop e-mail reminders for the complaint. Both outcomes are only logged,
     * so callers update the box and show messages themselves without waiting for the answer.
     */
    private void cancelEmailRemind(String complaintId){
        new Retrofit.Builder()
                .baseUrl(ServerUrls.userManageCnUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PetitionApi.class)
                .cancelAcceptRemind(complaintId)
                .enqueue(new Callback<Email>() {
                    @Override
                    public void onFailure(Call<Email> call, Throwable t) {
                        System.out.println("连接失败");
                    }

                    @Override
                    public void onResponse(Call<Email> call, Response<Email> response) {
                        System.out.println("由于没有邮箱，取消邮件提醒！");
                    }
                });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        receiveUnit= (TextView) findViewById(R.id.receive_unit);
        selectTime= (TextView) findViewById(R.id.select_time);
        happenAddress= (TextView) findViewById(R.id.happend_adress);
        complaintContent= (TextView) findViewById(R.id.complaint_content);
        complaintResult= (TextView) findViewById(R.id.complaint_result);
        receiptNum= (TextView) findViewById(R.id.select_receiptNum);
        consultingLayout= (LinearLayout) findViewById(R.id.complaint_consulting);
        evaluateLayout= (LinearLayout) findViewById(R.id.complaint_evaluate);
        evaluateContent= (TextView) findViewById(R.id.complaint_evaluate_content);
        emailCheckBox= (CheckBox) findViewById(R.id.evaluate_is_send_email);
        resultDetail= (TextView) findViewById(R.id.complaint_result1);

        Intent intent = getIntent();
        String mReceiptNum = intent.getStringExtra("receiptNum");//回执号；
        String happenAddressA = intent.getStringExtra("happenAddressA");
        String happenAddressB = intent.getStringExtra("happenAddressB");
        String happenAddressC = intent.getStringExtra("happenAddressC");
        String happenAddressD = intent.getStringExtra("happenAddressD");
        intent.getStringExtra("createTime");
        String mComplaintContent = intent.getStringExtra("complaintContent");//发生事件
        String mComplaintResult = intent.getStringExtra("complaintResult");
        final String complaintId = intent.getStringExtra("complaintId");
        // The box is checked only when the accepedRemind extra is "1"; for any other value it is
        // left as it is.
        if(intent.getStringExtra("accepedRemind").toString().equals("1")){
            emailCheckBox.setChecked(true);
        }
        // dataFlag defaults to 1 when absent, which shows the in-progress status and blocks
        // evaluation.
        final int dataFlag =intent.getIntExtra("dataFlag", 1);
        Date now = new Date();
        // selectTime shows the moment this screen opened, as year-month-day and
        // hours:minutes:seconds on the 24-hour clock, taken from the device clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        receiveUnit.setText(mReceiptNum);
        selectTime.setText(sdf.format(now));
        // The four address parts are joined with single spaces. A missing part appears as the text
        // "null", because Java string concatenation renders null references that way.
        happenAddress.setText(happenAddressA + " " + happenAddressB + " " + happenAddressC + " " + happenAddressD);
        resultDetail.setText(mComplaintResult);
        // 0 and 1 share the in-progress text, while 2 and 3 each have their own text; any other
        // value leaves the view unchanged.
        switch (dataFlag){
            case 0:
            case 1:
                complaintResult.setText("处理中");
                break;
            case 2:
                complaintResult.setText("已处理");
                break;
            case 3:
                complaintResult.setText("不予处理");
                break;
        }
        final String evaluateType = intent.getStringExtra("evaluateType");
        // Evaluation types 0, 1 and 2 all count as already evaluated, both here and in the
        // evaluate click handler below.
        if(evaluateType.equals("0") || evaluateType.equals("1") || evaluateType.equals("2")){
            evaluateContent.setText("已评价");
        }
        complaintContent.setText(mComplaintContent);
        emailCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state when onClick runs, so a checked box means
                // the user has just asked for reminders.
                if(emailCheckBox.isChecked()){
                    new Retrofit.Builder()
                            .baseUrl(ServerUrls.userManageCnUrl)
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                            .create(PetitionApi.class)
                            .updateAcceptRemind(complaintId)
                            .enqueue(new Callback<Email>() {
                                @Override
                                public void onFailure(Call<Email> call, Throwable t) {
                                    System.out.println("连接失败");
                                    // The reminder was not switched on, so the box says so.
                                    emailCheckBox.setChecked(false);
                                    Toast.makeText(ResultActivity.this,"连接失败",Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onResponse(Call<Email> call, Response<Email> response) {
                                    // A response without a body goes through onFailure, which
                                    // unchecks the box and shows the connection toast.
                                    if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                                    String email = response.body().getEmail();
                                    System.out.println(response.body().getEmail());
                                    // A null e-mail means the complaint has no address to send to:
                                    // a dialog explains this, the reminder is cancelled again and
                                    // the box is unchecked.
                                    if(email==null){
                                        AlertDialog noEmailDialog = new AlertDialog.Builder(ResultActivity.this)
                                                .setTitle("提示")//标题
                                                .setMessage("由于您在信访投诉时未添加邮箱，所以此处不能接受邮件提醒。")//内容
                                                .setIcon(R.drawable.remind)//图标
                                                .create();
                                        noEmailDialog.show();
                                        cancelEmailRemind(complaintId);
                                        emailCheckBox.setChecked(false);
                                    }else{
                                        Toast.makeText(ResultActivity.this,"已添加邮件提醒！",Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                }

                else {
                    // The toast appears before the cancel request finishes and is shown even if
                    // that request fails, since cancelEmailRemind only logs its outcome.
                    cancelEmailRemind(complaintId);
                    Toast.makeText(ResultActivity.this,"已取消邮件提醒！",Toast.LENGTH_LONG).show();
                }
            }
        });
        receiptNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ReceiptActivity gets the receipt number taken from the intent and the fixed
                // params value "2".
                Intent intent= new Intent(ResultActivity.this,ReceiptActivity.class);
                intent.putExtra("receipt",mReceiptNum);
                intent.putExtra("params","2");
                startActivity(intent);
            }
        });
        consultingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Complaints still in progress, dataFlag 0 or 1, go to ConsultationActivity; every
                // other value goes to ConsulrationsActivity. Both get the complaint id and
                // dataFlag.
                if(dataFlag==1 || dataFlag==0){
                    intent = new Intent(ResultActivity.this, ConsultationActivity.class);
                }else{
                    intent = new Intent(ResultActivity.this, ConsulrationsActivity.class);
                }
                intent.putExtra("complaintId", complaintId);
                intent.putExtra("dataFlag", dataFlag);
                startActivity(intent);
            }
        });
        evaluateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: an existing evaluation blocks first, then an
                // unfinished complaint. Only a finished complaint that has no evaluation opens
                // EvaluateActivity.
                if (evaluateType.equals("0") || evaluateType.equals("1") || evaluateType.equals("2")){
                    Toast.makeText(ResultActivity.this,"已评价！",Toast.LENGTH_LONG).show();
                }else{
                    if(dataFlag==0 || dataFlag==1){
                        Toast.makeText(ResultActivity.this,"信访处理完成，方可进行评价！",Toast.LENGTH_LONG).show();
                    }else{
                        Intent intent= new Intent(ResultActivity.this,EvaluateActivity.class);
                        intent.putExtra("complaintId",complaintId);
                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);
                        // Started for a result with request code 0. The empty bundle adds no
                        // extras, so complaintId is the only value passed.
                        startActivityForResult(intent,0);
                    }
                }
            }
        });
    }
}
