/*
 * Checks CommentRelease when posting to an option. An empty submit must toast at once without a
 * request. A real submit must finish with result 11 and raise the member's stored credit to 2.
 * Feeding the result back to CommentOptionsActivity must put the comment first, under the name
 * "member" and dated 刚刚.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentReleaseTest {

	/** Job 16: empty → toast; an option comment returns result 11, goes first in the list and earns credit 2. */
	@Test
	public void optionCommentIsPostedReturnedFirstAndCredited() {
		ScreenDriver.logInNewMember();
		Intent start = new Intent().putExtra("optionId", 1).putExtra("rankId", 1);
		CommentOptionsActivity screen = Robolectric.buildActivity(CommentOptionsActivity.class, start).setup().get();
		ScreenDriver.until(() -> screen.list.size() > 0 && screen.listView.getAdapter() != null);
		screen.findViewById(R.id.foot_comment_input).performClick();
		IntentForResult post = shadowOf(screen).getNextStartedActivityForResult();
		CommentRelease release = Robolectric.buildActivity(CommentRelease.class, post.intent).setup().get();

		release.findViewById(R.id.comment_fabu).performClick();
		// The toast is read right after the click, so the empty check must run before any network
		// call.
		assertEquals("评论心得不能为空哦！", ShadowToast.getTextOfLatestToast());
		((EditText) release.findViewById(R.id.comment_release)).setText("值得一听");
		release.findViewById(R.id.comment_fabu).performClick();
		ScreenDriver.until(release::isFinishing);
		// An option comment returns 11, where a rank comment in CommentActivityTest returns 12.
		assertEquals(11, shadowOf(release).getResultCode());
		SharedPreferences prefs = release.getSharedPreferences("userInfo", 0);
		// The credit is polled because the grant lands in userInfo only after its own request
		// completes.
		ScreenDriver.until(() -> prefs.getInt("credit", 0) == 2);

		shadowOf(screen).receiveResult(post.intent, 11, shadowOf(release).getResultIntent());
		assertEquals("值得一听", screen.list.get(0).getCommentContent());
		assertEquals("member", screen.list.get(0).getCommentUserName());
		assertEquals("刚刚", screen.list.get(0).getData());
	}
}
