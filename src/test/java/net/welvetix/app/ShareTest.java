/*
 * Checks that sharing a ranking page to WeChat earns credit only for a moments share by a
 * logged-in member. A share starts from the share button of an OptionsActivity page, and choose
 * picks a scene in the "分享到" dialog. choose then returns the intent that starts WXEntryActivity,
 * which each test runs itself. Contents.isWXLogin and Contents.isWXSceneTimeline are static flags
 * shared by both tests, which is why the second test resets one before it starts.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import net.welvetix.app.utils.Contents;
import net.welvetix.app.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** Job 14: a moments share by a member goes through the WeChat stand-in and earns credit 4; the flags go back. */
	@Test
	public void momentsShareEarnsCredit() {
		ScreenDriver.logInNewMember();
		OptionsActivity page = OptionsActivityTest.open(8);
		page.findViewById(R.id.share_public).performClick();
		// Item 1 is the moments scene; picking it sets isWXSceneTimeline and clears isWXLogin
		// until the entry activity answers.
		Intent weChat = choose(page, 1);
		assertFalse(Contents.isWXLogin);
		assertTrue(Contents.isWXSceneTimeline);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChat).setup().get();
		assertTrue(entry.isFinishing());
		// Running the entry activity puts both flags back: isWXLogin true again and
		// isWXSceneTimeline false.
		assertTrue(Contents.isWXLogin);
		assertFalse(Contents.isWXSceneTimeline);
		ScreenDriver.until(() -> "分享   +3分".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, page.getSharedPreferences("userInfo", 0).getInt("credit", 0));
	}

	/** A friend share, or a moments share when logged out, earns nothing. */
	@Test
	public void friendShareAndLoggedOutShareEarnNothing() throws InterruptedException {
		// The static flag can keep a value from an earlier test in the same JVM, so it is cleared
		// before this test depends on it.
		Contents.isWXSceneTimeline = false;
		ScreenDriver.logInNewMember();
		OptionsActivity page = OptionsActivityTest.open(9);
		SharedPreferences user = page.getSharedPreferences("userInfo", 0);
		page.findViewById(R.id.share_public).performClick();
		Robolectric.buildActivity(WXEntryActivity.class, choose(page, 0)).setup();
		assertTrue(Contents.isWXLogin);
		// Clearing "islogining" directly makes the next moments share a logged-out one without
		// going through logout.
		user.edit().putBoolean("islogining", false).commit();
		page.findViewById(R.id.share_public).performClick();
		Robolectric.buildActivity(WXEntryActivity.class, choose(page, 1)).setup();
		assertFalse(Contents.isWXSceneTimeline);
		// Nothing should happen here, so there is no condition to wait for; the sleep and idle
		// give any credit request time to finish before the absence of a toast and of credit is
		// checked.
		Thread.sleep(500);
		ScreenDriver.idle();
		assertNull(ShadowToast.getLatestToast());
		assertEquals(0, user.getInt("credit", 0));
	}

	/** Picks a WeChat scene in the 分享到 dialog and returns the intent the WeChat stand-in starts. */
	static Intent choose(OptionsActivity page, int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享到", shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(which);
		String entry = WXEntryActivity.class.getName();
		// Peeks without consuming, and waits until the next started activity is WXEntryActivity,
		// since the share may start it asynchronously.
		ScreenDriver.until(() -> shadowOf(page).peekNextStartedActivity() != null
				&& entry.equals(shadowOf(page).peekNextStartedActivity().getComponent().getClassName()));
		return shadowOf(page).getNextStartedActivity();
	}
}
