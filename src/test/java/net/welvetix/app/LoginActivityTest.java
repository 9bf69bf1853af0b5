/*
 * Checks LoginActivity's form. An empty account, then an empty password, must each toast right
 * away. A wrong password must toast 登陆失败 once the server replies. The right password must finish
 * the screen with result 12 after storing the member's uuid, login flag, nickname, credit, gender
 * and city in the userInfo prefs.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import net.welvetix.app.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** Job 21: empty account or password → toasts; wrong password → 登陆失败; right → member kept in prefs, result 12. */
	@Test
	public void loginChecksFieldsThenKeepsTheMember() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = (EditText) login.findViewById(R.id.welvetixLoginName);
		EditText pass = (EditText) login.findViewById(R.id.welvetixLoginPass);
		View button = login.findViewById(R.id.welvetixLoginBtn);
		button.performClick();
		// The toast is checked right after the click, so the empty-field checks run before any
		// request is sent.
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("13800000000");
		button.performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		pass.setText("654321");
		button.performClick();
		// A failed login only toasts; the screen stays open, so the same fields are reused below.
		ScreenDriver.until(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));

		pass.setText("123456");
		button.performClick();
		// Finishing is the sign that the profile has been saved, so the prefs are read only after
		// it.
		ScreenDriver.until(login::isFinishing);
		SharedPreferences user = login.getSharedPreferences("userInfo", 0);
		assertEquals("m1000", user.getString("uuid", ""));
		assertTrue(user.getBoolean("islogining", false));
		assertEquals("测试用户", user.getString("nickName", ""));
		assertEquals(10, user.getInt("credit", 0));
		assertEquals("帅哥", user.getString("gender", ""));
		assertEquals("北京", user.getString("city", ""));
		assertEquals(12, shadowOf(login).getResultCode());
	}
}
