/*
 * Checks the screen that lists one media's ranks, started by the start helper with mediaId and
 * mediaName extras. The first test waits for six ranks and pulls up past the end. It expects the
 * 没有了 toast, pull-up switched off and the screen still open. A pull-down from the top must then
 * reload six rows and restore both pull directions, and a row tap must open OptionsActivity. The
 * second test expects a media with no ranks to toast and finish.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttMediaRanksActivityTest {

	/** Job 28: the media's ranks; past the end "没有了" keeps the screen and stops pull-up until a reload; a row opens its rank. */
	@Test
	public void mediaRanksPageReloadAndOpen() {
		AttMediaRanksActivity activity = start(1, "榜单日报");
		ScreenDriver.until(() -> activity.ranks.size() == 6);
		assertEquals("榜单日报", ((TextView) activity.findViewById(R.id.titlename_public)).getText().toString());
		ScreenDriver.pull(activity.mPullToRefreshListView, true);
		ScreenDriver.until(() -> "没有了".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// PULL_FROM_START means only pull-down stays enabled after the last page.
		assertEquals(Mode.PULL_FROM_START, activity.mPullToRefreshListView.getMode());
		// Moves the list to its first row before the pull-down is driven.
		activity.mPullToRefreshListView.getRefreshableView().setSelection(0);
		ScreenDriver.pull(activity.mPullToRefreshListView, false);
		ScreenDriver.until(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, activity.ranks.size());
		assertEquals(Mode.BOTH, activity.mPullToRefreshListView.getMode());

		// List position 1 is expected to open the rank with id 11, so one row sits above the first
		// rank.
		activity.mPullToRefreshListView.getRefreshableView().performItemClick(null, 1, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(11, opened.getIntExtra("rankId", 0));
	}

	/** Job 28: a media with no ranks toasts and closes. */
	@Test
	public void mediaWithoutRanksCloses() {
		AttMediaRanksActivity activity = start(99, "无");
		ScreenDriver.until(activity::isFinishing);
		assertEquals("该媒体没有发布榜单", ShadowToast.getTextOfLatestToast());
	}

	private static AttMediaRanksActivity start(int mediaId, String mediaName) {
		Intent intent = new Intent().putExtra("mediaId", mediaId).putExtra("mediaName", mediaName);
		// setup() runs the activity through create, start and resume, so the load has begun when
		// the helper returns.
		return Robolectric.buildActivity(AttMediaRanksActivity.class, intent).setup().get();
	}
}
