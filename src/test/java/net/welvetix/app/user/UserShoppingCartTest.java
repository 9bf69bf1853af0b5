/*
 * Checks the collected-goods list against the server. Goods 1 and 3 are collected for a new member
 * through direct calls. In the list good 3 comes first, and clicking it opens WebViewActivity with
 * its shop url and title. Each delete removes a row and its collect on the server, checked through
 * goods. Removing the last row shows the empty view and hides the list.
 */
package net.welvetix.app.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;


import net.welvetix.app.R;
import net.welvetix.app.ScreenDriver;
import net.welvetix.app.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserShoppingCartTest {

	/** Job 31: collected goods listed; a row opens its buy page; remove drops the row and the collect on the server; none left → shop_cart_empty. */
	@Test
	public void collectedGoodsOpenAndRemove() throws Exception {
		String mid = ScreenDriver.logInNewMember();
		ScreenDriver.call("http://app.rankapp.example/good/1/collect", "mid=" + mid);
		ScreenDriver.call("http://app.rankapp.example/good/3/collect", "mid=" + mid);
		UserShoppingCart cart = Robolectric.buildActivity(UserShoppingCart.class).setup().get();
		ScreenDriver.until(() -> cart.shopLv.getChildCount() == 2);
		// Position 0 holds good 3, the later collect, as the url and title show.
		cart.shopLv.performItemClick(null, 0, 0);
		Intent opened = shadowOf(cart).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://m.rankapp.example/shop/3", opened.getStringExtra("url"));
		assertEquals("经典驼色大衣", opened.getStringExtra("title"));

		// Deleting the first row drops good 3 on the server while good 1 stays collected.
		cart.shopLv.getChildAt(0).findViewById(R.id.shopping_cart_delete).performClick();
		ScreenDriver.until(() -> cart.shopLv.getChildCount() == 1 && goods(mid).contains("\"shopId\": 1") && !goods(mid).contains("\"shopId\": 3"));
		cart.shopLv.getChildAt(0).findViewById(R.id.shopping_cart_delete).performClick();
		// The empty view shows at once after the last delete, before the server answers.
		assertEquals(View.VISIBLE, cart.emptyll.getVisibility());
		assertEquals(View.GONE, cart.shopLv.getVisibility());
		// With no collects left the server returns a null "ret".
		ScreenDriver.until(() -> goods(mid).contains("\"ret\": null"));
	}

	/**
	 * Reads the member's collected goods from the server as raw JSON text.
	 */
	private static String goods(String mid) {
		return ScreenDriver.call("http://app.rankapp.example/user/collect_good?mid=" + mid, null);
	}

}
