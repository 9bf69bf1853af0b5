/*
 * Opens TestActivity for one type and checks its rank list paging, its header and its reaction to
 * a type chosen through TypeActivity. The type arrives as a serialized MyType extra, both at start
 * and in the result. The list's pull mode shows whether more pages can load: PULL_FROM_START once
 * paging is exhausted, and BOTH again after a different type reloads the list.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import net.welvetix.app.bean.MyType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	/** Job 4: a type's ranks page to "没有了"; the same type picked through TypeActivity (result 20) keeps the list, another reloads it. */
	@Test
	public void typeRanksPageAndAPickedTypeReloads() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra("type", type(7, "旅游·休闲"));
		TestActivity screen = Robolectric.buildActivity(TestActivity.class, start).setup().get();
		// The first page for type 7 holds 2 ranks.
		ScreenDriver.until(() -> screen.ranks.size() == 2);
		assertEquals("#旅游·休闲", screen.headerTypeName.getText().toString());
		// Pulling for more finds no further page, so the screen shows "没有了" and restricts the list
		// to PULL_FROM_START.
		ScreenDriver.pull(screen.rankList, true);
		ScreenDriver.until(() -> "没有了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, screen.rankList.getMode());

		screen.findViewById(R.id.main_top_right).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(TypeActivity.class.getName(), pick.getComponent().getClassName());
		// "taget" 1 asks TypeActivity to return the pick with result code 20 instead of opening a
		// new screen.
		assertEquals(1, pick.getIntExtra("taget", 0));
		// Returning the type already shown does not reload: the loading layout stays gone and the
		// exhausted pull mode is kept.
		shadowOf(screen).receiveResult(pick, 20, new Intent().putExtra("type", type(7, "旅游·休闲")));
		assertEquals(View.GONE, screen.loadingLayout.getVisibility());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, screen.rankList.getMode());
		// A different type (4) reloads the list, whose first rank then has id 8, and restores BOTH
		// so paging is possible again.
		shadowOf(screen).receiveResult(pick, 20, new Intent().putExtra("type", type(4, "饮食·特产")));
		ScreenDriver.until(() -> screen.ranks.size() == 2 && screen.ranks.get(0).getRankId() == 8);
		assertEquals("#饮食·特产", screen.headerTypeName.getText().toString());
		assertEquals(PullToRefreshBase.Mode.BOTH, screen.rankList.getMode());
	}

	private static MyType type(int typeId, String typeName) {
		MyType type = new MyType();
		type.setTypeId(typeId);
		type.setTypeName(typeName);
		return type;
	}
}
