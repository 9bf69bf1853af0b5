/*
 * Shows the mall screen with a back button and the user's credit from local preferences. The
 * credit is read once in onCreate, so a change made elsewhere appears only after the screen is
 * reopened.
 */
package net.welvetix.app.integralmall;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.welvetix.app.BaseActivity;
import net.welvetix.app.R;
import net.welvetix.app.utils.PublicUtils;

/**
 * 积分商城
 */
public class MallExchangeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_mall);
		initView();
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.back_public);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.titlename_public);
		title.setText("积分商城");
		TextView credit = (TextView) findViewById(R.id.mall_credit);
		// Reads the "credit" preference through getUserInfo; with no stored value this shows 0.
		credit.setText("我的积分：" + PublicUtils.getUserInfo(this).getCredit());
	}

	@Override
	public void onClick(View v) {
		// Only the back button is given this listener, so other ids never reach here.
		switch (v.getId()) {
		case R.id.back_public:
			finish();
			break;
		}
	}
}
