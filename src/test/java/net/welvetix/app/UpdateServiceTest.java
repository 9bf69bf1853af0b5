/*
 * Follows the update path from the home screen to the install intent. A newer version makes
 * HomePageActivity show a dialog, and its positive button starts UpdateService. The service is
 * then run by hand. Its finished download is checked through the install intent's MIME type and
 * the contents of the file its data URI points to.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	/** Job 3: the cdn's version above the installed one → dialog → 确定 starts UpdateService, which downloads the apk and starts its install. */
	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// The version check is asynchronous, so the dialog is waited for rather than expected
		// right after setup.
		ScreenDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ScreenDriver.idle();
		assertEquals(UpdateService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());

		// The service start recorded above only captures the intent, so the service is created and
		// given a start command here to run the download.
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		ScreenDriver.until(() -> application.peekNextStartedActivity() != null);
		Intent install = application.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Reads the downloaded file at the intent's data path and checks it holds the package
		// text.
		assertTrue(new String(Files.readAllBytes(Paths.get(install.getData().getPath())), "UTF-8").contains("stand-in package"));
	}
}
