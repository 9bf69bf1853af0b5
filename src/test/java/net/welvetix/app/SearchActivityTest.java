/*
 * Robolectric test of the search screen and its history, which LitePal keeps in the SearchResult
 * table across the activities built here. A search either opens SearchResultActivity or, when the
 * screen was opened with a keyword, hands the keyword back as a result; in both cases the screen
 * finishes.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import net.welvetix.app.bean.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/** Job 6: an empty keyword is refused; a keyword is kept once and searched (or returned with result 10); a history row searches again; clear empties it. */
	@Test
	public void keywordsAreKeptOnceAndSearchedAgain() {
		SearchActivity search = start();
		search.searchBtn.performClick();
		assertEquals("搜索条件不能为空", ShadowToast.getTextOfLatestToast());
		search.searchEt.setText("小吃");
		search.searchBtn.performClick();
		// This first search stores the keyword in the history.
		assertEquals("小吃", searched(search));

		Intent change = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("searchKeyWord", "小吃");
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class, change).setup().get();
		// Opened with a searchKeyWord extra, the screen shows the history view and fills the
		// search box with that keyword.
		assertEquals(View.VISIBLE, again.yesRecord.getVisibility());
		assertEquals("小吃", again.searchEt.getText().toString());
		again.searchBtn.performClick();
		// Searching the same keyword again keeps a single history row, so duplicates are not
		// added.
		assertEquals(1, DataSupport.findAll(SearchResult.class).size());
		assertEquals(10, shadowOf(again).getResultCode());
		assertEquals("小吃", shadowOf(again).getResultIntent().getStringExtra("searchKeyWord"));
		assertTrue(again.isFinishing());

		SearchActivity history = start();
		// Row 0 of the history holds the only stored keyword, and clicking it searches that
		// keyword.
		history.recordLv.performItemClick(null, 0, 0);
		assertEquals("小吃", searched(history));
		SearchActivity clear = start();
		clear.findViewById(R.id.clearSearchHistory).performClick();
		assertEquals(0, DataSupport.findAll(SearchResult.class).size());
		// Once the history is cleared, the no-history view shows.
		assertEquals(View.VISIBLE, clear.noRecord.getVisibility());
	}

	private static SearchActivity start() {
		return Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	private static String searched(SearchActivity search) {
		// The helper checks that the search started SearchResultActivity and closed itself, then
		// returns the keyword it passed on.
		Intent opened = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(search.isFinishing());
		return opened.getStringExtra("searchKeyWord");
	}
}
