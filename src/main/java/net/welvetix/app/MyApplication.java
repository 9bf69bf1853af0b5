/*
 * Sets up process-wide libraries at start-up and decides whether the shared image loader may fetch
 * images over the network. The decision combines the stored image load mode with the connection
 * type at the moment of the call.
 */
package net.welvetix.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.welvetix.app.utils.SharedPreferenceUtils;

import org.litepal.LitePalApplication;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		LitePalApplication.initialize(this);
		// Applied once at start-up. SettingActivity calls it again right after the user picks a
		// new mode, so the choice takes effect without a restart.
		applyImageLoadMode(this);
	}

	/**
	 * 图片载入模式：1（WIFI）只在Wi-Fi下从网络下载图片，0（自动）和未设置（-1）总是下载
	 */
	public static void applyImageLoadMode(Context context) {
		int mode = SharedPreferenceUtils.getImageLoadMode(context);
		if (mode == 1) {
			// The connection type is read only here, not tracked afterwards. Switching between
			// Wi-Fi and mobile data later leaves the earlier decision in place until this method
			// runs again.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// No active network counts as not Wi-Fi. With mode 1 and no connection, network
			// downloads are therefore denied.
			boolean isWifi = info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
			ImageLoader.getInstance().denyNetworkDownloads(!isWifi);
		} else {
			ImageLoader.getInstance().denyNetworkDownloads(false);
		}
	}
}
