/*
 * Checks the user center in its logged-out and logged-in states, and its WeChat sign-in. A single
 * activity is kept through its controller so a pause and resume can refresh it after login. The
 * credit shown comes from the server: a local credit of 99 is overwritten by the server's 0. Each
 * of six rows must open its own screen. Separately, a code stored in the "loginwx" preferences is
 * traded on resume for a WeChat member, and the stored flag is cleared.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import net.welvetix.app.integralmall.MallExchangeActivity;
import net.welvetix.app.login.LoginActivity;
import net.welvetix.app.setting.SettingActivity;
import net.welvetix.app.user.UserCenterActivity;
import net.welvetix.app.user.UserInformationActivity;
import net.welvetix.app.user.UserShoppingCart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

	/** Job 25: logged out the login row opens LoginActivity; logged in the name and the server's credit show and each row opens its screen. */
	@Test
	public void userCenterShowsTheMemberAndOpensItsRows() {
		// The controller is kept so the same activity can be paused and resumed once the member
		// has logged in.
		ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
		UserCenterActivity center = controller.get();
		View loginRow = center.findViewById(R.id.UserloginLayout);
		assertEquals(View.VISIBLE, loginRow.getVisibility());
		loginRow.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());

		String mid = ScreenDriver.logInNewMember();
		// 99 is written locally only to show the label ignores it and waits for the server value,
		// "积分：0".
		center.getSharedPreferences("userInfo", 0).edit().putInt("credit", 99).commit();
		controller.pause().resume();
		TextView score = (TextView) center.findViewById(R.id.center_score);
		ScreenDriver.until(() -> "积分：0".equals(score.getText().toString()));
		assertEquals("member", ((TextView) center.findViewById(R.id.center_name)).getText().toString());
		assertEquals(View.GONE, loginRow.getVisibility());
		// rows and screens are parallel arrays: the row at index i must open screens[i].
		int[] rows = { R.id.center_message, R.id.center_manage, R.id.center_guanzhu, R.id.center_mall, R.id.center_shopping, R.id.center_setting };
		Class<?>[] screens = { UserInformationActivity.class, MyRankActivity.class, MyAttentionActivity.class, MallExchangeActivity.class, UserShoppingCart.class, SettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			center.findViewById(rows[i]).performClick();
			Intent opened = shadowOf(center).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			// Only the MyRankActivity intent carries the member id, under "uuid".
			if (screens[i] == MyRankActivity.class) {
				assertEquals(mid, opened.getStringExtra("uuid"));
			}
		}
	}

	/** Job 25: a WeChat code left in loginwx is traded on resume (access_token, userinfo, /register) for the WeChat member. */
	@Test
	public void userCenterLogsInWithAWeChatCode() {
		SharedPreferences loginwx = RuntimeEnvironment.getApplication().getSharedPreferences("loginwx", 0);
		// islogin true plus a code is the state that makes resume start the code trade.
		loginwx.edit().putBoolean("islogin", true).putString("code", "wxcode-center").commit();
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		TextView name = (TextView) center.findViewById(R.id.center_name);
		ScreenDriver.until(() -> "微信测试用户".equals(name.getText().toString()));
		assertEquals(View.GONE, center.findViewById(R.id.UserloginLayout).getVisibility());
		assertTrue(center.getSharedPreferences("userInfo", 0).getBoolean("islogining", false));
		assertEquals("美女", center.getSharedPreferences("userInfo", 0).getString("gender", ""));
		// The flag is cleared after the trade, so a later resume does not trade the same code
		// again.
		assertFalse(loginwx.getBoolean("islogin", true));
	}
}
