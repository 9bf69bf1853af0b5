/*
 * Robolectric test of the slide show launched from a rank page. It opens rank 1 and captures the
 * PowerPointActivity intent the rank page starts for result, then builds that activity from it. It
 * checks the pages, the indicator dots and the result returned when a slide is tapped. That result
 * is then handed back to the rank page with receiveResult, because Robolectric does not pass
 * results between activities itself.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PowerPointActivityTest {

	/** Job 12: a page per option with dots; tapping a page returns its number and the rank page scrolls there. */
	@Test
	public void tappedSlideScrollsTheRankPageToItsOption() {
		OptionsActivity page = OptionsActivityTest.open(1);
		page.findViewById(R.id.powerpointBtn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		// Request code 20 is also the result code the slide screen returns.
		assertEquals(20, started.requestCode);
		PowerPointActivity slides = Robolectric.buildActivity(PowerPointActivity.class, started.intent).setup().get();
		ViewPager pager = (ViewPager) slides.findViewById(R.id.powerpoint_pager);
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		ScreenDriver.idle();
		// The fourth option's slide is found by FragmentPagerAdapter's tag for position 3.
		View slide = slides.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.powerpoint_pager + ":3").getView();
		assertEquals("NO.4　王子乔", OptionsActivityTest.text(slide, R.id.ppItem_name));
		// The indicator is drawn onto an off-screen canvas so Robolectric's canvas shadow records
		// each circle: 5 circles, one per option, with the filled one at index 3 for the current
		// page.
		Canvas dots = new Canvas(Bitmap.createBitmap(320, 20, Bitmap.Config.ARGB_8888));
		slides.findViewById(R.id.pager_indicator).draw(dots);
		assertEquals(5, shadowOf(dots).getCirclePaintHistoryCount());
		assertEquals(Paint.Style.FILL, shadowOf(dots).getDrawnCircle(3).paint.getStyle());
		assertEquals(Paint.Style.STROKE, shadowOf(dots).getDrawnCircle(0).paint.getStyle());
		slide.findViewById(R.id.ppItem_imaeg).performClick();
		assertTrue(slides.isFinishing());
		assertEquals(20, shadowOf(slides).getResultCode());
		shadowOf(page).receiveResult(started.intent, 20, shadowOf(slides).getResultIntent());
		ScreenDriver.idle();
		// The list header takes position 0, so option 4 sits at list position 4 and becomes the
		// first visible row.
		assertEquals(4, page.mOptionLv.getFirstVisiblePosition());
		assertEquals("王子乔", OptionsActivityTest.text(page.mOptionLv.getChildAt(0), R.id.optionName));
	}
}
