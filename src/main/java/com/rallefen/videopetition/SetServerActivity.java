/*
 * Edits the address that PrivateCloudUtils holds, saving it to preferences and memory in one call,
 * then closes.
 */
package com.rallefen.videopetition;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.utils.PrivateCloudUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.xylink.sdk.sample.R;

/**
 * 服务器设置：保存私有云地址（host:port），为空则不使用私有云。
 */
public class SetServerActivity extends AppCompatActivity {

    private EditText addressInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_server);
        addressInput = (EditText) findViewById(R.id.et_server_address);
        // Shows the in-memory value, which is null when PrivateCloudUtils.load has not run, and
        // the field then starts out empty.
        addressInput.setText(PrivateCloudUtils.getPrivateCloudAddress());
        Button saveButton = (Button) findViewById(R.id.bt_save_server);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before saving, so a field of only spaces is stored as empty and turns
                // private cloud mode off.
                PrivateCloudUtils.setPrivateCloudAddress(SetServerActivity.this, addressInput.getText().toString().trim());
                Toast.makeText(SetServerActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                // Closes right after saving; the write to disk is still in progress, but the
                // in-memory value is already updated.
                finish();
            }
        });
    }
}
