/*
 * Robolectric tests of the member's rank screen. A fresh member is given collects, a vote and a
 * rearrangement through direct server calls. The activity is then built with that member id. Its
 * three pager tabs are found by their FragmentPagerAdapter tags and polled until their lists fill,
 * with ScreenDriver pumping the main looper where the server answers land.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyRankActivityTest {

	/** Job 26: tabs show the member's collects (paged), rearrangements and votes; a tab tap switches; a rearranged row opens with taget 1. */
	@Test
	public void tabsShowTheMembersRanksAndOpenThem() throws Exception {
		String mid = ScreenDriver.logInNewMember();
		// Twelve collects is more than a first page of ten, so a second page load is needed and a
		// third finds nothing more.
		for (int i = 1; i <= 12; i++) {
			ScreenDriver.call("http://app.rankapp.example/rank/" + i + "/collect", "mid=" + mid);
		}
		ScreenDriver.call("http://app.rankapp.example/rank/option/6/up", "mid=" + mid);
		// The arrange call answers JSON whose ret field is the new rearranged rank's id, compared
		// at the end with the id the tapped row opens.
		int rearrangerId = new JSONObject(ScreenDriver.call("https://api.ranking.example/bang/3/arrange", "mid=" + mid + "&optionids=12,10,11")).getInt("ret");
		MyRankActivity activity = start(mid);
		// Tab 0 first shows ten of the twelve collects, while tabs 1 and 2 each hold the single
		// rearrangement and the single voted rank.
		ScreenDriver.until(() -> tab(activity, 0).ranks.size() == 10 && tab(activity, 1).ranks.size() == 1 && tab(activity, 2).ranks.size() == 1);
		assertEquals(2, tab(activity, 2).ranks.get(0).getRankId());

		// Pulling up from the end asks for the next page; the second pull gets nothing, so the
		// toast is awaited instead of a count.
		ScreenDriver.pull(tab(activity, 0).ranklist, true);
		ScreenDriver.until(() -> tab(activity, 0).ranks.size() == 12);
		ScreenDriver.pull(tab(activity, 0).ranklist, true);
		ScreenDriver.until(() -> "没有了".equals(ShadowToast.getTextOfLatestToast()));
		// Once items have loaded, the empty view stays hidden even after the last page came back
		// empty.
		assertEquals(View.GONE, tab(activity, 0).empty.getVisibility());

		View rearrangedTab = ((ViewGroup) activity.findViewById(R.id.rank_indicator)).getChildAt(1);
		rearrangedTab.performClick();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.rank_pager)).getCurrentItem());
		assertTrue(rearrangedTab.isSelected());
		// Position 1 reaches the tab's only rank, so the list's positions run one ahead of its
		// data.
		tab(activity, 1).list.performItemClick(null, 1, 0);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("taget", 0));
		assertEquals(rearrangerId, opened.getIntExtra("rankId", 0));
	}

	/** Job 26: a member with no ranks sees the empty view on every tab. */
	@Test
	public void memberWithoutRanksSeesEmptyViews() {
		MyRankActivity activity = start(ScreenDriver.logInNewMember());
		for (int i = 0; i < 3; i++) {
			int index = i;
			// index is a copy of i that the lambda can capture; each tab is awaited in turn.
			ScreenDriver.until(() -> tab(activity, index).empty.getVisibility() == View.VISIBLE);
		}
	}

	private static MyRankActivity start(String mid) {
		MyRankActivity activity = Robolectric.buildActivity(MyRankActivity.class, new Intent().putExtra("uuid", mid)).setup().get();
		// setup runs the activity through resume, and waiting for tab 2 makes sure the pager has
		// added all three fragments before a test reads them.
		ScreenDriver.until(() -> tab(activity, 2) != null);
		return activity;
	}

	private static MyRankItemFragment tab(MyRankActivity activity, int position) {
		// FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so
		// this finds a tab without the adapter; it returns null until the pager has added that
		// page.
		return (MyRankItemFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.rank_pager + ":" + position);
	}

}
