/*
 * Drives the settings screen end to end with the active network set to mobile, so the image mode
 * choice has a visible effect on network image loads. Image loads are checked through
 * loadNetworkImage, which reports either "loaded" or the failure type. After WIFI mode is picked,
 * the test clears the loader's deny flag and reruns the application's onCreate to show that the
 * saved mode is applied again at start. Logging out is then checked against the shared
 * preferences, the device uuid and the user center's login row.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.FailReason.FailType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.welvetix.app.setting.SettingActivity;
import net.welvetix.app.user.UserCenterActivity;
import net.welvetix.app.utils.PublicUtils;
import net.welvetix.app.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/** Job 32: WIFI mode chosen is kept and, off Wi-Fi, denies network images, also when the app starts; log out drops the member, keeps a device uuid and shows the login row. */
	@Test
	public void wifiModeDeniesNetworkImagesAndLogoutEndsLogin() {
		Application app = RuntimeEnvironment.getApplication();
		String mid = ScreenDriver.logInNewMember();
		// A connected mobile network, not Wi-Fi, is what makes WIFI mode refuse downloads; in "自动"
		// mode the same network still loads the image.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		TextView mode = (TextView) settings.findViewById(R.id.setting_image_mode_value);
		assertEquals("自动", mode.getText().toString());
		assertEquals("loaded", loadNetworkImage());

		settings.findViewById(R.id.setting_image_mode).performClick();
		// Item 1 of the mode dialog is WIFI: the label turns "WIFI" and the stored mode becomes 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("WIFI", mode.getText().toString());
		assertEquals(1, SharedPreferenceUtils.getImageLoadMode(app));
		assertEquals(FailType.NETWORK_DENIED, loadNetworkImage());
		// Turning the deny flag off by hand and then running onCreate shows the denial comes back
		// from the stored mode, not from the flag left over from the click.
		ImageLoader.getInstance().denyNetworkDownloads(false);
		app.onCreate();
		assertEquals(FailType.NETWORK_DENIED, loadNetworkImage());

		settings.findViewById(R.id.setting_logout).performClick();
		assertTrue(settings.isFinishing());
		assertFalse(PublicUtils.getIsLogining(app));
		assertFalse(app.getSharedPreferences("userInfo", 0).contains("nickName"));
		// After logout the uuid is still 36 characters but differs from the member id it held
		// while logged in.
		assertEquals(36, PublicUtils.getUuid(app).length());
		assertNotEquals(mid, PublicUtils.getUuid(app));
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertEquals(View.VISIBLE, center.findViewById(R.id.UserloginLayout).getVisibility());
	}

	/**
	 * Runs one image load and returns its outcome: "loaded" on success, or the FailReason's
	 * FailType on failure. Both caches are cleared first so each call really goes to the network
	 * path instead of answering from a cached bitmap.
	 */
	private static Object loadNetworkImage() {
		Object[] result = new Object[1];
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().loadImage("http://images.rankapp.example/img/rank/1.png", new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				result[0] = "loaded";
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				result[0] = failReason.getType();
			}
		});
		// The listener fills result[0] on the loader's callback, so the test waits until some
		// outcome is stored before reading it.
		ScreenDriver.until(() -> result[0] != null);
		return result[0];
	}
}
