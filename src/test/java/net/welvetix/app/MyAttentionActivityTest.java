/*
 * Checks the followed-media list for a new member who follows media 1 and 2 through direct server
 * calls. The first row must open AttMediaRanksActivity for media 2, named 生活指南. Each unfollow
 * click must drop a row and the matching follow on the server; the follows helper reads the
 * server's list to confirm this. A new screen with no follows must show attention_empty and hide
 * the list.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyAttentionActivityTest {

	/** Job 27: followed media listed; a row opens its ranks; unfollow drops the row and the follow on the server; none → attention_empty. */
	@Test
	public void followedMediaOpenAndUnfollow() throws Exception {
		String mid = ScreenDriver.logInNewMember();
		// The follows are made on the server before the screen is built, so its first load already
		// includes both.
		ScreenDriver.call("http://app.rankapp.example/media/1/follow", "mid=" + mid);
		ScreenDriver.call("http://app.rankapp.example/media/2/follow", "mid=" + mid);
		MyAttentionActivity activity = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
		ScreenDriver.until(() -> activity.attentionLv.getChildCount() == 2);
		// Row 0 is expected to be media 2, the later follow.
		activity.attentionLv.performItemClick(null, 0, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(AttMediaRanksActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, opened.getIntExtra("mediaId", 0));
		assertEquals("生活指南", opened.getStringExtra("mediaName"));

		activity.attentionLv.getChildAt(0).findViewById(R.id.mediaRemoveBtn).performClick();
		// Removing row 0 must leave media 1 alone, both on screen and on the server.
		ScreenDriver.until(() -> activity.attentionLv.getChildCount() == 1 && follows(mid).contains("\"mediaId\": 1") && !follows(mid).contains("\"mediaId\": 2"));
		activity.attentionLv.getChildAt(0).findViewById(R.id.mediaRemoveBtn).performClick();
		// With no follows left, the server's follow list reports "ret": null.
		ScreenDriver.until(() -> activity.list.isEmpty() && follows(mid).contains("\"ret\": null"));

		MyAttentionActivity none = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
		ScreenDriver.until(() -> none.attentionEmpty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.attentionLv.getVisibility());
	}

	/**
	 * Passing null as the body makes this a read of the member's follows.
	 */
	private static String follows(String mid) {
		return ScreenDriver.call("http://app.rankapp.example/user/follow?mid=" + mid, null);
	}

}
