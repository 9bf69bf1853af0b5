/*
 * Checks the featured-shop screen: the collect star on a row, and opening a shop's buy page.
 * Tapping the star before login must toast 收藏失败 and leave the shop uncollected. After login, two
 * taps must swap the drawable to collected and back. starOf reads which drawable resource the
 * first row's star was built from, so the test follows the image rather than a flag.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChoicenessShopsActivityTest {

	/** Job 19: featured shops; the star flips only on the server's true (no member id → 收藏失败); a row opens its buy page. */
	@Test
	public void featuredShopsCollectAndOpenBuyPage() {
		ChoicenessShopsActivity screen = Robolectric.buildActivity(ChoicenessShopsActivity.class).setup().get();
		// Waits for both the data and the two child views, because the steps below reach rows
		// through getChildAt.
		ScreenDriver.until(() -> screen.shopList.size() == 2 && screen.shopLv.getChildCount() == 2);
		screen.shopLv.getChildAt(0).findViewById(R.id.choi_shopping_collect).performClick();
		ScreenDriver.until(() -> "收藏失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.shopList.get(0).isCollect());

		ScreenDriver.logInNewMember();
		screen.shopLv.getChildAt(0).findViewById(R.id.choi_shopping_collect).performClick();
		// The star changes only once the server's reply arrives, so the test polls for it instead
		// of checking right after the click.
		ScreenDriver.until(() -> R.drawable.fav_collected == starOf(screen));
		screen.shopLv.getChildAt(0).findViewById(R.id.choi_shopping_collect).performClick();
		ScreenDriver.until(() -> R.drawable.fav_collect_pressed == starOf(screen));

		// Position 1 is the second shop; its buy page URL and title come through the intent
		// extras.
		screen.shopLv.performItemClick(screen.shopLv.getChildAt(1), 1, 1);
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.rankapp.example/shop/3", web.getStringExtra("url"));
		assertEquals("经典驼色大衣", web.getStringExtra("title"));
	}

	private static int starOf(ChoicenessShopsActivity screen) {
		return shadowOf(((ImageView) screen.shopLv.getChildAt(0).findViewById(R.id.choi_shopping_collect)).getDrawable()).getCreatedFromResId();
	}
}
