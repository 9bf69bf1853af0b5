/*
 * Edits a logged-in member's profile through UserInformationActivity and checks the saved result
 * both locally and on the server. change runs each edit screen for real from the intent the row
 * starts, then returns its result to the profile screen. Sex is picked in a dialog and the
 * portrait through a pick then crop pair of results. Saving must finish the screen with "更新成功".
 * The new values must then appear both in "userInfo" and in the member data read back from
 * /register.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;


import net.welvetix.app.user.UserChangeNameActivity;
import net.welvetix.app.user.UserInformationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInformationActivityTest {

	/** Job 29: shows the prefs; name, sex, age, profession, city and portrait change; save uploads the portrait, posts the changes and keeps them. */
	@Test
	public void profileChangesAreSavedOnServerAndInPrefs() throws Exception {
		String mid = ScreenDriver.logInNewMember();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
		// Seeds the values the screen must show on start.
		prefs.edit().putString("gender", "帅哥").putString("city", "北京").putInt("credit", 7).commit();
		UserInformationActivity info = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
		assertEquals("member 帅哥 北京 7", text(info, R.id.user_name) + " " + text(info, R.id.user_sex) + " " + text(info, R.id.user_address) + " " + text(info, R.id.user_points));

		// The name screen is handed the current name, "member", in "changename".
		assertEquals("member", change(info, R.id.user_name_layout, R.id.userChangeName, "小明").getStringExtra("changename"));
		info.findViewById(R.id.user_sex_layout).performClick();
		Dialog sexDialog = ShadowDialog.getLatestDialog();
		sexDialog.findViewById(R.id.sex_girl).performClick();
		assertFalse(sexDialog.isShowing());
		// Age and profession share the same edit screen and field; "taget" 2 and 3 tell them
		// apart.
		assertEquals(2, change(info, R.id.user_age_layout, R.id.user_age_profe, "30").getIntExtra("taget", 0));
		assertEquals(3, change(info, R.id.user_profession_layout, R.id.user_age_profe, "教师").getIntExtra("taget", 0));
		// The address screen receives the current city in "userAddress".
		assertEquals("北京", change(info, R.id.user_address_layout, R.id.user_address_edit, "上海").getStringExtra("userAddress"));
		assertEquals("小明 美女 30 教师 上海", text(info, R.id.user_name) + " " + text(info, R.id.user_sex) + " " + text(info, R.id.user_age) + " " + text(info, R.id.user_profession) + " " + text(info, R.id.user_address));

		info.findViewById(R.id.user_image_layout).performClick();
		// The picked image's URI is handed on unchanged as the data of the crop request.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pick/1")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("content://pick/1", crop.getDataString());
		// The crop answers with an 8 by 8 bitmap in the "data" extra, which save then uploads.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

		info.findViewById(R.id.user_info_save).performClick();
		ScreenDriver.until(info::isFinishing);
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		// Upload returns a server-side path starting "img/upload/", which is stored as headerUrl.
		assertTrue(prefs.getString("headerUrl", "").startsWith("img/upload/"));
		assertEquals("小明 美女 上海", prefs.getString("nickName", "") + " " + prefs.getString("gender", "") + " " + prefs.getString("city", ""));
		// Reads the member back from the server by openid. The server keeps gender as the number
		// 2, while prefs hold "美女".
		JSONObject user = new JSONObject(ScreenDriver.call("http://app.rankapp.example/register?openid=" + mid, "")).getJSONObject("ret");
		assertEquals("小明 2 上海 " + prefs.getString("headerUrl", ""), user.getString("nickName") + " " + user.getInt("gender") + " " + user.getString("city") + " " + user.getString("headerUrl"));
	}

	/** Job 29: an empty nickname is refused with its toast. */
	@Test
	public void emptyNameIsRefused() {
		// Opened without a name, so the field is empty when back is pressed.
		UserChangeNameActivity changeName = Robolectric.buildActivity(UserChangeNameActivity.class).setup().get();
		changeName.findViewById(R.id.back_public).performClick();
		assertEquals("无效的昵称，请重新填写", ShadowToast.getTextOfLatestToast());
		// The refusal keeps the screen open.
		assertFalse(changeName.isFinishing());
	}

	/**
	 * Clicks a profile row and builds the activity it started from that same intent, so it sees
	 * the real extras. The helper then types value into field, leaves through back_public, and
	 * feeds the screen's result code and intent back to info as its activity result. The request
	 * is returned so callers can check the extras it was sent with.
	 */
	private static Intent change(Activity info, int row, int field, String value) throws Exception {
		info.findViewById(row).performClick();
		Intent request = shadowOf(info).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class), request).setup().get();
		((EditText) screen.findViewById(field)).setText(value);
		screen.findViewById(R.id.back_public).performClick();
		assertTrue(screen.isFinishing());
		shadowOf(info).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return request;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
