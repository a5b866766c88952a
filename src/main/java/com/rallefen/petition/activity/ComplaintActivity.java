/*
 * Collects a petitioner's personal details and address on a form, checks them and forwards them as
 * intent extras to ComplaintNextActivity. onCreate binds the views, starts an asynchronous fetch
 * of complaint organisations into two parallel lists, and attaches four listeners. The next button
 * validates and forwards the form. The ID-card field fills birthday and sex when it loses focus,
 * and the phone field checks its length on focus loss. The region view opens an address popup
 * whose selection fills the region name and three ID views, which the next button reads back at
 * submit time; a permission result can also open the system image picker.
 */
package com.rallefen.petition.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.petition.api.PetitionApi;
import com.rallefen.petition.api.ServerUrls;
import com.rallefen.petition.enetity.Place;
import com.rallefen.petition.utils.AddressPopupWindow;
import com.rallefen.petition.utils.IdCardParser;
import com.rallefen.videopetition.MyApplication;
import com.xylink.sdk.sample.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ComplaintActivity extends AppCompatActivity {
    /**
     * Fully qualified name of MainActivity, taken once from the class literal.
     */
    public static final String mainActivityName = MainActivity.class.getName();
    EditText nameInput;
    EditText phoneInput;
    EditText idCardInput;
    EditText emailInput;
    EditText zipCodeInput;
    EditText companyInput;
    TextView addressAView;
    /**
     * Region text comes from the address popup's onAddressSelected; on submit it is prefixed to
     * addressBInput's text to build the full address.
     */
    EditText addressBInput;

    ScrollView scrollView;
    Button nextButton;

    // 地址ID
    TextView addressAIdView;
    /**
     * These three views hold the IDs reported by the address popup with the region name, and are
     * forwarded as complaintAddressAId, BId and CId.
     */
    TextView addressBIdView;
    TextView addressCIdView;

    /**
     * Both are filled from the ID-card parser when the ID field loses focus; sexView holds "男" or
     * "女" and is turned into 1 or 2 on submit.
     */
    TextView birthdayView;
    TextView sexView;


    /**
     * orgNames and orgIds are parallel: index i in each describes the same organisation. Both stay
     * null until loadOrganizations receives a non-null body.
     */
    private List<String> orgNames; // 信访机构名
    private List<String> orgIds; // 信访机构ID

    Calendar calendar = Calendar.getInstance(Locale.CHINA);

    private MyApplication app;
    /**
     * Inflated once in onCreate with no parent and used only as the anchor view passed to
     * showAtLocation.
     */
    private View popupView;


    /**
     * Opens a content chooser filtered to images with request code 2; it is reached only after
     * permission request code 1 is granted.
     */
    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * 验证邮箱格式
     */
    public static boolean isValidEmail(String email) {
        // Null and "" return false before the pattern is compiled.
        if (email == null || "".equals(email)) {
            return false;
        }

        String RULE_EMAIL = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

        return Pattern.compile(RULE_EMAIL).matcher(email).matches();
    }

    private void loadOrganizations() {
        // A new Retrofit instance is built per call. selectComplainOrg is sent the user and app
        // tokens held by MyApplication.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerUrls.userManageCnUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        PetitionApi loader = retrofit.create(PetitionApi.class);

        Call<Place> call = loader.selectComplainOrg(app.getUserToken(), app.getAppToken());
        call.enqueue(new Callback<Place>() {
            @Override
            public void onResponse(Call<Place> call, Response<Place> response) {
                // A null body, as Retrofit gives for a non-2xx status, is routed into onFailure
                // with the HTTP code, so both paths end the same way: one log line.
                if (response.body() == null) { onFailure(call, new IOException("HTTP " + response.code())); return; }
                // Fresh lists replace earlier ones, so a repeated load does not append duplicates.
                orgNames = new ArrayList<>(); // 初始化信访机构列表
                orgIds = new ArrayList<>();
                for (int i = 0; i < response.body().getData().size(); i++) { // 循环添加机构名
                    orgNames.add(response.body().getData().get(i).orgName.toString());
                    orgIds.add(response.body().getData().get(i).orgId.toString());
                }
            }

            @Override
            public void onFailure(Call<Place> call, Throwable t) {
                System.out.println("连接失败");
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar is requested only on API 19 (KitKat) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        System.out.println(this.getApplicationContext());
        // The cast needs the manifest's application class to be MyApplication, or a
        // ClassCastException follows; loadOrganizations reads its tokens.
        app = (MyApplication) this.getApplicationContext();
        popupView = LayoutInflater.from(this).inflate(R.layout.address_popupwindow, null);

        setContentView(R.layout.activity_complaint);

        // Passed through unchanged as the caseCode extra; it is null if the launching intent did
        // not set it.
        String caseCode = getIntent().getStringExtra("caseCode");

        this.nameInput = (EditText) this.findViewById(R.id.complaint_name);
        this.phoneInput = (EditText) this.findViewById(R.id.complaint_phone);
        this.idCardInput = (EditText) this.findViewById(R.id.complaint_idcard);
        this.emailInput = (EditText) this.findViewById(R.id.complaint_email);
        this.zipCodeInput = (EditText) this.findViewById(R.id.complaint_zipcode);
        this.companyInput = (EditText) this.findViewById(R.id.complaint_company);
        this.addressAView = (TextView) this.findViewById(R.id.complaint_addressA);
        this.addressBInput = (EditText) this.findViewById(R.id.complaint_addressB);
        this.scrollView = (ScrollView) this.findViewById(com.luck.picture.lib.R.id.scrollView);
        this.nextButton = (Button) this.findViewById(R.id.btn_next);
        this.addressAIdView = (TextView) this.findViewById(R.id.complaint_addressA_Id);
        this.addressBIdView = (TextView) this.findViewById(R.id.complaint_addressB_Id);
        this.addressCIdView = (TextView) this.findViewById(R.id.complaint_addressC_Id);
        this.birthdayView = (TextView) this.findViewById(R.id.complaint_birthday);
        this.sexView = (TextView) this.findViewById(R.id.complaint_sex);


        // The fetch is asynchronous: onCreate carries on, and the lists fill later in the
        // callback.
        loadOrganizations(); // 加载信访机构

        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("*************进来了***************");

                //邮箱验证
                if (emailInput.getText().toString().length() > 0) {
                    if (!isValidEmail(emailInput.getText().toString())) {
                        new AlertDialog.Builder(ComplaintActivity.this).setTitle("提示")
                                .setMessage("邮箱格式不对").setIcon(R.drawable.remind)
                                .create().show();
                        return;
                    } else {
                        System.out.println("格式正确");
                    }
                }
                //联系电话验证
                if (phoneInput.getText().toString().length() > 0) {
                    // Only the first character is checked here, so "13800000000" passes and "0571"
                    // is rejected. Length is checked separately by the phone focus listener.
                    if (!phoneInput.getText().toString().substring(0, 1).equals("1")) {
                        new AlertDialog.Builder(ComplaintActivity.this).setTitle("提示")
                                .setMessage("手机号码格式不对").setIcon(R.drawable.remind)
                                .create().show();
                        return;
                    } else {
                        System.out.println("格式正确");
                    }
                }


                // Required fields are name, phone, ID card, company, region and detail address.
                // Company and detail are trimmed, so spaces alone count as empty; name, phone and
                // ID are not trimmed. Email and zip code are optional.
                if (TextUtils.isEmpty(nameInput.getText()) || TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty(idCardInput.getText())
                        || TextUtils.isEmpty(companyInput.getText().toString().trim()) || TextUtils.isEmpty(addressAView.getText())
                        || TextUtils.isEmpty(addressBInput.getText().toString().trim())) {
                    new AlertDialog.Builder(ComplaintActivity.this).setTitle("提示")
                            .setMessage("请完善必填项").setIcon(R.drawable.remind)
                            .create().show();
                    return;
                }
                System.out.println("*************进来了***************");
                Intent intent = new Intent(ComplaintActivity.this, ComplaintNextActivity.class);

                // Region and detail are joined with no separator between them.
                String address = addressAView.getText().toString() + addressBInput.getText().toString();
                intent.putExtra("address", address);
                intent.putExtra("complaintPerson", nameInput.getText().toString()); // 投诉人
                intent.putExtra("idnumber", idCardInput.getText().toString()); // 身份证号
                intent.putExtra("email", emailInput.getText().toString()); // 邮箱
                intent.putExtra("zipCode", zipCodeInput.getText().toString()); // 邮政编码
                intent.putExtra("company", companyInput.getText().toString());
                intent.putExtra("phone", phoneInput.getText().toString());
                intent.putExtra("caseCode", caseCode);
                intent.putExtra("complaintAddressAId", addressAIdView.getText().toString());
                intent.putExtra("complaintAddressBId", addressBIdView.getText().toString());
                intent.putExtra("complaintAddressCId", addressCIdView.getText().toString());
                // This extra carries the free-text detail from addressBInput, not a value from an
                // ID view.
                intent.putExtra("complaintAddressDId", addressBInput.getText().toString());
                intent.putExtra("birthday", birthdayView.getText().toString()); // 出生年月
                // Any text other than "男", including empty text when no ID was parsed, becomes 2.
                intent.putExtra("sex", sexView.getText().toString().equals("男") ? 1 : 2); // 性别

                startActivity(intent);
            }
        });

        this.idCardInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    return;
                }
                // The parser's map is read by iteration position, not by key: the first entry's
                // value is shown as the birthday and the second entry's value as the sex code.
                Map<String, String> info = IdCardParser.parseIdCard(idCardInput.getText().toString());
                birthdayView.setText(((Map.Entry) info.entrySet().toArray()[0]).getValue().toString());
                // 1：男 其他：女
                sexView.setText(((Map.Entry) info.entrySet().toArray()[1]).getValue().toString().equals("1") ? "男" : "女");
            }
        });
        this.phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    return;
                }
                // On blur the phone length is sorted as follows: 0 is ignored, and 10 or 11 pass
                // silently. Anything above 11 or from 1 to 9 shows the same warning; a 7-digit
                // entry, for example, falls through to the final dialog.
                int length = phoneInput.getText().toString().length();
                if (length == 0) {
                    return;
                }
                if (length > 11) {
                    new AlertDialog.Builder(ComplaintActivity.this).setTitle("提示")
                            .setMessage("请你检查联系电话格式！").setIcon(R.drawable.remind)
                            .create().show();
                    return;
                }
                if (length >= 10) {
                    return;
                }
                new AlertDialog.Builder(ComplaintActivity.this).setTitle("提示")
                        .setMessage("请你检查联系电话格式！").setIcon(R.drawable.remind)
                        .create().show();
            }
        });
        this.addressAView.setOnTouchListener(new View.OnTouchListener() {
            // This counter belongs to one listener instance. It rises to 1 on a down event and is
            // reset to 0 once the popup is shown, so every later down event reaches 1 again.
            int touchCount = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // One tap opens one popup: only its down event counts.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    // Returning false here and below leaves the event unconsumed, so the view's
                    // own touch handling still runs.
                    return false;
                }
                touchCount++;
                if (touchCount != 1) {
                    return false;
                }

                // A new popup is created on each qualifying tap and shown at the bottom of the
                // window through popupView.
                AddressPopupWindow addressPopupWindow = new AddressPopupWindow(ComplaintActivity.this);
                addressPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

                // The listener is attached after showAtLocation. A selection writes the name and
                // all three IDs together, so the four views stay consistent.
                addressPopupWindow.setOnAddressSelectedListener(new AddressPopupWindow.OnAddressSelectedListener() {

                    @Override
                    public void onAddressSelected(String addressName, String addressAID, String addressBID, String addressCID) {
                        addressAView.setText(addressName);
                        addressAIdView.setText(addressAID);
                        addressBIdView.setText(addressBID);
                        addressCIdView.setText(addressCID);
                    }
                });
                touchCount = 0;
                return false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; other codes are ignored.
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                } else {
                    Toast.makeText(ComplaintActivity.this, "相册权限申请失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
