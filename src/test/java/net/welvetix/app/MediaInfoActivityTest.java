/*
 * Checks that MediaInfoActivity starts and shows 媒体信息 as the first view of its layout.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaInfoActivityTest {

	/** Job 34: the media info screen opens with its layout. */
	@Test
	public void mediaInfoOpens() {
		MediaInfoActivity screen = Robolectric.buildActivity(MediaInfoActivity.class).setup().get();
		// The first child of the content frame is the inflated layout's root view.
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("媒体信息", ((TextView) layout.getChildAt(0)).getText().toString());
	}
}
