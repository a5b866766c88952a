/*
 * Shows a code both as text and as a 600×600 QR image, and sends both the on-screen back button
 * and the system Back key to MainActivity. The "params" extra picks the code: "1" selects the
 * "backCode" extra, and any other value selects the "receipt" extra.
 */
package com.rallefen.petition.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.petition.utils.QrCodeEncoder;
import com.xylink.sdk.sample.R;

public class ReceiptActivity extends AppCompatActivity {
	
	TextView backCodeView;
	ImageView qrcodeImage;
	ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent-status-bar flag is applied only on API 19 and above.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
		{
			Window window = getWindow();
		    //设置透明状态栏
		    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_receipt);
		
		backCodeView = (TextView) findViewById(R.id.backCode);
		qrcodeImage = (ImageView) findViewById(R.id.qrcodeImg);
		backButton = (ImageView) findViewById(R.id.tv_back);

		Intent intent = getIntent();
		String backCode = intent.getStringExtra("backCode");
		String receipt = intent.getStringExtra("receipt");
		
		Bitmap image;
		String params=intent.getStringExtra("params").toString();
		if(params.equals("1")){
			  backCodeView.setText(backCode+"，请妥善保管。");
			  // The same string is both displayed and encoded, so the QR image always matches the
			  // text shown.
			  image = QrCodeEncoder.createQrCode(backCode,600,600);
		}else{
			  backCodeView.setText(receipt+"，请妥善保管。");
			  image = QrCodeEncoder.createQrCode(receipt,600,600);
		}

		qrcodeImage.setImageBitmap(image);

		/*系统返回*/
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Unlike the Back key handler below, this starts MainActivity without flags
					// and does not finish this screen, so the screen stays on the stack.
					Intent intent = new Intent(ReceiptActivity.this, MainActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					System.out.println("页面跳转失败！");
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back returns to MainActivity. CLEAR_TOP removes the activities above an existing
            // MainActivity, and this screen finishes. Other keys get the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
            	Intent intent = new Intent(ReceiptActivity.this,MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            }
            return super.onKeyDown(keyCode, event);
	}
}
