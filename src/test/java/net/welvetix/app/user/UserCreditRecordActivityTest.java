/*
 * Checks the credit record list before and after one credit grant. The first screen, with no
 * records, must show "木有记录". A grant for Contents.VOTE is then sent through a Volley queue
 * directly, and the test waits until the member's credit reads 1. A new screen must then list that
 * one record with its task name, "+1" and a minute-precision time.
 */
package net.welvetix.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;

import net.welvetix.app.R;
import net.welvetix.app.ScreenDriver;
import net.welvetix.app.utils.AddCreditService;
import net.welvetix.app.utils.Contents;
import net.welvetix.app.utils.PublicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCreditRecordActivityTest {

	/** Job 30: no records → "木有记录"; after an AddCreditService grant the record shows its task, credit and time. */
	@Test
	public void creditRecordsShowTheGrants() {
		Application app = RuntimeEnvironment.getApplication();
		String mid = ScreenDriver.logInNewMember();
		Robolectric.buildActivity(UserCreditRecordActivity.class).setup();
		ScreenDriver.until(() -> "木有记录".equals(ShadowToast.getTextOfLatestToast()));
		// Grants 1 credit for the vote task outside any screen, through AddCreditService's
		// request.
		Volley.newRequestQueue(app).add(AddCreditService.addCredit(app, mid, Contents.VOTE, 1));
		ScreenDriver.until(() -> PublicUtils.getUserInfo(app).getCredit() == 1);

		// A fresh activity is built because the first one already loaded the empty list.
		UserCreditRecordActivity activity = Robolectric.buildActivity(UserCreditRecordActivity.class).setup().get();
		ScreenDriver.until(() -> activity.list.size() == 1);
		ListView list = activity.recordList.getRefreshableView();
		// The list has header views, so the first record sits at adapter position
		// getHeaderViewsCount().
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("投票", ((TextView) row.findViewById(R.id.record_type)).getText().toString());
		assertEquals("+1", ((TextView) row.findViewById(R.id.record_credit)).getText().toString());
		// The time must be shown as four-digit year, month, day, hour and minute, such as
		// 2000-01-02 03:04.
		assertTrue(((TextView) row.findViewById(R.id.record_data)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}
}
