/*
 * Robolectric test of the shop pages shown inside CommentOptionsActivity for option 1 of rank 1.
 * It waits until the shop pager has a page, then drives that page's collect star and picture. The
 * collect first goes through LoginActivity, and the result is fed back to the activity so the
 * pending collect runs for the newly logged-in member.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.welvetix.app.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class OptionsShopFragmentTest {

	/** Job 18: collect needs login (40 → 12 collects), on then off brings the count back; buy page with credit 3. */
	@Test
	public void shopCollectTogglesAfterLoginAndOpensBuyPage() {
		Intent start = new Intent().putExtra("optionId", 1).putExtra("rankId", 1);
		CommentOptionsActivity screen = Robolectric.buildActivity(CommentOptionsActivity.class, start).setup().get();
		// isHasShop alone is not enough; the pager must also have added a child page before it can
		// be read.
		ScreenDriver.until(() -> screen.isHasShop && ((ViewPager) screen.findViewById(R.id.options_shop_pager)).getChildCount() > 0);
		View page = ((ViewPager) screen.findViewById(R.id.options_shop_pager)).getChildAt(0);
		ImageView star = (ImageView) page.findViewById(R.id.shop_collect);
		TextView count = (TextView) page.findViewById(R.id.shop_collectNums);
		String title = ((TextView) page.findViewById(R.id.shops_name)).getText().toString();
		int collects = Integer.parseInt(count.getText().toString());

		star.performClick();
		IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The collect is started from a fragment, and the support library packs the fragment's
		// index into the high bits of the request code, so only the low 16 bits are compared with
		// 40.
		assertEquals(40, login.requestCode & 0xffff);
		ScreenDriver.logInNewMember();
		shadowOf(screen).receiveResult(login.intent, 12, new Intent());
		// The count was read before login, so after turning collect on it must read one more, and
		// after turning it off the same again.
		ScreenDriver.until(() -> count.getText().toString().equals(collects + 1 + ""));
		assertEquals(R.drawable.fav_collected, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		ScreenDriver.until(() -> count.getText().toString().equals(collects + ""));
		assertEquals(R.drawable.fav_collect_pressed, shadowOf(star.getDrawable()).getCreatedFromResId());

		page.findViewById(R.id.shops_pic).performClick();
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(title, web.getStringExtra("title"));
		// The picture opens the shop in WebViewActivity under the shop's title.
		assertEquals("http://m.rankapp.example/shop/1", web.getStringExtra("url"));
		SharedPreferences prefs = screen.getSharedPreferences("userInfo", 0);
		// The credit is written once the server answers, so it is polled rather than read once.
		ScreenDriver.until(() -> prefs.getInt("credit", 0) == 1);
	}
}
