/*
 * Settings screen for the image load mode and logging out. The mode is stored through
 * SharedPreferenceUtils, shown using the imageModes labels, and pushed to the image loader at once
 * through MyApplication.applyImageLoadMode. Logout wipes the userInfo preferences, creates a fresh
 * uuid and closes the screen.
 */
package net.welvetix.app.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.welvetix.app.BaseActivity;
import net.welvetix.app.MyApplication;
import net.welvetix.app.R;
import net.welvetix.app.utils.Contents;
import net.welvetix.app.utils.PublicUtils;
import net.welvetix.app.utils.SharedPreferenceUtils;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {
	Context context;
	TextView imageModeTv;
	Button logoutBtn;
	/**
	 * The index into this array is saved directly as the mode value (0 always, 1 Wi-Fi only), so
	 * the order must match what applyImageLoadMode checks.
	 */
	String[] imageModes = { Contents.ALWAYS, Contents.WIFI };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_setting);
		initView();
	}

	private void initView() {
		context = this;
		ImageView back = (ImageView) findViewById(R.id.back_public);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlename_public);
		title.setText("设置");
		RelativeLayout imageModeLayout = (RelativeLayout) findViewById(R.id.setting_image_mode);
		imageModeLayout.setOnClickListener(this);
		imageModeTv = (TextView) findViewById(R.id.setting_image_mode_value);
		imageModeTv.setText(imageModes[getImageModeIndex()]);
		logoutBtn = (Button) findViewById(R.id.setting_logout);
		logoutBtn.setOnClickListener(this);
		// The logout button is hidden unless the "islogining" flag is set.
		if (!PublicUtils.getIsLogining(context)) {
			logoutBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 当前图片载入模式的序号，未设置时为自动
	 */
	private int getImageModeIndex() {
		// Any stored value other than 1, including the unset -1, maps to index 0, so both read as
		// "always".
		if (SharedPreferenceUtils.getImageLoadMode(context) == 1) {
			return 1;
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_public:
			finish();
			break;
		case R.id.setting_image_mode:
			chooseImageMode();
			break;
		case R.id.setting_logout:
			logout();
			break;
		}
	}

	private void chooseImageMode() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
		.setTitle("图片加载模式")
		.setSingleChoiceItems(imageModes, getImageModeIndex(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is 0 or 1 and is saved as-is. The label and the loader are then updated,
				// so the change applies without leaving the screen.
				SharedPreferenceUtils.setImageLoadMode(context, which);
				imageModeTv.setText(imageModes[which]);
				MyApplication.applyImageLoadMode(context);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void logout() {
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// clear removes every key in userInfo, including uuid, islogining and credit. commit
		// writes synchronously, so the uuid call below already sees the empty file.
		editor.clear();
		editor.commit();
		// Because clear removed the old id, this always stores a new random uuid, so the device
		// gets a different id after each logout.
		PublicUtils.uuid(context);
		Toast.makeText(context, "已退出登录", Toast.LENGTH_SHORT).show();
		finish();
	}
}
