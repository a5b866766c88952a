/*
 * Shows the number passed in the intent and, on hangup, tells NemoSDK to end the call before
 * closing the page.
 */
package com.rallefen.videopetition;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirex.sdk.otf.NemoSDK;
import com.xylink.sdk.sample.R;

/**
 * 通话页面：显示呼叫的号码（extra "number"），挂断结束通话并关闭页面。
 */
public class XyCallActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xy_call);
        TextView numberView = (TextView) findViewById(R.id.tv_call_number);
        // A missing "number" extra gives null, which leaves the text view empty.
        numberView.setText(getIntent().getStringExtra("number"));
        Button hangupButton = (Button) findViewById(R.id.bt_hangup);
        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the call through the SDK first, so the call stops even though the page is
                // closing.
                NemoSDK.getInstance().hangup();
                finish();
            }
        });
    }
}
