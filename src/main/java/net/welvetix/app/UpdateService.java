/*
 * Downloads the install package from a fixed address into app storage on a worker thread, then
 * hands the file to the system installer. onStartCommand shows a toast and starts the thread, and
 * download streams the response to disk. On success, install is posted to the main thread. On a
 * non-200 reply or any exception, downloadFailed posts a failure toast instead. Both end paths
 * call stopSelf.
 */
package net.welvetix.app;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，下载完成后打开安装
 */
public class UpdateService extends Service {
	/** 存放android_version.txt与安装包的目录 */
	static final String CDN_URL = "http://cdn.rankapp.example/android_app/";
	/**
	 * The same name is used for the remote path and for the local file, so each download
	 * overwrites the previous one.
	 */
	static final String APK_NAME = "welvetix.apk";

	/**
	 * Bound to the main looper so the toasts, startActivity and stopSelf run on the UI thread, not
	 * on the download thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Toast.makeText(this, "正在下载更新...", Toast.LENGTH_SHORT).show();
		// The network read runs off the main thread, where Android would throw
		// NetworkOnMainThreadException.
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
		// Not restarted if the process is killed; an interrupted download is simply lost.
		return START_NOT_STICKY;
	}

	private void download() {
		File dir = getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, so the internal
		// cache directory is used instead.
		if (dir == null) {
			dir = getCacheDir();
		}
		final File file = new File(dir, APK_NAME);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(CDN_URL + APK_NAME).openConnection();
			// Only 200 counts as success; any other code, including redirects left unfollowed,
			// goes to the failure path.
			if (connection.getResponseCode() == 200) {
				InputStream is = connection.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				// Copies in 1 KB chunks until read returns -1 at end of stream.
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				is.close();
				connection.disconnect();
				handler.post(new Runnable() {
					@Override
					public void run() {
						install(file);
					}
				});
			} else {
				connection.disconnect();
				downloadFailed();
			}
		} catch (Exception e) {
			e.printStackTrace();
			downloadFailed();
		}
	}

	private void downloadFailed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_SHORT).show();
				stopSelf();
			}
		});
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// The service stops once the installer has been launched; the install itself happens in
		// the installer's own activity.
		stopSelf();
	}
}
