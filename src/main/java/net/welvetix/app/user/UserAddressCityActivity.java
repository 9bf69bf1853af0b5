/*
 * Edit screen for the user's address. It pre-fills the field from the "userAddress" extra and
 * returns the text under "address" with result code 4. Both the toolbar back button and the
 * hardware back key go through backSave, so the screen can only close with a non-empty value.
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

/**
 * 修改地址
 */
public class UserAddressCityActivity extends BaseActivity {
	EditText userAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_user_address);
		// 获取需要修改的地址
		String intentAddress = getIntent().getStringExtra("userAddress");

		ImageView back = (ImageView) findViewById(R.id.back_public);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlename_public);
		title.setText("地址");
		userAddress = (EditText) findViewById(R.id.user_address_edit);
		// The extra is optional; without it the field starts empty.
		if (intentAddress != null) {
			userAddress.setText(intentAddress);
			// 将光标至于文本的最右端
			userAddress.setSelection(intentAddress.length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_public:
			backSave();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so the default finish never runs and an
		// empty address keeps the user on the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backSave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backSave() {
		// Only a zero-length string is refused; text made only of spaces is accepted and returned.
		if (userAddress.getText().toString().isEmpty()) {
			Toast.makeText(UserAddressCityActivity.this, "无效的地址，请重新填写",
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("address", userAddress.getText().toString());
			// Result code 4 marks an address result for the caller's onActivityResult.
			setResult(4, intent);
			finish();
		}
	}
}
