package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

	/** Job 1: slides and the first page load; pull up appends page 2, then "没有了"; a row opens its rank. */
	@Test
	public void homeLoadsSlidesAndPagesThroughRanks() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		PullToRefreshListView rankList = (PullToRefreshListView) home.findViewById(R.id.main_ranklist);
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_page_header);
		ScreenDriver.until(() -> home.ranks.size() == 10 && pager.getAdapter().getCount() == 3);

		ScreenDriver.pull(rankList, true);
		ScreenDriver.until(() -> home.ranks.size() == 12);
		ScreenDriver.pull(rankList, true);
		ScreenDriver.until(() -> "没有了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, rankList.getMode());

		ListView list = rankList.getRefreshableView();
		list.performItemClick(null, 2, 0);
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(home.ranks.get(0).getRankId(), opened.getIntExtra("rankId", 0));
	}
}
