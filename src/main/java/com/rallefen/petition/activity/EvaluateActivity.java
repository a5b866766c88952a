/*
 * Collects a satisfaction rating and a written evaluation for one complaint and submits them with
 * complainEvaluate. Three clickable rows each pair with a radio button. Clicking a row or checking
 * its radio sets the rating string to "0", "1" or "2" for options one to three, and uncheckOthers
 * unchecks the other two so at most one stays checked. The activity is its own click and check
 * listener, dispatching on view IDs. A "200" reply opens MainActivity; other replies and network
 * failures are reported while staying on this screen.
 */
package com.rallefen.petition.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.rallefen.petition.api.PetitionApi;
import com.rallefen.petition.api.ServerUrls;
import com.rallefen.petition.enetity.Consultation;
import com.xylink.sdk.sample.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EvaluateActivity extends AppCompatActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout option1Layout;
    private LinearLayout option2Layout;
    private LinearLayout option3Layout;
    private RadioButton option1Radio;
    private RadioButton option2Radio;
    private RadioButton option3Radio;
    private EditText contentInput;
    private CheckBox sendEmailCheckBox;
    private LinearLayout saveButton;
    private LinearLayout resetButton;

    private String complaintId;
    /**
     * Sent as-is to the server. It starts at "1", the value that option two maps to, until a row
     * or radio changes it.
     */
    private String rating = "1";

    private void submitEvaluation() {
        System.out.println(this.rating);
        // Content is checked before the rating. Whitespace-only text fails the check, but the
        // untrimmed text is what gets sent.
        if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
            Toast.makeText(EvaluateActivity.this, "请认真填写评价内容", Toast.LENGTH_LONG).show();
            return;
        }
        if(this.rating == null){
            Toast.makeText(this,"请选择满意度", Toast.LENGTH_LONG).show();
            return;
        }
         Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerUrls.userManageCnUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        PetitionApi loader = retrofit.create(PetitionApi.class);

        // The reply is parsed into the same Consultation type the consultation screen uses, and
        // only its code is read.
        Call<Consultation> call = loader.complainEvaluate(complaintId, contentInput.getText().toString(), this.rating);
        call.enqueue(new Callback<Consultation>() {
            @Override
            public void onResponse(Call<Consultation> call, Response<Consultation> response) {
                // A null body goes to onFailure, which shows the network-error toast.
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                if (response.body().getCode().equals("200")) {
                    Toast.makeText(EvaluateActivity.this, "评价成功", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(EvaluateActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(EvaluateActivity.this).setTitle("提示")
                            .setMessage("评价失败，请稍后再试").setIcon(R.drawable.remind)
                            .create().show();
                }
            }

            @Override
            public void onFailure(Call<Consultation> call, Throwable t) {
                Toast.makeText(EvaluateActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The option whose radio ID equals selectedId is left alone. View.NO_ID matches none, so
     * passing it clears all three. The isChecked guard skips setChecked on buttons that are
     * already unchecked.
     */
    private void uncheckOthers(int selectedId) {
        if (R.id.evaluate_checkbox1 != selectedId && this.option1Radio.isChecked()) {
            this.option1Radio.setChecked(false);
        }
        if (R.id.evaluate_checkbox2 != selectedId && this.option2Radio.isChecked()) {
            this.option2Radio.setChecked(false);
        }
        if (R.id.evaluate_checkbox3 != selectedId && this.option3Radio.isChecked()) {
            this.option3Radio.setChecked(false);
        }
    }

    private void resetForm(){
        // All options are cleared, then option one is checked; that check fires onCheckedChanged,
        // which sets the rating to "0".
        uncheckOthers(View.NO_ID);
        this.contentInput.setText("");
        this.option1Radio.setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored, so the setChecked(false) calls from uncheckOthers neither
        // change the rating nor recurse.
        if (!isChecked) {
            return;
        }

        uncheckOthers(buttonView.getId());
        // The mapping is checkbox1 to "0", checkbox2 to "1" and checkbox3 to "2", the same as in
        // onClick.
        switch (buttonView.getId()) {
            case R.id.evaluate_checkbox1:
                this.rating = "0";
                break;
            case R.id.evaluate_checkbox2:
                this.rating = "1";
                break;
            case R.id.evaluate_checkbox3:
                this.rating = "2";
                break;
        }
    }


    /**
     * A row tap sets the rating and checks the row's radio. If that radio was unchecked,
     * setChecked fires onCheckedChanged, which sets the same rating and unchecks the others; the
     * uncheckOthers call at the end covers the already-checked case. Save and reset return early,
     * so no unchecking runs for them, and unknown IDs are ignored.
     */
    @Override
    public void onClick(View v) {
        int selectedId;
        switch (v.getId()) {
            case R.id.evaluate_check1:
                this.rating = "0";
                this.option1Radio.setChecked(true);
                selectedId = R.id.evaluate_checkbox1;
                break;
            case R.id.evaluate_check2:
                this.rating = "1";
                this.option2Radio.setChecked(true);
                selectedId = R.id.evaluate_checkbox2;
                break;
            case R.id.evaluate_check3:
                this.rating = "2";
                this.option3Radio.setChecked(true);
                selectedId = R.id.evaluate_checkbox3;
                break;
            case R.id.evaluate_save:
                this.submitEvaluation();
                return;
            case R.id.evaluate_reset:
                this.resetForm();
                return;
            default:
                return;
        }
        uncheckOthers(selectedId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_evaluate);

        this.complaintId = getIntent().getStringExtra("complaintId");

        this.option1Layout = (LinearLayout) findViewById(R.id.evaluate_check1);
        this.option1Radio = (RadioButton) findViewById(R.id.evaluate_checkbox1);
        this.option2Layout = (LinearLayout) findViewById(R.id.evaluate_check2);
        this.option2Radio = (RadioButton) findViewById(R.id.evaluate_checkbox2);
        this.option3Layout = (LinearLayout) findViewById(R.id.evaluate_check3);
        this.option3Radio = (RadioButton) findViewById(R.id.evaluate_checkbox3);

        this.contentInput = findViewById(R.id.evaluate_content);
        this.sendEmailCheckBox = (CheckBox) findViewById(R.id.evaluate_is_send_email);

        this.saveButton = (LinearLayout) findViewById(R.id.evaluate_save);
        this.resetButton = (LinearLayout) findViewById(R.id.evaluate_reset);

        // Rows and action buttons are routed to onClick, and radios to onCheckedChanged, all on
        // this activity.
        this.option1Layout.setOnClickListener(this);
        this.option2Layout.setOnClickListener(this);
        this.option3Layout.setOnClickListener(this);
        this.option1Radio.setOnCheckedChangeListener(this);
        this.option2Radio.setOnCheckedChangeListener(this);
        this.option3Radio.setOnCheckedChangeListener(this);
        this.saveButton.setOnClickListener(this);
        this.resetButton.setOnClickListener(this);
    }
}
