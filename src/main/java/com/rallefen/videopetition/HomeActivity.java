/*
 * Home screen that opens the login screen from its account button and opens the server settings
 * screen from onSetClick.
 */
package com.rallefen.videopetition;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener{

	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		Button xylinkAccountButton = (Button) findViewById(R.id.bt_xylink_account);
		xylinkAccountButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		intent = new Intent(this, LoginActivity.class);
		switch (view.getId()) {
			case R.id.bt_xylink_account:
				// The value is the LoginActivity Class object itself, passed as a Serializable
				// extra.
				intent.putExtra("login_type", LoginActivity.class);
				startActivity(intent);
				break;

			default:
				break;
		}


	}
	/**
	 * This method is public and takes a single View parameter, which is the signature an
	 * android:onClick layout attribute needs.
	 */
	public void onSetClick(View v){
		startActivity(new Intent(this,SetServerActivity.class));
	}


}
