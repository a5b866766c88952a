/*
 * Reads the display name and account only when the button is tapped, and passes them to
 * NemoSDK.loginExternalAccount. Each callback just writes one message into resultView, so
 * whichever callback arrives last sets what the user sees. It assumes NemoSDK was initialised in
 * MyApplication.
 */
package com.rallefen.videopetition;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirex.sdk.otf.ConnectNemoCallback;
import com.valvirex.sdk.otf.LoginResponseData;
import com.valvirex.sdk.otf.NemoSDK;
import com.xylink.sdk.sample.R;

/**
 * 视频账号登录：用显示名和账号登录视频服务，结果显示在页面上。
 */
public class LoginActivity extends AppCompatActivity {

    private EditText displayNameInput;
    private EditText accountInput;
    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        displayNameInput = (EditText) findViewById(R.id.et_display_name);
        accountInput = (EditText) findViewById(R.id.et_account);
        resultView = (TextView) findViewById(R.id.tv_login_result);
        Button loginButton = (Button) findViewById(R.id.bt_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is read at tap time, so edits made before each tap are used;
                // repeated taps start a new login each time.
                NemoSDK.getInstance().loginExternalAccount(displayNameInput.getText().toString(),
                        accountInput.getText().toString(), new ConnectNemoCallback() {
                            @Override
                            public void onFailed(final int code) {
                                // Shows the numeric failure code as received, with no mapping to a
                                // message.
                                resultView.setText("登录失败，错误码：" + code);
                            }

                            @Override
                            public void onNetworkTopologyDetectionFinished(LoginResponseData responseData) {
                                // Replaces any earlier success text, so after a detection the page
                                // shows only this.
                                resultView.setText("探测完成");
                            }

                            @Override
                            public void onSuccess(LoginResponseData responseData, boolean needDetect) {
                                // needDetect only changes the wording; no detection is started
                                // from here.
                                resultView.setText(needDetect ? "登录成功, 需要探测网络" : "登录成功");
                            }
                        });
            }
        });
    }
}
