/*
 * Checks the option comment screen: its comments, a pager of the option's two shops, and the login
 * gates in front of posting and replying. The footer click without login starts LoginActivity with
 * request 20. Returning 12 from it opens CommentRelease for the option with the taget flag set. A
 * row tap starts a reply with "@name", which CommentRelease prefills followed by a space. After
 * logout, the same tap asks for login with request 30, and the login result then continues to the
 * reply.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import net.welvetix.app.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CommentOptionsActivityTest {

	/** Job 15: comments and the option's two shops in a pager; post after login (20 → 12); a row tap replies with @name, after login (30) too. */
	@Test
	public void optionCommentsShowShopsAndLeadToPostAndReply() {
		Intent start = new Intent().putExtra("optionId", 1).putExtra("rankId", 1);
		CommentOptionsActivity screen = Robolectric.buildActivity(CommentOptionsActivity.class, start).setup().get();
		// Waits until the shops, the comments and the list adapter are all in place, so the header
		// and counts below are final.
		ScreenDriver.until(() -> screen.isHasShop && screen.list.size() > 0 && screen.listView.getAdapter() != null);
		assertEquals(2, screen.shopAdapter.getCount());
		// The single header row holds the shop pager, which is why row taps below use position 1.
		assertEquals(1, screen.listView.getHeaderViewsCount());

		screen.findViewById(R.id.foot_comment_input).performClick();
		IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(20, login.requestCode);
		ScreenDriver.logInNewMember();
		// Result 12 stands for a finished login; the screen must follow it with the post screen it
		// was waiting to open.
		shadowOf(screen).receiveResult(login.intent, 12, new Intent());
		IntentForResult post = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CommentRelease.class.getName(), post.intent.getComponent().getClassName());
		assertEquals(1, post.intent.getIntExtra("optionId", 0));
		assertTrue(post.intent.getBooleanExtra("taget", false));

		// Position 1 is the first comment after the header, so its author is list.get(0).
		screen.listView.performItemClick(null, 1, 0);
		Intent reply = shadowOf(screen).getNextStartedActivityForResult().intent;
		String name = screen.list.get(0).getCommentUserName();
		assertEquals("@" + name, reply.getStringExtra("peopleName"));
		CommentRelease release = Robolectric.buildActivity(CommentRelease.class, reply).setup().get();
		assertEquals("@" + name + " ", ((EditText) release.findViewById(R.id.comment_release)).getText().toString());

		// Clearing islogining in userInfo logs the member out without touching the rest of the
		// stored profile.
		screen.getSharedPreferences("userInfo", 0).edit().putBoolean("islogining", false).commit();
		screen.listView.performItemClick(null, 1, 0);
		login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(30, login.requestCode);
		// The request 30 result must resume the reply to the same comment, not open a plain post.
		shadowOf(screen).receiveResult(login.intent, 12, new Intent());
		assertEquals("@" + name, shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("peopleName"));
	}
}
