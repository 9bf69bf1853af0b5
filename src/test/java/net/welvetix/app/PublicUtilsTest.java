package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.welvetix.app.bean.Rank;
import net.welvetix.app.utils.PublicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublicUtilsTest {

	/** Jobs 1, 26: resolveJsonRankList gives null for a null or empty ret, else the ranks; taget 1 also reads rearrangerId. */
	@Test
	public void rankListIsNullPastTheEndAndReadsTheRearrangerForTaget1() {
		assertNull(PublicUtils.resolveJsonRankList("{\"ret\": null}", 0));
		assertNull(PublicUtils.resolveJsonRankList("{\"ret\": []}", 0));
		String page = "{\"ret\": [{\"rankId\": 3, \"title\": \"t\", \"descriptionText\": \"d\", \"imageUrl\": \"img/3.png\","
				+ " \"browseCount\": 5, \"commentCount\": 1, \"collectCount\": 2, \"rearrangerId\": 9}]}";
		Rank rank = PublicUtils.resolveJsonRankList(page, 1).get(0);
		assertEquals(3, rank.getRankId());
		assertEquals("d", rank.getDescription());
		assertEquals(5, rank.getBrowseCount());
		assertEquals(1, rank.getCommentCount());
		assertEquals(2, rank.getCollectCount());
		assertEquals(9, rank.getRearrangerId());
		assertEquals(0, PublicUtils.resolveJsonRankList(page, 0).get(0).getRearrangerId());
	}
}
