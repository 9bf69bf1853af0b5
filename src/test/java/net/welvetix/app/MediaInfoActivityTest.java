package net.welvetix.app;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaInfoActivityTest {

	/** Job 34: the media info screen opens with its title bar. */
	@Test
	public void mediaInfoOpens() {
		MediaInfoActivity screen = Robolectric.buildActivity(MediaInfoActivity.class).setup().get();
		assertNotNull(screen.findViewById(R.id.titlename_public));
	}
}
