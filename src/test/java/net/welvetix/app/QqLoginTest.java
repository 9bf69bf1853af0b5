/*
 * Robolectric test of QQ sign-in from LoginActivity: tapping the QQ row registers the account and
 * stores the member in the userInfo prefs, after which the activity finishes with result 12.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import net.welvetix.app.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QqLoginTest {

	/** Job 24: the QQ stand-in's openid and user info go to /register → logged in as that account, result 12. */
	@Test
	public void qqLoginLogsInTheQqMember() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qqloginLayout).performClick();
		// The sign-in answer comes back on the main looper, so the test waits for the activity to
		// finish before reading prefs.
		ScreenDriver.until(login::isFinishing);
		SharedPreferences user = login.getSharedPreferences("userInfo", 0);
		assertTrue(user.getBoolean("islogining", false));
		assertTrue(user.getString("uuid", "").startsWith("m"));
		assertEquals("QQ用户", user.getString("nickName", ""));
		assertEquals("帅哥", user.getString("gender", ""));
		assertEquals("http://images.rankapp.example/img/head/qq.png", user.getString("headerUrl", ""));
		assertEquals(12, shadowOf(login).getResultCode());
	}
}
