package net.welvetix.app.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.net.HttpURLConnection;
import java.net.URL;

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
		call("/good/1/collect", "mid=" + mid);
		call("/good/3/collect", "mid=" + mid);
		UserShoppingCart cart = Robolectric.buildActivity(UserShoppingCart.class).setup().get();
		ScreenDriver.until(() -> cart.shopLv.getChildCount() == 2);
		cart.shopLv.performItemClick(null, 0, 0);
		Intent opened = shadowOf(cart).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://m.rankapp.example/shop/3", opened.getStringExtra("url"));
		assertEquals("经典驼色大衣", opened.getStringExtra("title"));

		cart.shopLv.getChildAt(0).findViewById(R.id.shopping_cart_delete).performClick();
		ScreenDriver.until(() -> cart.shopLv.getChildCount() == 1 && goods(mid).contains("\"shopId\": 1") && !goods(mid).contains("\"shopId\": 3"));
		cart.shopLv.getChildAt(0).findViewById(R.id.shopping_cart_delete).performClick();
		assertEquals(View.VISIBLE, cart.emptyll.getVisibility());
		assertEquals(View.GONE, cart.shopLv.getVisibility());
		ScreenDriver.until(() -> goods(mid).contains("\"ret\": null"));
	}

	private static String goods(String mid) {
		return call("/user/collect_good?mid=" + mid, null);
	}

	private static String call(String path, String form) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://app.rankapp.example" + path).openConnection();
			if (form != null) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(form.getBytes("UTF-8"));
			}
			return new String(connection.getInputStream().readAllBytes(), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
