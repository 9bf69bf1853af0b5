/*
 * Checks the hot-rank screen: all twelve ranks sorted by browse count from most to least, and a
 * row tap opening the rank in OptionsActivity.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotRankActivityTest {

	/** Job 8: all ranks, most browsed first; a row opens its rank. */
	@Test
	public void hotRanksMostBrowsedFirstAndARowOpensItsRank() {
		HotRankActivity hot = Robolectric.buildActivity(HotRankActivity.class).setup().get();
		ScreenDriver.until(() -> hot.rankLv.getCount() == 12);
		// Compares each of the 11 adjacent pairs, so equal counts pass and any rise fails.
		for (int i = 1; i < 12; i++) {
			assertTrue(hot.ranks.get(i - 1).getBrowseCount() >= hot.ranks.get(i).getBrowseCount());
		}
		// Here position 3 maps to ranks.get(3), so no rows sit above the first rank.
		hot.rankLv.performItemClick(null, 3, 3);
		Intent opened = shadowOf(hot).getNextStartedActivity();
		assertEquals(OptionsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(hot.ranks.get(3).getRankId(), opened.getIntExtra("rankId", 0));
	}
}
