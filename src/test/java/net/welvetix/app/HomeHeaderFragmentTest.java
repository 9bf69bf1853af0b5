/*
 * Checks the home header slides. Once three slides load, the pager jumps to the last page without
 * animation so the slide fragments exist. Each slide's item is then clicked through its fragment's
 * tag. A slide with rankId 7 must open OptionsActivity, and one with rankId 0 must open
 * WebViewActivity with its link and title.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeHeaderFragmentTest {

	/** Job 2: a slide with a rankId opens that rank; one with rankId 0 opens its link in the web view. */
	@Test
	public void slideTapOpensItsRankOrItsLink() {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_page_header);
		ScreenDriver.until(() -> pager.getAdapter().getCount() == 3);
		// ViewPager keeps one page on each side by default, so showing page 2 keeps pages 1 and 2
		// built.
		pager.setCurrentItem(2, false);

		Intent opened = tapSlide(home, 1);
		assertEquals(OptionsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(7, opened.getIntExtra("rankId", 0));
		opened = tapSlide(home, 2);
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://m.rankapp.example/about", opened.getStringExtra("url"));
		assertEquals("关于我们", opened.getStringExtra("title"));
	}

	private static Intent tapSlide(HomePageActivity home, int page) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
		// finds page 1 as "android:switcher:<id>:1".
		home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_page_header + ":" + page)
				.getView().findViewById(R.id.home_page_item).performClick();
		return shadowOf(home).getNextStartedActivity();
	}
}
