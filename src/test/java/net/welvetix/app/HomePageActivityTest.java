/*
 * Checks the home screen's loading, paging and navigation. The first test waits for three slides
 * and a first page of ten ranks. Pull-ups first append two more ranks (12 in all), then hit 没有了
 * with pull-up off. A pull-down from the top reloads ten rows with both directions back. A row tap
 * then opens the rank. The second test clicks each header control through the opens helper, which
 * checks the started activity's class and returns its intent for extra checks.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.welvetix.app.bean.MyType;
import net.welvetix.app.user.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

	/** Job 1: slides and the first page load; pull up appends page 2, then "没有了"; pull down reloads page 1; a row opens its rank. */
	@Test
	public void homeLoadsSlidesAndPagesThroughRanks() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		PullToRefreshListView rankList = (PullToRefreshListView) home.findViewById(R.id.main_ranklist);
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_page_header);
		ScreenDriver.until(() -> home.ranks.size() == 10 && pager.getAdapter().getCount() == 3);

		ScreenDriver.pull(rankList, true);
		// Page 2 holds two ranks, so the total goes from 10 to 12.
		ScreenDriver.until(() -> home.ranks.size() == 12);
		ScreenDriver.pull(rankList, true);
		ScreenDriver.until(() -> "没有了".equals(ShadowToast.getTextOfLatestToast()));
		// After the empty page only pull-down stays enabled, so pull-up cannot repeat the empty
		// request.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, rankList.getMode());
		ListView list = rankList.getRefreshableView();
		list.setSelection(0);
		ScreenDriver.pull(rankList, false);
		ScreenDriver.until(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		// The reload replaces the list with page 1 instead of adding to it, so the size falls back
		// to 10.
		assertEquals(10, home.ranks.size());
		assertEquals(PullToRefreshBase.Mode.BOTH, rankList.getMode());

		// Position 2 maps to ranks.get(0), so two rows sit above the first rank in the list.
		list.performItemClick(null, 2, 0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(home.ranks.get(0).getRankId(), opened.getIntExtra("rankId", 0));
	}

	/** Job 1: the header buttons and a type shortcut open their screens. */
	@Test
	public void headerButtonsOpenTheirScreens() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		opens(home, R.id.top_left, UserCenterActivity.class);
		// The top-right button and the more-types link both open TypeActivity with taget 2.
		assertEquals(2, opens(home, R.id.top_right, TypeActivity.class).getIntExtra("taget", 0));
		assertEquals(2, opens(home, R.id.home_more_type, TypeActivity.class).getIntExtra("taget", 0));
		opens(home, R.id.seach_keyword, SearchActivity.class);
		opens(home, R.id.home_rank_left, ChoicenessShopsActivity.class);
		opens(home, R.id.home_rank_right, HotRankActivity.class);
		// The fourth type shortcut passes a serialized MyType with id 4 and name 饮食·特产.
		MyType type = (MyType) opens(home, R.id.main_type4, TestActivity.class).getSerializableExtra("type");
		assertEquals(4, type.getTypeId());
		assertEquals("饮食·特产", type.getTypeName());
	}

	/**
	 * Fails the test unless the click started the given activity, then returns that intent.
	 */
	private static Intent opens(Activity activity, int id, Class<?> screen) {
		activity.findViewById(id).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
