/*
 * Robolectric test of the search result screen: it loads ranks for a keyword, opens a rank from a
 * row, and reloads when a new keyword comes back from SearchActivity. The new keyword is delivered
 * with receiveResult, so the screen's result handler runs as it would after SearchActivity
 * finishes with result 10.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.welvetix.app.bean.Rank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

	/** Job 7: matching ranks, a row opens its rank; a keyword changed through SearchActivity (result 10) reloads; none → "没有此类榜单". */
	@Test
	public void resultsFollowTheKeyword() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("searchKeyWord", "小吃");
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, start).setup().get();
		ScreenDriver.until(() -> result.ranks.size() > 0);
		for (Rank rank : result.ranks) {
			// Each hit must contain the keyword in its title or its description.
			assertTrue((rank.getTitle() + rank.getDescription()).contains("小吃"));
		}
		// List position 1 opens ranks.get(0), so the list's positions run one ahead of the data.
		result.list.performItemClick(null, 1, 1);
		assertEquals(result.ranks.get(0).getRankId(), shadowOf(result).getNextStartedActivity().getIntExtra("rankId", 0));

		result.result_keyword.performClick();
		Intent change = shadowOf(result).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), change.getComponent().getClassName());
		assertEquals("小吃", change.getStringExtra("searchKeyWord"));
		shadowOf(result).receiveResult(change, 10, new Intent().putExtra("searchKeyWord", "歌手"));
		// The reload replaces the list: the new keyword yields only rank 1, and the keyword label
		// follows.
		ScreenDriver.until(() -> result.ranks.size() == 1 && result.ranks.get(0).getRankId() == 1);
		assertEquals("歌手", result.result_keyword.getText().toString());

		shadowOf(result).receiveResult(change, 10, new Intent().putExtra("searchKeyWord", "没有这个词"));
		ScreenDriver.until(() -> "没有此类榜单".equals(ShadowToast.getTextOfLatestToast()));
		// With no match, the list is emptied rather than left holding the previous ranks.
		assertEquals(0, result.ranks.size());
	}
}
