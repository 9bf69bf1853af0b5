/*
 * Robolectric tests of ResetActivity, a drag-sortable list where a member reorders and removes a
 * rank's options before publishing them as a new rank. Rows are moved by dragging a row's handle
 * and removed by a sideways fling, both sent as touch sequences through ScreenDriver.drag. The
 * order is read back from the activity's list as option ids. The first test follows publishing
 * into the new rank's page and its share prompt; the second builds the screen straight from an
 * intent with two options.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.welvetix.app.bean.RankOption;
import net.welvetix.app.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetActivityTest {

	/** Job 13 (and 9, 14 for the rearranged rank): login, drag, fling, publish; the new rank shows its rearranger and the share prompt. */
	@Test
	public void rearrangedRankIsPublishedAndShared() {
		OptionsActivity rank = OptionsActivityTest.open(7);
		rank.findViewById(R.id.foot_reset).performClick();
		ShadowActivity.IntentForResult login = shadowOf(rank).getNextStartedActivityForResult();
		// Without a member, the reset button starts login for result with request code 20; feeding
		// back result 12 after logging in makes the rank page start ResetActivity.
		assertEquals(20, login.requestCode);
		ScreenDriver.logInNewMember();
		shadowOf(rank).receiveResult(login.intent, 12, new Intent());
		ResetActivity reset = Robolectric.buildActivity(ResetActivity.class, shadowOf(rank).getNextStartedActivity()).setup().get();
		ListView list = (ListView) reset.findViewById(R.id.dslv);
		ScreenDriver.idle();
		View handle = list.getChildAt(0).findViewById(R.id.drag_handle);
		// The drag starts 5 pixels inside the first row's handle and ends at the middle of the
		// third row.
		ScreenDriver.drag(list, handle.getLeft() + 5, handle.getTop() + 5, handle.getLeft() + 5, middle(list, 2), 10);
		assertEquals(Arrays.asList(28, 27, 26, 29), ids(reset.list));
		// The moved option now sits third, and the row numbers are redrawn so the new first row
		// reads NO.1.
		assertEquals("NO.1", OptionsActivityTest.text(list.getChildAt(0), R.id.reset_item_number));
		assertEquals("广州肠粉", OptionsActivityTest.text(list.getChildAt(0), R.id.reset_item_name));
		// A left-to-right swipe across the fourth row removes it, leaving three options.
		ScreenDriver.drag(list, 10, middle(list, 3), list.getWidth() - 10, middle(list, 3), 10);
		assertEquals(Arrays.asList(28, 27, 26), ids(reset.list));

		reset.findViewById(R.id.reset_publish).performClick();
		ScreenDriver.until(reset::isFinishing);
		Intent published = shadowOf(reset).getNextStartedActivity();
		// taget 1 marks the started rank page as showing a rearranged rank, the same extra
		// MyRankActivity passes for its rearranged rows; the prompt extra leads that page to show
		// the share dialog.
		assertEquals(1, published.getIntExtra("taget", 0));
		assertEquals(100, published.getIntExtra("prompt", 0));
		// Robolectric only records the started intent, so the published page is built from it by
		// hand.
		OptionsActivity page = Robolectric.buildActivity(OptionsActivity.class, published).setup().get();
		ScreenDriver.until(() -> page.adapter != null);
		assertEquals(Arrays.asList(28, 27, 26), ids(page.optionList));
		assertEquals("重排：member | 总榜", OptionsActivityTest.text(page.mOptionLv, R.id.resetAuther));
		// The page names the rearranging member and hides the reset button.
		assertEquals(View.GONE, page.findViewById(R.id.foot_reset).getVisibility());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ScreenDriver.idle();
		// ShareTest.choose picks entry 1 of the share choices and returns the intent it sends;
		// building WXEntryActivity from it finishes the share, after which the credit toast is
		// awaited.
		Intent weChat = ShareTest.choose(page, 1);
		Robolectric.buildActivity(WXEntryActivity.class, weChat).setup();
		ScreenDriver.until(() -> "分享重排   +3分".equals(ShadowToast.getTextOfLatestToast()));

		page.findViewById(R.id.resetAuther).performClick();
		// The rearranger line links back to the rank it was rearranged from, rank 7.
		assertEquals(7, shadowOf(page).getNextStartedActivity().getIntExtra("rankId", 0));
	}

	/** Removing the last row closes the screen. */
	@Test
	public void lastRemovalCloses() {
		ArrayList<RankOption> options = new ArrayList<RankOption>();
		// Options with only their ids set are enough to make rows; the screen gets them as the
		// optionInfo extra.
		for (int id = 1; id <= 2; id++) {
			RankOption option = new RankOption();
			option.setOptionId(id);
			options.add(option);
		}
		Intent intent = new Intent().putExtra("optionInfo", options).putExtra("rankId", 1);
		ResetActivity reset = Robolectric.buildActivity(ResetActivity.class, intent).setup().get();
		ListView list = (ListView) reset.findViewById(R.id.dslv);
		ScreenDriver.idle();
		ScreenDriver.drag(list, 10, middle(list, 1), list.getWidth() - 10, middle(list, 1), 10);
		assertFalse(reset.isFinishing());
		// Removing one of two rows leaves the screen open; flinging the last row away, this time
		// right to left, finishes it.
		ScreenDriver.drag(list, list.getWidth() - 10, middle(list, 0), 10, middle(list, 0), 10);
		assertTrue(reset.isFinishing());
	}

	private static int middle(ListView list, int row) {
		View view = list.getChildAt(row);
		// The middle of a row in list coordinates, where a drag or fling for that row starts.
		return view.getTop() + view.getHeight() / 2;
	}

	private static List<Integer> ids(List<RankOption> options) {
		List<Integer> ids = new ArrayList<Integer>();
		for (RankOption option : options) {
			ids.add(option.getOptionId());
		}
		return ids;
	}
}
