/*
 * Shared edit screen for age or profession, chosen by the "taget" extra. The title, hint, error
 * toast, result key and result code all switch on that value. As with the address screen, both
 * back paths go through backSave, which refuses empty text.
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
 * 修改年龄（taget 2）或职业（taget 3）
 */
public class UserAgeAndProfeActivity extends BaseActivity {
	EditText userAgeProfe;
	int taget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_user_age_profe);
		// Defaults to 2 (age) when the extra is missing, and any value other than 2 is treated as
		// profession.
		taget = getIntent().getIntExtra("taget", 2);

		ImageView back = (ImageView) findViewById(R.id.back_public);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlename_public);
		userAgeProfe = (EditText) findViewById(R.id.user_age_profe);
		if (taget == 2) {
			title.setText("年龄");
			userAgeProfe.setHint("请填写年龄");
		} else {
			title.setText("职业");
			userAgeProfe.setHint("请填写职业");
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backSave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backSave() {
		String text = userAgeProfe.getText().toString();
		// Only emptiness is checked. An age is returned as whatever text was typed, with no check
		// that it is a number.
		if (text.isEmpty()) {
			if (taget == 2) {
				Toast.makeText(UserAgeAndProfeActivity.this, "无效的年龄，请重新填写",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(UserAgeAndProfeActivity.this, "无效的职业，请重新填写",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = new Intent();
			// The result code equals taget: 2 with key "age", or 3 with key "profession". The
			// caller tells the two apart by this code.
			if (taget == 2) {
				intent.putExtra("age", text);
				setResult(2, intent);
			} else {
				intent.putExtra("profession", text);
				setResult(3, intent);
			}
			finish();
		}
	}
}
