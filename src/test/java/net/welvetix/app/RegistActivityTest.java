/*
 * Robolectric test of phone registration. It opens RegistActivity from LoginActivity's register
 * button and submits the form with a series of bad inputs, reading the toast each one raises. It
 * then registers a fresh number and checks the saved login and the screens that follow.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.Random;

import net.welvetix.app.login.LoginActivity;
import net.welvetix.app.login.RegistActivity;
import net.welvetix.app.user.UserInformationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	/** Job 22: empty or ill-formed phone, empty or unequal passwords, a taken account → toasts; success logs in and opens the profile. */
	@Test
	public void registerChecksFieldsThenLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegistActivity regist = open(login);
		assertEquals("手机号不能为空", submit(regist, "", "a", "a"));
		// Each case fails only the check it targets: a number starting 128 passes the empty check
		// but fails the format check, while 198 passes the format check and stops at the empty
		// password.
		assertEquals("手机号格式不符", submit(regist, "12800000000", "", ""));
		assertEquals("密码不能为空", submit(regist, "19800000000", "", ""));
		assertEquals("两次密码不一致", submit(regist, "13900000000", "a", "b"));
		// This number is already registered on the server, so the refusal comes as a toast after
		// the server answers and is polled for instead of returned.
		submit(regist, "13800000000", "a", "a");
		ScreenDriver.until(() -> "注册失败,账号已存在".equals(ShadowToast.getTextOfLatestToast()));

		// A random eight-digit tail after 139 makes it unlikely that the number is already taken,
		// so the success path runs each time.
		String phone = String.format("139%08d", new Random().nextInt(100000000));
		submit(regist, phone, "pw", "pw");
		ScreenDriver.until(regist::isFinishing);
		SharedPreferences user = regist.getSharedPreferences("userInfo", 0);
		assertTrue(user.getBoolean("islogining", false));
		assertEquals(phone, user.getString("cellPhone", ""));
		// A length of 36 matches a UUID in its text form.
		assertEquals(36, user.getString("uuid", "").length());
		// Success closes the login screen as well as the registration screen.
		assertTrue(login.isFinishing());
		assertEquals(UserInformationActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
	}

	private static RegistActivity open(LoginActivity login) {
		login.findViewById(R.id.welvetixRegistBtn).performClick();
		return Robolectric.buildActivity(RegistActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private static String submit(RegistActivity regist, String phone, String pass, String rePass) {
		// Toasts are cleared first so the returned text belongs to this submit; it is null when
		// the outcome is only known after a server call.
		ShadowToast.reset();
		((EditText) regist.findViewById(R.id.welvetixRegistName)).setText(phone);
		((EditText) regist.findViewById(R.id.welvetixRegistPass)).setText(pass);
		((EditText) regist.findViewById(R.id.welvetixRegistRePass)).setText(rePass);
		regist.findViewById(R.id.registOk).performClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
