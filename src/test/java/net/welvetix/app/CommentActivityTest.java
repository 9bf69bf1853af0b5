/*
 * Checks the rank comment list and the round trip of a new post. Comments load with rankId 1, and
 * the oldest row shows a full server timestamp. The footer opens CommentRelease for a result; the
 * test runs that screen, expects result code 12, and feeds the result back. The new post must then
 * be first and dated 刚刚. A fresh screen then confirms the server kept the post.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	/** Job 17 (and 16 for a rank): the rank's comments with server dates cut; a post returns 12 and goes first as "刚刚". */
	@Test
	public void rankCommentsListAndPostGoesFirst() {
		ScreenDriver.logInNewMember();
		CommentActivity screen = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("rankId", 1)).setup().get();
		ScreenDriver.until(() -> screen.list.size() >= 2);
		// The last row holds the oldest comment, and its date must show as the plain "yyyy-MM-dd
		// HH:mm:ss" string.
		assertEquals("2026-12-15 09:12:40", date(screen, screen.list.size() - 1));

		screen.findViewById(R.id.foot_comment_input).performClick();
		IntentForResult post = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(1, post.intent.getIntExtra("rankId", 0));
		CommentRelease release = Robolectric.buildActivity(CommentRelease.class, post.intent).setup().get();
		// The nanoTime suffix makes the text unique, so the reload check below cannot match an
		// earlier run's post.
		String text = "好榜单" + System.nanoTime();
		((EditText) release.findViewById(R.id.comment_release)).setText(text);
		release.findViewById(R.id.comment_fabu).performClick();
		ScreenDriver.until(release::isFinishing);
		assertEquals(12, shadowOf(release).getResultCode());
		int before = screen.list.size();
		// Hands code 12 and the release screen's result intent back to the list, as the system
		// would on return.
		shadowOf(screen).receiveResult(post.intent, 12, shadowOf(release).getResultIntent());
		assertEquals(before + 1, screen.list.size());
		assertEquals(text, screen.list.get(0).getCommentContent());
		assertEquals("刚刚", date(screen, 0));

		// A new screen makes a new request, so finding the text there shows the post was stored,
		// not just added locally.
		CommentActivity again = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("rankId", 1)).setup().get();
		ScreenDriver.until(() -> again.list.size() > before);
		assertTrue(again.list.stream().anyMatch(c -> text.equals(c.getCommentContent())));
	}

	/**
	 * Builds the row view through adapter.getView with no view to recycle and reads its date
	 * label.
	 */
	private static String date(CommentActivity screen, int position) {
		return ((TextView) screen.adapter.getView(position, null, screen.listView).findViewById(R.id.comment_item_UserData)).getText().toString();
	}
}
