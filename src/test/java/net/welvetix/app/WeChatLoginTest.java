/*
 * Checks WeChat sign-in from LoginActivity and the rule that decides when WXEntryActivity keeps a
 * sign-in code. In the full flow the entry activity answers and finishes at once. LoginActivity's
 * resume then trades the kept code through access_token, userinfo and /register, stores the member
 * in "userInfo", clears "loginwx" and finishes with result 12. The rule test calls onResp directly
 * with sign-in and share responses and reads "loginwx" after each.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import net.welvetix.app.login.LoginActivity;
import net.welvetix.app.utils.Contents;
import net.welvetix.app.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

	/** Job 23: WeChat answers through WXEntryActivity; LoginActivity resumes into access_token, userinfo, /register → logged in, result 12. */
	@Test
	public void weChatLoginLogsInTheWeChatMember() {
		// The static flag must be true for the entry activity to keep the code.
		Contents.isWXLogin = true;
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		login.findViewById(R.id.wxloginLayout).performClick();
		Intent answer = shadowOf(login).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());

		// The code is only acted on when LoginActivity resumes, so a pause and resume stands in
		// for coming back from WeChat.
		controller.pause().resume();
		ScreenDriver.until(login::isFinishing);
		SharedPreferences user = login.getSharedPreferences("userInfo", 0);
		assertTrue(user.getBoolean("islogining", false));
		assertEquals("微信测试用户", user.getString("nickName", ""));
		assertEquals("美女", user.getString("gender", ""));
		assertEquals("img/head/wx0001.png", user.getString("headerUrl", ""));
		assertFalse(login.getSharedPreferences("loginwx", 0).getBoolean("islogin", true));
		assertEquals(12, shadowOf(login).getResultCode());
	}

	/** Rule: WXEntryActivity keeps a sign-in code only while Contents.isWXLogin is true; share answers, or any answer while it is false, keep none. */
	@Test
	public void weChatEntryKeepsOnlySignInCodes() {
		// Built but not set up: only onResp is driven here, called directly.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).get();
		SharedPreferences loginwx = entry.getSharedPreferences("loginwx", 0);
		Contents.isWXLogin = false;
		// With the flag false, a sign-in answer keeps no code but sets the flag true.
		entry.onResp(signIn("first"));
		assertFalse(loginwx.contains("code"));
		assertTrue(Contents.isWXLogin);
		// A share answer keeps nothing, even with the flag now true.
		entry.onResp(new SendMessageToWX.Resp());
		assertFalse(loginwx.contains("code"));
		entry.onResp(signIn("handed"));
		assertTrue(loginwx.getBoolean("islogin", false));
		assertEquals("handed", loginwx.getString("code", ""));
	}

	private static SendAuth.Resp signIn(String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = code;
		return resp;
	}
}
