/*
 * Checks that the credit mall shows the member's stored credit. A new member receives one
 * AddCreditService grant sent straight through Volley, and the test waits until PublicUtils reads
 * the credit as 3. The mall screen must then show that value in its label.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;

import net.welvetix.app.integralmall.MallExchangeActivity;
import net.welvetix.app.utils.AddCreditService;
import net.welvetix.app.utils.Contents;
import net.welvetix.app.utils.PublicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MallExchangeActivityTest {

	/** Job 33: the mall shows the member's credit as kept after an AddCreditService grant. */
	@Test
	public void mallShowsTheMembersCredit() {
		Application app = RuntimeEnvironment.getApplication();
		String mid = ScreenDriver.logInNewMember();
		// One SHARE_RANK grant for rank 1, added on a fresh queue outside any screen.
		Volley.newRequestQueue(app).add(AddCreditService.addCredit(app, mid, Contents.SHARE_RANK, 1));
		// The mall is opened only after the stored credit reaches 3, since it reads the value once
		// when it is created.
		ScreenDriver.until(() -> PublicUtils.getUserInfo(app).getCredit() == 3);
		MallExchangeActivity mall = Robolectric.buildActivity(MallExchangeActivity.class).setup().get();
		assertEquals("积分商城", ((TextView) mall.findViewById(R.id.titlename_public)).getText().toString());
		assertEquals("我的积分：3", ((TextView) mall.findViewById(R.id.mall_credit)).getText().toString());
	}
}
