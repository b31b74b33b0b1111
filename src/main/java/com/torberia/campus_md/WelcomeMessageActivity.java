package com.torberia.campus_md;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torberia.bus.main.R;
import com.torberia.campus_md.utils.AppPreferences;

/**
 * 修改欢迎卡片上的标语：extra "welcome_message" 为当前标语，保存后以结果码 0 返回，
 * 主页据此刷新欢迎卡片。
 */
public class WelcomeMessageActivity extends AppCompatActivity {

	private EditText messageEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_message);
		setTitle("修改标语");

		messageEdit = (EditText) findViewById(R.id.welcome_message_edit);
		String message = getIntent().getStringExtra("welcome_message");
		if (message != null) {
			messageEdit.setText(message);
			messageEdit.setSelection(message.length());
		}

		Button saveButton = (Button) findViewById(R.id.welcome_message_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存标语
				new AppPreferences(WelcomeMessageActivity.this)
						.setSlogan(messageEdit.getText().toString().trim());
				setResult(0);
				finish();
			}
		});
	}
}
