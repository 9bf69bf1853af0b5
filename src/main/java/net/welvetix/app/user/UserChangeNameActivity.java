/*
 * Lets the user edit a nickname passed in the "changename" extra. The edited value is returned to
 * the caller through the same extra with result code 1, whether the title bar's back icon or the
 * hardware back key is used.
 */
package net.welvetix.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.welvetix.app.BaseActivity;
import net.welvetix.app.R;

public class UserChangeNameActivity extends BaseActivity {
	EditText userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_userchangename);
		// 获取需要修改的昵称
		String intentName = getIntent().getStringExtra("changename");

		ImageView back = (ImageView) findViewById(R.id.back_public);
		TextView title = (TextView) findViewById(R.id.titlename_public);
		title.setText("更改昵称");
		userName = (EditText) findViewById(R.id.userChangeName);
		if (intentName != null) {
			userName.setText(intentName);
			// 将光标至于文本的最右端
			userName.setSelection(intentName.length());
		}
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backSave();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed, so the default back handling cannot finish the screen without a
		// result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backSave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * An empty field only shows a toast and keeps the screen open. Any other text, including only
	 * spaces, is returned and the screen closes.
	 */
	private void backSave() {
		if (userName.getText().toString().isEmpty()) {
			Toast.makeText(UserChangeNameActivity.this, "无效的昵称，请重新填写",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("changename", userName.getText().toString());
			setResult(1, intent);
			finish();
		}
	}
}
