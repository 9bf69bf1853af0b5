/*
 * Robolectric tests of the rank page. Each opens OptionsActivity for a rank id and waits until its
 * adapter exists. It then reads the list header and the first option row, clicks the vote, collect
 * and follow controls, and reopens the page to check what the server kept. Login comes from
 * ScreenDriver.logInNewMember, which writes the userInfo prefs that the page reads; credit is read
 * back from the same file. The open and text helpers are package-visible because other test
 * classes reuse them.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.welvetix.app.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

	/** Job 9: title, media, options with their votes and related ranks; a related rank opens. */
	@Test
	public void rankPageShowsTitleMediaOptionsAndRelated() {
		OptionsActivity page = open(2);
		// The title, author line and related ranks live in the list's header, so they are looked
		// up through mOptionLv rather than the activity.
		assertEquals("最值得重温的国产电视剧", text(page.mOptionLv, R.id.title));
		assertTrue(text(page.mOptionLv, R.id.auther).startsWith("发起：生活指南 | 浏览量："));
		// A rank that is not a rearrangement keeps its rearranger line hidden.
		assertEquals(View.GONE, page.findViewById(R.id.resetAuther).getVisibility());
		assertEquals(4, page.optionList.size());
		assertEquals("家有儿女", text(row(page), R.id.optionName));
		// The expected count comes from the loaded model, so the check holds whatever vote totals
		// earlier runs left on the server.
		assertEquals(page.optionList.get(0).getGoodVoteCount() + "", text(row(page), R.id.good_tv));
		assertEquals("年度最受欢迎的华语歌手", text(page.mOptionLv, R.id.relatedTitle0));
		page.findViewById(R.id.relatedImage0).performClick();
		assertEquals(1, shadowOf(page).getNextStartedActivity().getIntExtra("rankId", 0));
		// Opening a related rank replaces this page, so the activity finishes.
		assertTrue(page.isFinishing());
	}

	/** Job 10: an up vote counts and earns credit; down moves it; a new page shows the kept vote and the server's counts. */
	@Test
	public void voteUpEarnsCreditAndDownMovesIt() {
		// A fresh member starts at zero credit, so the one up vote must leave credit at exactly 1.
		ScreenDriver.logInNewMember();
		OptionsActivity page = open(3);
		// Counts are read before voting because the shared server keeps votes from other runs.
		int good = page.optionList.get(0).getGoodVoteCount();
		int bad = page.optionList.get(0).getBadVoteCount();
		vote(page, R.id.good_layout);
		assertEquals(good + 1 + "", text(row(page), R.id.good_tv));
		// A vote the member holds is shown by turning its count red.
		assertEquals(Color.RED, ((TextView) row(page).findViewById(R.id.good_tv)).getCurrentTextColor());
		ScreenDriver.until(() -> "投票   +1分".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, prefs(page).getInt("credit", 0));

		// Switching to down moves the vote: the up count drops back, the down count rises, and
		// only the down icon shows as active.
		vote(page, R.id.bad_layout);
		assertEquals(good + "", text(row(page), R.id.good_tv));
		assertEquals(bad + 1 + "", text(row(page), R.id.bad_tv));
		assertEquals(R.drawable.bad2, icon(row(page), R.id.bad_image));
		assertEquals(R.drawable.good, icon(row(page), R.id.good_image));
		OptionsActivity again = open(3);
		// voteStates holds one entry per option; after a kept down vote it is 2, and after a kept
		// up vote it is 1, as the next test checks.
		assertEquals(2, (int) again.voteStates.get(0));
		assertEquals(good, again.optionList.get(0).getGoodVoteCount());
		assertEquals(bad + 1, again.optionList.get(0).getBadVoteCount());
	}

	/** Down twice counts once and up moves it back; a logged-out member's votes earn no credit. */
	@Test
	public void downTwiceCountsOnceAndUpMovesItBack() {
		ScreenDriver.logInNewMember();
		OptionsActivity page = open(4);
		// Clearing islogining leaves the member id in prefs while the page treats the member as
		// logged out, so votes still reach the server but no credit is given.
		prefs(page).edit().putBoolean("islogining", false).commit();
		int good = page.optionList.get(0).getGoodVoteCount();
		int bad = page.optionList.get(0).getBadVoteCount();
		vote(page, R.id.bad_layout);
		// A second down on the same option must not count again, so bad rises by one in total.
		vote(page, R.id.bad_layout);
		assertEquals(bad + 1 + "", text(row(page), R.id.bad_tv));
		vote(page, R.id.good_layout);
		assertEquals(good + 1 + "", text(row(page), R.id.good_tv));
		assertEquals(bad + "", text(row(page), R.id.bad_tv));
		OptionsActivity again = open(4);
		assertEquals(1, (int) again.voteStates.get(0));
		assertEquals(good + 1, again.optionList.get(0).getGoodVoteCount());
		assertEquals(bad, again.optionList.get(0).getBadVoteCount());
		// Credit stays 0 and no toast appeared, so none of the three votes raised a credit toast.
		assertEquals(0, prefs(page).getInt("credit", 0));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	/** Job 11: collect needs login, then collects (count, icon, collector, credit); following the media toggles with credit, and does nothing while no rank has loaded. */
	@Test
	public void collectAfterLoginAndFollowMedia() {
		// Rank 99 yields no loaded rank, so the follow click must leave the label as it was.
		OptionsActivity missing = open(99);
		missing.findViewById(R.id.AttentionMedia).performClick();
		assertEquals("关注媒体", text(missing.mOptionLv, R.id.AttentionMedia));
		OptionsActivity page = open(5);
		TextView collect = (TextView) page.findViewById(R.id.collectTv);
		int count = Integer.parseInt(collect.getText().toString());
		collect.performClick();
		// With nobody logged in, the collect click starts LoginActivity for result with request
		// code 10 instead of collecting.
		ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(10, login.requestCode);
		String mid = ScreenDriver.logInNewMember();
		// Result 12 is what LoginActivity sets on success, as QqLoginTest checks; the member is
		// logged in first so the page finds a member id when the result arrives.
		shadowOf(page).receiveResult(login.intent, 12, new Intent());
		ScreenDriver.until(() -> "收藏榜单   +2分".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(count + 1 + "", collect.getText().toString());
		// Index 1 of the compound drawables is the top one; its resource id shows the collected
		// icon.
		assertEquals(R.drawable.gm_icon_like_in, shadowOf(collect.getCompoundDrawables()[1]).getCreatedFromResId());
		// The first collector slot becomes visible once this member is listed as a collector.
		assertEquals(View.VISIBLE, page.findViewById(R.id.collectImage1).getVisibility());

		TextView follow = (TextView) page.findViewById(R.id.AttentionMedia);
		follow.performClick();
		assertEquals("已关注", follow.getText().toString());
		ScreenDriver.until(() -> "关注媒体   +2分".equals(ShadowToast.getTextOfLatestToast()));
		// Collect earns 2 credits and follow another 2, so the new member ends at 4.
		assertEquals(4, prefs(page).getInt("credit", 0));
		OptionsActivity again = open(5);
		assertTrue(again.isCollect);
		assertEquals(mid, again.collectorList.get(0).getMemberId());
		assertEquals("已关注", text(again.mOptionLv, R.id.AttentionMedia));
		// Following again on the reopened page unfollows, and the label goes back.
		again.findViewById(R.id.AttentionMedia).performClick();
		assertEquals("关注媒体", text(again.mOptionLv, R.id.AttentionMedia));
	}

	/** Collecting again takes the collect back: count, icon and collector. */
	@Test
	public void collectTogglesBack() {
		String mid = ScreenDriver.logInNewMember();
		OptionsActivity page = open(6);
		TextView collect = (TextView) page.findViewById(R.id.collectTv);
		int count = Integer.parseInt(collect.getText().toString());
		collect.performClick();
		// isCollect is polled because the collect answer lands on the main looper later; the
		// second click is only sent once the first has taken effect.
		ScreenDriver.until(() -> page.isCollect);
		collect.performClick();
		ScreenDriver.until(() -> !page.isCollect);
		assertEquals(count + "", collect.getText().toString());
		assertEquals(R.drawable.gm_icon_like_unin, shadowOf(collect.getCompoundDrawables()[1]).getCreatedFromResId());
		// The member's id must be gone from the collector list, not only from the count.
		assertFalse(page.collectorList.stream().anyMatch(c -> mid.equals(c.getMemberId())));
		OptionsActivity again = open(6);
		assertFalse(again.isCollect);
		assertEquals(count + "", text(again.mOptionLv, R.id.collectTv));
	}

	static OptionsActivity open(int rankId) {
		Intent intent = new Intent().putExtra("rankId", rankId);
		OptionsActivity page = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
		// The adapter is only set once the rank's data has come back, so callers can read
		// optionList and the list views right after this returns.
		ScreenDriver.until(() -> page.adapter != null);
		return page;
	}

	private static View row(OptionsActivity page) {
		// Child 0 of the list is the header, so child 1 is the first option row while the list
		// sits at its top.
		return page.mOptionLv.getChildAt(1);
	}

	private static void vote(OptionsActivity page, int id) {
		row(page).findViewById(id).performClick();
		// Idling lets the vote's server answer and any redraw land before the caller reads the
		// row.
		ScreenDriver.idle();
	}

	static String text(View in, int id) {
		// Views are looked up inside in, so passing a list or a row scopes the search to it.
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	private static int icon(View row, int id) {
		// Robolectric records which resource a drawable was made from, so icons are compared by
		// resource id.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static SharedPreferences prefs(OptionsActivity page) {
		// Mode 0 is MODE_PRIVATE; userInfo is the prefs file that ScreenDriver.logInNewMember
		// writes.
		return page.getSharedPreferences("userInfo", 0);
	}
}
